/*
 * Creates the record screen's binding from its inflated root. The public constructor has
 * mapBindings collect the root and sixteen id-tagged views into a 17-slot array, and the private
 * one casts each slot to its view type and hands them over in the parent's parameter order.
 * mDirtyFlags is guarded by the object's lock: invalidateAll sets it and requests a rebind, and
 * executeBindings only clears it because nothing is bound from expressions.
 */
package com.solneto.screencapture.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solneto.screencapture.R;

public class ScFragmentRecordBindingImpl extends ScFragmentRecordBinding {
   private static final ViewDataBinding.IncludedLayouts sIncludes = null;
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();
   private long mDirtyFlags;

   // view id -> index in the bindings array; slot 0 is the root
   static {
      // Each id needs a unique slot below the array size passed to mapBindings, 17 here.
      sViewsWithIds.put(R.id.titlebar, 1);
      sViewsWithIds.put(R.id.sg_record_quality, 2);
      sViewsWithIds.put(R.id.rb_common_quality, 3);
      sViewsWithIds.put(R.id.rb_standard_quality, 4);
      sViewsWithIds.put(R.id.rb_high_quality, 5);
      sViewsWithIds.put(R.id.rb_super_quality, 6);
      sViewsWithIds.put(R.id.sg_screen_orientation, 7);
      sViewsWithIds.put(R.id.rb_record_horizontal, 8);
      sViewsWithIds.put(R.id.rb_record_vertical, 9);
      sViewsWithIds.put(R.id.switch_toggle_float_window, 10);
      sViewsWithIds.put(R.id.switch_toggle_notification, 11);
      sViewsWithIds.put(R.id.switch_toggle_voice, 12);
      sViewsWithIds.put(R.id.rl_record_button, 13);
      sViewsWithIds.put(R.id.v_recording_container, 14);
      sViewsWithIds.put(R.id.tv_recording_time, 15);
      sViewsWithIds.put(R.id.button_stop, 16);
   }

   public ScFragmentRecordBindingImpl(DataBindingComponent bindingComponent, View root) {
      this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
   }

   private ScFragmentRecordBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // Indexes come from the table above, not from the parameter order: buttonStop, the first
      // parameter, comes from slot 16 because button_stop maps to 16.
      super(bindingComponent, root, 0, (Button)bindings[16], (RadioButton)bindings[3], (RadioButton)bindings[5], (RadioButton)bindings[8], (RadioButton)bindings[9], (RadioButton)bindings[4], (RadioButton)bindings[6], (RelativeLayout)bindings[13], (RadioGroup)bindings[2], (RadioGroup)bindings[7], (SwitchCompat)bindings[10], (SwitchCompat)bindings[11], (SwitchCompat)bindings[12], (Toolbar)bindings[1], (TextView)bindings[15], (LinearLayout)bindings[14]);
      this.mDirtyFlags = -1L;
      this.setRootTag(root);
      this.invalidateAll();
   }

   public void invalidateAll() {
      synchronized(this) {
         this.mDirtyFlags = 1L;
      }

      this.requestRebind();
   }

   public boolean hasPendingBindings() {
      synchronized(this) {
         return this.mDirtyFlags != 0L;
      }
   }

   public boolean setVariable(int variableId, Object variable) {
      // The layout declares no variables.
      return true;
   }

   /**
    * With no tracked fields, nothing here asks for a rebind.
    */
   protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      return false;
   }

   /**
    * Clears the flag without touching a view, so hasPendingBindings is false after the first pass.
    */
   protected void executeBindings() {
      synchronized(this) {
         this.mDirtyFlags = 0L;
      }
   }
}

/*
 * Concrete binding for sc_fragment_local_video, with no variables or observed fields, so it only
 * finds views and tracks a pending-rebind flag. mapBindings fills an eight-slot array from the
 * root down. Slot 0 is the root container, and slots 1 to 7 are placed by the id table, with
 * titlebar first. The private constructor casts those slots into the inherited fields. Access to
 * mDirtyFlags is synchronized on this: invalidateAll sets the flag and asks for a rebind, and
 * executeBindings clears it.
 */
package com.solneto.screencapture.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solneto.screencapture.R;
import com.solneto.xbqad.csj.TTExpressBannerView;
import com.solneto.xbqcore.view.RecyclerViewEmptySupport;

public class ScFragmentLocalVideoBindingImpl extends ScFragmentLocalVideoBinding {
   private static final ViewDataBinding.IncludedLayouts sIncludes = null;
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();
   private long mDirtyFlags;

   // view id -> index in the bindings array
   static {
      sViewsWithIds.put(R.id.titlebar, 1);
      sViewsWithIds.put(R.id.adview, 2);
      sViewsWithIds.put(R.id.tv_tip, 3);
      sViewsWithIds.put(R.id.recyclerview, 4);
      sViewsWithIds.put(R.id.emptyView, 5);
      sViewsWithIds.put(R.id.permissionTip, 6);
      sViewsWithIds.put(R.id.btnPermissionAuthorize, 7);
   }

   public ScFragmentLocalVideoBindingImpl(DataBindingComponent bindingComponent, View root) {
      // Eight slots are the root plus seven table entries; adding a view id without raising this
      // count would overflow the array.
      this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
   }

   private ScFragmentLocalVideoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // R.id.titlebar maps to 1, so bindings[1] is cast to Toolbar and stored as titlebar, and
      // bindings[0], the root, becomes container; a mismatch with the table gives a
      // ClassCastException.
      super(bindingComponent, root, 0, (TTExpressBannerView)bindings[2], (Button)bindings[7], (ConstraintLayout)bindings[0], (ImageView)bindings[5], (LinearLayout)bindings[6], (RecyclerViewEmptySupport)bindings[4], (Toolbar)bindings[1], (TextView)bindings[3]);
      // Every bit is set here, but invalidateAll below overwrites the value with 1L before
      // construction ends.
      this.mDirtyFlags = -1L;
      this.container.setTag(null);
      this.setRootTag(root);
      this.invalidateAll();
   }

   public void invalidateAll() {
      synchronized(this) {
         this.mDirtyFlags = 1L;
      }

      // Schedules executeBindings instead of running it now, so several invalidations before it
      // runs need only one rebind.
      this.requestRebind();
   }

   public boolean hasPendingBindings() {
      synchronized(this) {
         if (this.mDirtyFlags != 0L) {
            return true;
         }

         return false;
      }
   }

   public boolean setVariable(int variableId, Object variable) {
      return true;
   }

   protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      return false;
   }

   protected void executeBindings() {
      synchronized(this) {
         // Clearing the flag is the whole rebind, since no binding expressions exist for this
         // layout.
         this.mDirtyFlags = 0L;
      }
   }
}

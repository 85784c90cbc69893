/*
 * Concrete binding for sc_fragment_gif_list, which binds no variables and observes no fields, so
 * its only work is locating views and tracking whether a rebind is pending. The public constructor
 * has mapBindings walk the root and fill a seven-slot array: slot 0 is the root, and slots 1 to 6
 * are the views listed in sViewsWithIds. The private constructor then casts each slot into the
 * parent's fields. mDirtyFlags is read and written only while synchronized on this; invalidateAll
 * sets it and executeBindings clears it.
 */
package com.solneto.screencapture.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solneto.screencapture.R;
import com.solneto.xbqad.csj.TTExpressBannerView;
import com.solneto.xbqcore.view.RecyclerViewEmptySupport;

public class ScFragmentGifListBindingImpl extends ScFragmentGifListBinding {
   private static final ViewDataBinding.IncludedLayouts sIncludes = null;
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();
   private long mDirtyFlags;

   // view id -> index in the bindings array
   static {
      sViewsWithIds.put(R.id.adview, 1);
      sViewsWithIds.put(R.id.tv_tip, 2);
      sViewsWithIds.put(R.id.recyclerview, 3);
      sViewsWithIds.put(R.id.emptyView, 4);
      sViewsWithIds.put(R.id.permissionTip, 5);
      sViewsWithIds.put(R.id.btnPermissionAuthorize, 6);
   }

   public ScFragmentGifListBindingImpl(DataBindingComponent bindingComponent, View root) {
      // The count of 7 is one root slot plus the six ids in the table; a new id needs a larger
      // count, or its index falls outside the array.
      this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
   }

   private ScFragmentGifListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // R.id.btnPermissionAuthorize was put at 6 above, so bindings[6] is cast to Button and
      // becomes btnPermissionAuthorize; every index here must match that table.
      super(bindingComponent, root, 0, (TTExpressBannerView)bindings[1], (Button)bindings[6], (ConstraintLayout)bindings[0], (ImageView)bindings[4], (LinearLayout)bindings[5], (RecyclerViewEmptySupport)bindings[3], (TextView)bindings[2]);
      // -1L sets every bit, but invalidateAll two lines down replaces it with 1L before the
      // constructor returns.
      this.mDirtyFlags = -1L;
      this.container.setTag(null);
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
         // With no expressions to evaluate, a rebind only clears the pending flag, after which
         // hasPendingBindings returns false.
         this.mDirtyFlags = 0L;
      }
   }
}

/*
 * Concrete binding for sc_fragment_screenshot with no variables or observed fields, so it only
 * maps views and tracks one dirty flag. mapBindings walks the root into a seven-slot array, with
 * slot 0 for the root and slots 1 to 6 placed by sViewsWithIds. The private constructor casts
 * those slots into the inherited fields. mDirtyFlags is guarded by synchronizing on this.
 * invalidateAll sets it to 1L and requests a rebind, and executeBindings sets it back to 0L.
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

public class ScFragmentScreenshotBindingImpl extends ScFragmentScreenshotBinding {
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

   public ScFragmentScreenshotBindingImpl(DataBindingComponent bindingComponent, View root) {
      // One root slot plus six ids gives 7.
      this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
   }

   private ScFragmentScreenshotBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // R.id.tv_tip sits at 2 in the table, so bindings[2] is cast to TextView and stored as
      // tvTip; reordering the table without updating these indices breaks the casts.
      super(bindingComponent, root, 0, (TTExpressBannerView)bindings[1], (Button)bindings[6], (ConstraintLayout)bindings[0], (ImageView)bindings[4], (LinearLayout)bindings[5], (RecyclerViewEmptySupport)bindings[3], (TextView)bindings[2]);
      this.mDirtyFlags = -1L;
      // The layout leaves a tag on its root; clearing it frees the view's tag for other use.
      this.container.setTag(null);
      // Records this binding on the root so it can be looked up from that view later.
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
      // Accepts any id and keeps nothing, as this layout has no variables to hold.
      return true;
   }

   protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      return false;
   }

   protected void executeBindings() {
      synchronized(this) {
         // A rebind only resets the flag, after which hasPendingBindings returns false until the
         // next invalidateAll.
         this.mDirtyFlags = 0L;
      }
   }
}

/*
 * Concrete binding for sc_fragment_my_record_videos, which has no variables and observes nothing,
 * so its state is just a dirty flag. mapBindings builds a six-slot array: slot 0 for the root and
 * slots 1 to 5 for the ids in sViewsWithIds. The private constructor casts those slots into the
 * parent's fields. invalidateAll sets mDirtyFlags and requests a rebind, executeBindings clears
 * it, and hasPendingBindings reports whether it is non-zero, all under a lock on this.
 */
package com.solneto.screencapture.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solneto.screencapture.R;
import com.solneto.xbqad.csj.TTExpressBannerView;
import com.solneto.xbqcore.view.RecyclerViewEmptySupport;

public class ScFragmentMyRecordVideosBindingImpl extends ScFragmentMyRecordVideosBinding {
   private static final ViewDataBinding.IncludedLayouts sIncludes = null;
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();
   private long mDirtyFlags;

   // view id -> index in the bindings array
   static {
      sViewsWithIds.put(R.id.adview, 1);
      sViewsWithIds.put(R.id.recyclerview, 2);
      sViewsWithIds.put(R.id.emptyView, 3);
      sViewsWithIds.put(R.id.permissionTip, 4);
      sViewsWithIds.put(R.id.btnPermissionAuthorize, 5);
   }

   public ScFragmentMyRecordVideosBindingImpl(DataBindingComponent bindingComponent, View root) {
      // Six is one root slot plus the five ids in the table.
      this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
   }

   private ScFragmentMyRecordVideosBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // R.id.recyclerview was put at 2, so bindings[2] becomes recyclerview, and bindings[5]
      // becomes btnPermissionAuthorize; these indices must follow the table or a cast fails.
      super(bindingComponent, root, 0, (TTExpressBannerView)bindings[1], (Button)bindings[5], (ConstraintLayout)bindings[0], (ImageView)bindings[3], (LinearLayout)bindings[4], (RecyclerViewEmptySupport)bindings[2]);
      // All bits set, then replaced by 1L when invalidateAll runs two lines later.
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
      // No variable is stored for any id; every call reports true.
      return true;
   }

   protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      // With a local field count of 0 there is nothing observed, so no field change triggers a
      // rebind.
      return false;
   }

   protected void executeBindings() {
      synchronized(this) {
         // No expressions exist, so a rebind amounts to clearing the pending state.
         this.mDirtyFlags = 0L;
      }
   }
}

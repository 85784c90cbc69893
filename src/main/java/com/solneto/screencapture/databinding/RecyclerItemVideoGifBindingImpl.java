/*
 * Builds the binding for one GIF item: the constructor maps views by id into a three-slot array,
 * passes slots 1 and 2 to the parent, tags the root and marks itself dirty. executeBindings only
 * clears the flag, so the views keep whatever callers write into them.
 */
package com.solneto.screencapture.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solneto.screencapture.R;

public class RecyclerItemVideoGifBindingImpl extends RecyclerItemVideoGifBinding {
   private static final ViewDataBinding.IncludedLayouts sIncludes = null;
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();
   private long mDirtyFlags;

   // view id -> index in the bindings array; slot 0 is the root
   static {
      sViewsWithIds.put(R.id.gif, 1);
      sViewsWithIds.put(R.id.tv_duration, 2);
   }

   public RecyclerItemVideoGifBindingImpl(DataBindingComponent bindingComponent, View root) {
      // 3 is the array size: the root in slot 0 plus the two ids mapped above.
      this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
   }

   private RecyclerItemVideoGifBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      super(bindingComponent, root, 0, (ImageView)bindings[1], (TextView)bindings[2]);
      // invalidateAll right below replaces -1 with 1, the one flag this binding uses.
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

   protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      return false;
   }

   protected void executeBindings() {
      synchronized(this) {
         this.mDirtyFlags = 0L;
      }
   }
}

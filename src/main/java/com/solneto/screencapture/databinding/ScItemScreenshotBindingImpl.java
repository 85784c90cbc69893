/*
 * Shows one screenshot File in its item views: Glide loads the image into ivScreenshot and the
 * file name goes into tvName. setData stores the file and sets bit 1, and invalidateAll sets bits
 * 1 and 2 and requests a rebind. executeBindings copies and clears the flags under the lock before
 * drawing.
 */
package com.solneto.screencapture.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.solneto.screencapture.R;
import java.io.File;

public class ScItemScreenshotBindingImpl extends ScItemScreenshotBinding {
   private static final ViewDataBinding.IncludedLayouts sIncludes = null;
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();
   private long mDirtyFlags;

   // view id -> index in the bindings array; slot 0 is the root
   static {
      sViewsWithIds.put(R.id.iv_screenshot, 1);
      sViewsWithIds.put(R.id.tv_name, 2);
   }

   public ScItemScreenshotBindingImpl(DataBindingComponent bindingComponent, View root) {
      // 3 slots: the root, ivScreenshot and tvName.
      this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
   }

   private ScItemScreenshotBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      super(bindingComponent, root, 0, (ImageView)bindings[1], (TextView)bindings[2]);
      this.mDirtyFlags = -1L;
      this.setRootTag(root);
      this.invalidateAll();
   }

   public void invalidateAll() {
      synchronized(this) {
         this.mDirtyFlags = 3L;
      }

      this.requestRebind();
   }

   public boolean hasPendingBindings() {
      synchronized(this) {
         return this.mDirtyFlags != 0L;
      }
   }

   public boolean setVariable(int variableId, Object variable) {
      // The only variable is data, so any id sets it.
      this.setData((File)variable);
      return true;
   }

   public void setData(File data) {
      this.mData = data;
      synchronized(this) {
         this.mDirtyFlags |= 1L;
      }
   }

   protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      return false;
   }

   protected void executeBindings() {
      long dirtyFlags;
      synchronized(this) {
         dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }

      // mData is read after the flags are cleared, so a file set in between is drawn now and
      // flagged again for the next pass.
      File data = this.mData;
      // A null file leaves both views as they were.
      if ((dirtyFlags & 3L) != 0L && data != null) {
         // The signature changes when the editor rewrites the file, so the new image is loaded.
         Glide.with(this.ivScreenshot).load(data).signature(new ObjectKey(data.lastModified())).into(this.ivScreenshot);
         // getName is only the last path segment, e.g. shot.png for a file at pictures/shot.png.
         this.tvName.setText(data.getName());
      }
   }
}

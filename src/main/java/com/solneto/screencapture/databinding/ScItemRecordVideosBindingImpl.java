/*
 * Writes one ScreenRecordBean into the recording item views. setData stores the bean and sets bit
 * 1, and invalidateAll sets bits 1 and 2 and requests a rebind. executeBindings takes the flags
 * under the lock and clears them; when either bit is set and the bean is not null, it writes the
 * name, the duration and the size.
 */
package com.solneto.screencapture.databinding;

import android.text.format.Formatter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solneto.screencapture.R;
import com.solneto.screencapture.database.ScreenRecordBean;
import com.solneto.xbqcore.utils.FormatUtils;

public class ScItemRecordVideosBindingImpl extends ScItemRecordVideosBinding {
   private static final ViewDataBinding.IncludedLayouts sIncludes = null;
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();
   private long mDirtyFlags;

   // view id -> index in the bindings array; slot 0 is the root
   static {
      sViewsWithIds.put(R.id.tv_name, 1);
      sViewsWithIds.put(R.id.tv_duration, 2);
      sViewsWithIds.put(R.id.tv_size, 3);
      sViewsWithIds.put(R.id.btn_edit, 4);
      sViewsWithIds.put(R.id.btn_copy, 5);
      sViewsWithIds.put(R.id.btn_delete, 6);
   }

   public ScItemRecordVideosBindingImpl(DataBindingComponent bindingComponent, View root) {
      this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
   }

   private ScItemRecordVideosBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      super(bindingComponent, root, 0, (Button)bindings[5], (Button)bindings[6], (Button)bindings[4], (TextView)bindings[2], (TextView)bindings[1], (TextView)bindings[3]);
      this.mDirtyFlags = -1L;
      this.setRootTag(root);
      this.invalidateAll();
   }

   public void invalidateAll() {
      synchronized(this) {
         // 3 is both bits; setData alone sets only bit 1, and executeBindings tests for either.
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
      this.setData((ScreenRecordBean)variable);
      return true;
   }

   public void setData(ScreenRecordBean data) {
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
         // Copying and clearing in one locked block means a setData arriving during the pass
         // raises the flag again for the next one.
         this.mDirtyFlags = 0L;
      }

      ScreenRecordBean data = this.mData;
      if ((dirtyFlags & 3L) != 0L && data != null) {
         this.tvName.setText(data.getName());
         // Milliseconds become whole seconds by truncation: 65999 ms gives 65, which is passed to
         // formatTime as an int.
         this.tvDuration.setText(FormatUtils.formatTime((int) (data.getDuration() / 1000)));
         // Size is in bytes; units and rounding come from Formatter with the view's context.
         this.tvSize.setText(Formatter.formatFileSize(this.tvSize.getContext(), data.getSize()));
      }
   }
}

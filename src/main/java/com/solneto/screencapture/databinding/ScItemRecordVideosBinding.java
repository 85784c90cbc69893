/*
 * Adds a data slot for one ScreenRecordBean to the recording item's six views. The Impl subclass
 * implements setData by storing the bean and marking the views dirty. getData returns whatever was
 * last stored, which is null before the first call, and bind wraps a view that has already been
 * inflated.
 */
package com.solneto.screencapture.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.solneto.screencapture.R;
import com.solneto.screencapture.database.ScreenRecordBean;

/**
 * Binding for the sc_item_record_videos layout: one recording, with its edit, copy and delete buttons.
 */
public abstract class ScItemRecordVideosBinding extends ViewDataBinding {
   public final Button btnCopy;
   public final Button btnDelete;
   public final Button btnEdit;
   public final TextView tvDuration;
   public final TextView tvName;
   public final TextView tvSize;

   /**
    * Read by the Impl's executeBindings; a null value leaves the views unchanged there.
    */
   protected ScreenRecordBean mData;

   protected ScItemRecordVideosBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnCopy, Button btnDelete, Button btnEdit, TextView tvDuration, TextView tvName, TextView tvSize) {
      super(_bindingComponent, _root, _localFieldCount);
      this.btnCopy = btnCopy;
      this.btnDelete = btnDelete;
      this.btnEdit = btnEdit;
      this.tvDuration = tvDuration;
      this.tvName = tvName;
      this.tvSize = tvSize;
   }

   public abstract void setData(ScreenRecordBean data);

   public ScreenRecordBean getData() {
      return this.mData;
   }

   public static ScItemRecordVideosBinding bind(View view) {
      // The view must be the root of sc_item_record_videos, or the cast fails.
      return (ScItemRecordVideosBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.sc_item_record_videos);
   }
}

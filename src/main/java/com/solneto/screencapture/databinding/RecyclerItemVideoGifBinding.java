/*
 * Exposes the two child views as final fields, so callers set the image and duration text
 * directly; the Impl subclass passes them in after finding them by id.
 */
package com.solneto.screencapture.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binding for the recycler_item_video_gif layout: one GIF of the GIF list.
 */
public abstract class RecyclerItemVideoGifBinding extends ViewDataBinding {
   public final ImageView gif;
   public final TextView tvDuration;

   protected RecyclerItemVideoGifBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView gif, TextView tvDuration) {
      super(_bindingComponent, _root, _localFieldCount);
      this.gif = gif;
      this.tvDuration = tvDuration;
   }
}

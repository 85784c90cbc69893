package com.solneto.screencapture.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.solneto.screencapture.R;
import java.io.File;

/**
 * Binding for the sc_item_screenshot layout: one screenshot, its image and its name.
 */
public abstract class ScItemScreenshotBinding extends ViewDataBinding {
   public final ImageView ivScreenshot;
   public final TextView tvName;

   /**
    * The screenshot file; its name, content and last-modified time are used when bound.
    */
   protected File mData;

   protected ScItemScreenshotBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivScreenshot, TextView tvName) {
      super(_bindingComponent, _root, _localFieldCount);
      this.ivScreenshot = ivScreenshot;
      this.tvName = tvName;
   }

   /**
    * The Impl only sets a dirty bit; the image and name change when bindings next execute.
    */
   public abstract void setData(File data);

   public File getData() {
      return this.mData;
   }

   public static ScItemScreenshotBinding bind(View view) {
      // The view must be the root of sc_item_screenshot, or the cast fails.
      return (ScItemScreenshotBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.sc_item_screenshot);
   }
}

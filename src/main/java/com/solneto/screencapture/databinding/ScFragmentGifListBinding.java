/*
 * Gives typed access to seven views of the sc_fragment_gif_list layout and static ways to get that
 * holder, either by inflating the layout or by wrapping a view already inflated from it. Each
 * inflate and bind overload hands R.layout.sc_fragment_gif_list to ViewDataBinding and returns the
 * result as this type. A concrete subclass fills the final fields once through the protected
 * constructor. Overloads without a component argument forward to their counterpart with
 * DataBindingUtil.getDefaultComponent().
 */
package com.solneto.screencapture.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.solneto.screencapture.R;
import com.solneto.xbqad.csj.TTExpressBannerView;
import com.solneto.xbqcore.view.RecyclerViewEmptySupport;

public abstract class ScFragmentGifListBinding extends ViewDataBinding {
   public final TTExpressBannerView adview;
   public final Button btnPermissionAuthorize;
   public final ConstraintLayout container;
   public final ImageView emptyView;
   public final LinearLayout permissionTip;
   public final RecyclerViewEmptySupport recyclerview;
   public final TextView tvTip;

   /**
    * Subclasses pass views they have already found in the inflated tree; _localFieldCount tells
    * the base class how many observable fields to track, and the final references stay fixed for
    * the life of the binding.
    */
   protected ScFragmentGifListBinding(Object _bindingComponent, View _root, int _localFieldCount, TTExpressBannerView adview, Button btnPermissionAuthorize, ConstraintLayout container, ImageView emptyView, LinearLayout permissionTip, RecyclerViewEmptySupport recyclerview, TextView tvTip) {
      super(_bindingComponent, _root, _localFieldCount);
      this.adview = adview;
      this.btnPermissionAuthorize = btnPermissionAuthorize;
      this.container = container;
      this.emptyView = emptyView;
      this.permissionTip = permissionTip;
      this.recyclerview = recyclerview;
      this.tvTip = tvTip;
   }

   /**
    * With attachToRoot false, root only supplies layout parameters and the inflated view is not
    * added to it; the caller adds it later.
    */
   public static ScFragmentGifListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
      return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
   }

   @Deprecated
   public static ScFragmentGifListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
      return ViewDataBinding.inflateInternal(inflater, R.layout.sc_fragment_gif_list, root, attachToRoot, component);
   }

   public static ScFragmentGifListBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, DataBindingUtil.getDefaultComponent());
   }

   @Deprecated
   public static ScFragmentGifListBinding inflate(LayoutInflater inflater, Object component) {
      // A null parent with false means the new root gets no layout parameters from any container
      // until it is added to one.
      return ViewDataBinding.inflateInternal(inflater, R.layout.sc_fragment_gif_list, null, false, component);
   }

   public static ScFragmentGifListBinding bind(View view) {
      return bind(view, DataBindingUtil.getDefaultComponent());
   }

   @Deprecated
   public static ScFragmentGifListBinding bind(View view, Object component) {
      // Wraps an existing view instead of inflating a new one; the cast expects that view's tree
      // to have come from sc_fragment_gif_list.
      return (ScFragmentGifListBinding)bind(component, view, R.layout.sc_fragment_gif_list);
   }
}

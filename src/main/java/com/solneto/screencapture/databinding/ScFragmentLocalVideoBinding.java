/*
 * Holds typed references to eight views of the sc_fragment_local_video layout: those of the gif
 * list screen plus a Toolbar named titlebar. It also offers static factories that inflate the
 * layout or attach to a view already inflated from it. Every factory passes
 * R.layout.sc_fragment_local_video to ViewDataBinding and hands back the result as this type. The
 * no-component overloads supply DataBindingUtil.getDefaultComponent() and delegate to the
 * deprecated overloads that take a component.
 */
package com.solneto.screencapture.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.solneto.screencapture.R;
import com.solneto.xbqad.csj.TTExpressBannerView;
import com.solneto.xbqcore.view.RecyclerViewEmptySupport;

public abstract class ScFragmentLocalVideoBinding extends ViewDataBinding {
   public final TTExpressBannerView adview;
   public final Button btnPermissionAuthorize;
   public final ConstraintLayout container;
   public final ImageView emptyView;
   public final LinearLayout permissionTip;
   public final RecyclerViewEmptySupport recyclerview;
   public final Toolbar titlebar;
   public final TextView tvTip;

   /**
    * The views arrive already located and cast by the subclass. Each is assigned once to a public
    * final field, so callers can use them directly for as long as the binding exists.
    */
   protected ScFragmentLocalVideoBinding(Object _bindingComponent, View _root, int _localFieldCount, TTExpressBannerView adview, Button btnPermissionAuthorize, ConstraintLayout container, ImageView emptyView, LinearLayout permissionTip, RecyclerViewEmptySupport recyclerview, Toolbar titlebar, TextView tvTip) {
      super(_bindingComponent, _root, _localFieldCount);
      this.adview = adview;
      this.btnPermissionAuthorize = btnPermissionAuthorize;
      this.container = container;
      this.emptyView = emptyView;
      this.permissionTip = permissionTip;
      this.recyclerview = recyclerview;
      this.titlebar = titlebar;
      this.tvTip = tvTip;
   }

   /**
    * root is used for layout parameters; the view is attached to it only when attachToRoot is
    * true.
    */
   public static ScFragmentLocalVideoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
      return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
   }

   @Deprecated
   public static ScFragmentLocalVideoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
      // inflateInternal infers its generic return type from this method's signature, so no cast is
      // written here.
      return ViewDataBinding.inflateInternal(inflater, R.layout.sc_fragment_local_video, root, attachToRoot, component);
   }

   public static ScFragmentLocalVideoBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, DataBindingUtil.getDefaultComponent());
   }

   @Deprecated
   public static ScFragmentLocalVideoBinding inflate(LayoutInflater inflater, Object component) {
      // No parent is given, so the inflated root has no container layout parameters until someone
      // adds it to a ViewGroup.
      return ViewDataBinding.inflateInternal(inflater, R.layout.sc_fragment_local_video, null, false, component);
   }

   public static ScFragmentLocalVideoBinding bind(View view) {
      return bind(view, DataBindingUtil.getDefaultComponent());
   }

   @Deprecated
   public static ScFragmentLocalVideoBinding bind(View view, Object component) {
      // Reuses a view that was inflated elsewhere; the cast relies on that view being the root of
      // sc_fragment_local_video.
      return (ScFragmentLocalVideoBinding)bind(component, view, R.layout.sc_fragment_local_video);
   }
}

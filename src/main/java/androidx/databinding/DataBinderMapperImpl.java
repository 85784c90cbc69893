/*
 * Turns an inflated layout's root view into its generated binding object. getDataBinder switches
 * on the layout resource id and constructs the matching Impl class with the component and the
 * root, and that constructor finds the child views by id and asks for a first rebind. The other
 * three overrides return null or 0 whatever they are given, so only single-root lookups by layout
 * id produce a binding.
 */
package androidx.databinding;

import android.view.View;

import com.solneto.screencapture.R;
import com.solneto.screencapture.databinding.RecyclerItemVideoGifBindingImpl;
import com.solneto.screencapture.databinding.ScFragmentGifListBindingImpl;
import com.solneto.screencapture.databinding.ScFragmentLocalVideoBindingImpl;
import com.solneto.screencapture.databinding.ScFragmentMyRecordVideosBindingImpl;
import com.solneto.screencapture.databinding.ScFragmentRecordBindingImpl;
import com.solneto.screencapture.databinding.ScFragmentScreenshotBindingImpl;
import com.solneto.screencapture.databinding.ScItemRecordVideosBindingImpl;
import com.solneto.screencapture.databinding.ScItemScreenshotBindingImpl;

/**
 * The layout id -> binding class table that DataBindingUtil looks up; each bound layout's root
 * carries the tag "layout/<name>_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
   @Override
   public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
      // Eight layouts are listed; each case only constructs, so every call returns a new binding
      // object.
      switch (layoutId) {
         case R.layout.recycler_item_video_gif: return new RecyclerItemVideoGifBindingImpl(component, view);
         case R.layout.sc_fragment_gif_list: return new ScFragmentGifListBindingImpl(component, view);
         case R.layout.sc_fragment_local_video: return new ScFragmentLocalVideoBindingImpl(component, view);
         case R.layout.sc_fragment_my_record_videos: return new ScFragmentMyRecordVideosBindingImpl(component, view);
         case R.layout.sc_fragment_record: return new ScFragmentRecordBindingImpl(component, view);
         case R.layout.sc_fragment_screenshot: return new ScFragmentScreenshotBindingImpl(component, view);
         case R.layout.sc_item_record_videos: return new ScItemRecordVideosBindingImpl(component, view);
         case R.layout.sc_item_screenshot: return new ScItemScreenshotBindingImpl(component, view);
      }
      // Any id not listed gives null, which the caller has to check.
      return null;
   }

   @Override
   public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
      return null;
   }

   @Override
   public int getLayoutId(String tag) {
      return 0;
   }

   @Override
   public String convertBrIdToString(int localId) {
      return null;
   }
}

/*
 * Exposes sixteen views of the record screen as final fields, so callers reach them without
 * findViewById. Fields and constructor parameters run in alphabetical order, not layout order, and
 * the Impl subclass casts each one out of its bindings array before calling this constructor.
 */
package com.solneto.screencapture.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the sc_fragment_record layout: the recording settings, the record button and the recording bar.
 */
public abstract class ScFragmentRecordBinding extends ViewDataBinding {
   /**
    * The binding itself writes to none of these views: the subclass's executeBindings sets no view
    * values, so each view shows its layout state until code using these fields changes it.
    */
   public final Button buttonStop;
   public final RadioButton rbCommonQuality;
   public final RadioButton rbHighQuality;
   public final RadioButton rbRecordHorizontal;
   public final RadioButton rbRecordVertical;
   public final RadioButton rbStandardQuality;
   public final RadioButton rbSuperQuality;
   public final RelativeLayout rlRecordButton;
   public final RadioGroup sgRecordQuality;
   public final RadioGroup sgScreenOrientation;
   public final SwitchCompat switchToggleFloatWindow;
   public final SwitchCompat switchToggleNotification;
   public final SwitchCompat switchToggleVoice;
   public final Toolbar titlebar;
   public final TextView tvRecordingTime;
   public final LinearLayout vRecordingContainer;

   /**
    * Parameters of the same type, such as the six RadioButtons, can be swapped without any compile
    * error, so the order must match the subclass's argument list exactly.
    */
   protected ScFragmentRecordBinding(Object _bindingComponent, View _root, int _localFieldCount, Button buttonStop, RadioButton rbCommonQuality, RadioButton rbHighQuality, RadioButton rbRecordHorizontal, RadioButton rbRecordVertical, RadioButton rbStandardQuality, RadioButton rbSuperQuality, RelativeLayout rlRecordButton, RadioGroup sgRecordQuality, RadioGroup sgScreenOrientation, SwitchCompat switchToggleFloatWindow, SwitchCompat switchToggleNotification, SwitchCompat switchToggleVoice, Toolbar titlebar, TextView tvRecordingTime, LinearLayout vRecordingContainer) {
      // _localFieldCount is 0 from the subclass, as no observable fields are tracked.
      super(_bindingComponent, _root, _localFieldCount);
      this.buttonStop = buttonStop;
      this.rbCommonQuality = rbCommonQuality;
      this.rbHighQuality = rbHighQuality;
      this.rbRecordHorizontal = rbRecordHorizontal;
      this.rbRecordVertical = rbRecordVertical;
      this.rbStandardQuality = rbStandardQuality;
      this.rbSuperQuality = rbSuperQuality;
      this.rlRecordButton = rlRecordButton;
      this.sgRecordQuality = sgRecordQuality;
      this.sgScreenOrientation = sgScreenOrientation;
      this.switchToggleFloatWindow = switchToggleFloatWindow;
      this.switchToggleNotification = switchToggleNotification;
      this.switchToggleVoice = switchToggleVoice;
      this.titlebar = titlebar;
      this.tvRecordingTime = tvRecordingTime;
      this.vRecordingContainer = vRecordingContainer;
   }
}

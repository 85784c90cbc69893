// Stand-in for the device's screen capture, which Robolectric lacks (its getMediaProjection
// answers null): a consent handed back with RESULT_OK gives a working MediaProjection, built
// through its hidden constructor around a projection that always answers valid, and whose stop()
// calls back onStop as the system does. The device's
// H.264 and AAC encoders are listed too, as Robolectric's codec list starts empty.
// Registered for every run in src/test/resources/robolectric.properties.
package com.solneto.stubs.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

@Implements(MediaProjectionManager.class)
public class ShadowMediaProjectionManager {

    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) throws Exception {
        // Any non-null intent with RESULT_OK passes here, while the framework's method returns
        // null when the intent lacks the projection binder that the consent screen puts in it.
        if (resultCode != Activity.RESULT_OK || resultData == null) return null;
        addEncoders();
        Class<?> projectionInterface = Class.forName("android.media.projection.IMediaProjection");
        Binder binder = new Binder();
        Object[] callback = new Object[1];
        Object projection = Proxy.newProxyInstance(projectionInterface.getClassLoader(), new Class<?>[] {projectionInterface},
                (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("asBinder")) return binder;
                    // the system tells the app's projection callback when the projection stops
                    if (method.getName().equals("start")) callback[0] = args[0];
                    if (method.getName().equals("stop") && callback[0] != null) {
                        callback[0].getClass().getMethod("onStop").invoke(callback[0]);
                    }
                    if (method.getName().equals("isValid") || method.getName().startsWith("canProject")) return true;
                    // Every other call on the projection does nothing and answers false, 0 or
                    // null.
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    if (type == long.class) return 0L;
                    return null;
                });
        for (Constructor<?> constructor : MediaProjection.class.getDeclaredConstructors()) {
            if (constructor.getParameterCount() == 2) {
                constructor.setAccessible(true);
                Context context = RuntimeEnvironment.getApplication();
                return (MediaProjection) constructor.newInstance(context, projection);
            }
        }
        return null;
    }

    private static void addEncoders() {
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 4096, 4096);
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel52;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("device.h264.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(video).setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {level})
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build());
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("device.aac.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1))
                        .setIsEncoder(true).build())
                .build());
    }
}

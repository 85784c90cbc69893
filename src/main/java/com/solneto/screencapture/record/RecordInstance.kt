/*
 * Coordinates screen recording and one-shot screenshots for the app over a single shared
 * MediaProjection. Until a projection is set, both flows open StartRecordActivity instead.
 * Recording is gated by the atomic countdown status. A first startRecorder moves it to started and
 * launches the floating countdown service. markCountDownComplete then moves it to complete, and a
 * later startRecorder resets it and builds a ScreenRecorder on a reused virtual display. init must
 * run before any other method, because the lateinit context is read by every path, and results go
 * out as EventBus events.
 */
package com.solneto.screencapture.record

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.solneto.screencapture.R
import com.solneto.screencapture.database.ScreenRecordBean
import com.solneto.screencapture.event.RecordFileSuccessEvent
import com.solneto.screencapture.event.RecordStartEvent
import com.solneto.screencapture.event.RecordStopEvent
import com.solneto.screencapture.event.RecordTimeTickEvent
import com.solneto.screencapture.event.ScreenshotEvent
import com.solneto.xbqcore.base.AppExecutors
import com.solneto.xbqcore.utils.PathUtils
import com.solneto.xbqcore.utils.ToastUtils
import com.xinlan.imageeditlibrary.editimage.EditImageActivity

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import org.greenrobot.eventbus.EventBus

/**
 * 录制公共类
 */
object RecordInstance {
    val TAG = "RecordInstance"
    /**
     * Screen size and density are read from RecordUtils once, on first use, and are only used for
     * screenshots; recording takes its size from the video config.
     */
    private val screenWidth by lazy { RecordUtils.smallScreenWidthPx }
    private val screenHeight by lazy { RecordUtils.smallScreenHeightPx }
    private val screenDensityDpi by lazy { RecordUtils.screenDensityDpi }
    private lateinit var context: Context
    private var mMediaProjection: MediaProjection? = null
    var mediaProjectionStopUnException = AtomicBoolean(false)
    private var mVirtualDisplay: VirtualDisplay? = null
    private var mImageReader: ImageReader? = null
    private var mRecorder: ScreenRecorder? = null
    /**
     * Goes NOT_START to STARTED when the countdown service is launched, STARTED to COMPLETE in
     * markCountDownComplete, and COMPLETE back to NOT_START when recording begins. It is also
     * reset to NOT_START when the projection stops.
     */
    var countDownStatus = AtomicInteger(COUNT_DOWN_STATUS_NOT_START)

    fun init(context: Context) {
        RecordInstance.context = context
    }

    fun setMediaProjection(mediaProjection: MediaProjection) {
        mMediaProjection = mediaProjection
        // Runs when the system ends the projection: it posts a failed stop event, then drops the
        // display, the reader listener and the projection so the next start asks for permission
        // again.
        mediaProjection.registerCallback(object : MediaProjection.Callback() {
            override fun onStop() {
                Log.e(TAG, "录屏意外终止")
                AppExecutors.runOnUI { EventBus.getDefault().post(RecordStopEvent(ScreenRecordBean(), false)) }
                mVirtualDisplay?.release()
                mVirtualDisplay = null
                mImageReader?.setOnImageAvailableListener(null, null)
                mediaProjection.unregisterCallback(this)
                mMediaProjection = null
                // This reset has to come before stopRecorder, whose early return would otherwise
                // skip quitting the recorder while a countdown was still marked started.
                countDownStatus.set(COUNT_DOWN_STATUS_NOT_START)
                stopRecorder()
            }
        }, Handler())
    }

    /**
     * Two calls are needed to record. With status NOT_START the call only starts the countdown
     * service; once the status is COMPLETE, the next call starts capturing. While the status is
     * STARTED, every call is ignored.
     */
    @Synchronized
    fun startRecorder() {
        if (countDownStatus.get() == COUNT_DOWN_STATUS_STARTED) {
            return
        }
        // Quits any recorder left from an earlier session before a new one can be created.
        stopRecorder()
        if (mMediaProjection == null) {
            StartRecordActivity.startRecord(context)
        } else {
            if (countDownStatus.compareAndSet(COUNT_DOWN_STATUS_NOT_START, COUNT_DOWN_STATUS_STARTED)) {
                context.startService(Intent(context, FloatCountDownService::class.java))
            } else if (countDownStatus.compareAndSet(COUNT_DOWN_STATUS_COMPLETE, COUNT_DOWN_STATUS_NOT_START)) {
                startCapturing(mMediaProjection!!)
            }
        }
    }

    @Synchronized
    fun stopRecorder() {
        // A running countdown is never interrupted, so a stop during the countdown does nothing.
        if (countDownStatus.get() == COUNT_DOWN_STATUS_STARTED) {
            return
        }
        mRecorder?.quit()
        mRecorder = null
    }

    fun markCountDownComplete() {
        countDownStatus.compareAndSet(COUNT_DOWN_STATUS_STARTED, COUNT_DOWN_STATUS_COMPLETE)
    }

    fun isCountDownStarted() = countDownStatus.get() == COUNT_DOWN_STATUS_STARTED

    @Synchronized
    fun capture(delayedMillis: Long = 0) {
        if (mMediaProjection == null) {
            StartRecordActivity.startCapture(context)
            return
        }
        // Each screenshot gets a fresh budget of frame polls in doGetImage.
        retryCaptureCount = 0
        if (delayedMillis > 0) AppExecutors.postUIDelayed(delayedMillis, Runnable { doCapture() })
        else doCapture()
    }

    fun isMainThread(): Boolean = Looper.getMainLooper().thread.id == Thread.currentThread().id

    internal fun doCapture() {
        Log.d(TAG, "is main thread: " + isMainThread())

        // maxImages is 1, so the reader holds only the one frame that is saved.
        mImageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1)
        val virtualDisplay = mMediaProjection?.createVirtualDisplay(
            "screen-shot", screenWidth, screenHeight, screenDensityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
            mImageReader!!.surface, null, null
        )
        // Null when the projection is null or the display cannot be made; the reader is closed so
        // it does not leak.
        if (virtualDisplay == null) {
            mImageReader?.close()
            mImageReader = null
            return
        }
        Log.i(TAG, "virtual displayed")
        doGetImage(virtualDisplay)
    }

    internal fun doGetImage(virtualDisplay: VirtualDisplay?) {
        val image: Image? = mImageReader?.acquireNextImage()
        if (image == null) {
            // the first frame may not be ready yet, retry a few times
            if (retryCaptureCount < 5) {
                // Each retry is posted to the UI thread and polls the same reader and display
                // again.
                retryCaptureCount++
                AppExecutors.postUIDelayed(20, Runnable { doGetImage(virtualDisplay) })
            } else {
                // After five empty polls, about 100 ms, the screenshot is abandoned and its reader
                // closed.
                virtualDisplay?.release()
                mImageReader?.close()
                mImageReader = null
            }
        } else {
            doSaveCapture(image, virtualDisplay)
        }
    }

    private fun doSaveCapture(image: Image, virtualDisplay: VirtualDisplay?) {
        // The reader is taken from the field here, so a capture started meanwhile keeps its own.
        val reader = mImageReader
        mImageReader = null
        // Bitmap work and file IO run off the UI thread.
        AppExecutors.runNetworkIO(Runnable {
            val width = image.width
            val height = image.height
            val planes = image.planes
            val buffer = planes[0].buffer
            val pixelStride = planes[0].pixelStride
            val rowStride = planes[0].rowStride
            // Rows can be padded. For example, width 1080, pixelStride 4 and rowStride 4352 give
            // rowPadding 32, so the bitmap is made 1088 pixels wide to match the buffer, then
            // cropped back to 1080.
            val rowPadding = rowStride - pixelStride * width
            // Create bitmap
            val bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888)
            bitmap.copyPixelsFromBuffer(buffer)
            val crop = Bitmap.createBitmap(bitmap, 0, 0, width, height)
            // The image, reader and display are all released once the pixels are copied, and
            // before the slow file write.
            image.close()
            reader?.close()
            virtualDisplay!!.release()
            Log.i(TAG, "image data captured")
            if (crop == null) {
                return@Runnable
            }
            try {
                // The JPEG is written at quality 95 into the package screenshot directory.
                val file = PathUtils.newPackageDirFile("screenshot", ".jpg")
                if (!file.exists()) {
                    file.createNewFile()
                    Log.i(TAG, "image file created")
                }
                val fos = FileOutputStream(file)
                crop.compress(Bitmap.CompressFormat.JPEG, 95, fos)
                fos.flush()
                fos.close()
                Log.i(TAG, "screen image saved")
                // The editor gets the same path as its source and its target. ScreenshotEvent is
                // posted after it starts, and an IO failure is only printed, so neither happens
                // for that shot.
                EditImageActivity.start(context, file.absolutePath, file.absolutePath)
                EventBus.getDefault().post(ScreenshotEvent(file))
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        })
    }


    /**
     * With no video config, only a toast is shown and no recorder is made. If the output directory
     * cannot be made, recording is abandoned.
     */
    private fun startCapturing(projection: MediaProjection) {
        val video = RecordUtils.getVideoConfig()
        val audio = RecordUtils.getAudioConfig()
        if (video == null) {
            ToastUtils.show(context.getString(R.string.create_screenRecorder_failure))
            return
        }
        val dir = PathUtils.getPackageDir("video_record")
        if (!dir.exists() && !dir.mkdirs()) {
            cancelRecorder()
            return
        }
        val format = SimpleDateFormat("yyyyMMddHHmmss")
        // The file name joins a fixed prefix, a yyyyMMddHHmmss timestamp and the video size as
        // widthxheight.
        val file = File(dir, "录屏-" + format.format(Date()) + "-" + video.width + "x" + video.height + ".mp4")
        Log.d(TAG, "Create recorder with :$video \n $audio\n $file")
        mRecorder = newRecorder(projection, video, audio, file)
        // Each recorder gets a RecordCallback bound to its own output file, which reports start,
        // time ticks and the final result.
        mRecorder!!.start()
    }

    private fun cancelRecorder() {
        // Does nothing when no recorder exists; otherwise it goes through stopRecorder and its
        // countdown guard.
        if (mRecorder == null) return
        stopRecorder()
    }

    private fun newRecorder(
        mediaProjection: MediaProjection, video: VideoEncodeConfig,
        audio: AudioEncodeConfig?, output: File
    ): ScreenRecorder {
        val virtualDisplay = getOrCreateVirtualDisplay(mediaProjection, video)
        val r = ScreenRecorder(video, audio, virtualDisplay, output.absolutePath)
        r.setCallback(RecordCallback(output, video))
        return r
    }

    /**
     * One recording display is kept across sessions and only resized when its size differs from
     * the config. It is created without a surface. It is released only when the projection stops.
     */
    private fun getOrCreateVirtualDisplay(mediaProjection: MediaProjection, config: VideoEncodeConfig): VirtualDisplay {
        if (mVirtualDisplay == null) {
            mVirtualDisplay = mediaProjection.createVirtualDisplay(
                "ScreenRecorder-display0",
                config.width,
                config.height,
                1 /*dpi*/,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                null /*surface*/,
                null,
                null
            )
        } else {
            // resize if size not matched
            val size = Point()
            mVirtualDisplay!!.display.getSize(size)
            if (size.x != config.width || size.y != config.height) {
                mVirtualDisplay!!.resize(config.width, config.height, 1)
            }
        }
        return mVirtualDisplay!!
    }

    /**
     * Counts the empty frame polls of the current screenshot; capture resets it.
     */
    private var retryCaptureCount = 0

    class RecordCallback(val output: File, val video: VideoEncodeConfig) : ScreenRecorder.Callback {
        var startTime: Long = 0
        var totalMillis: Long = 0
        override fun onStart() {
            EventBus.getDefault().post(RecordStartEvent())
        }

        override fun onRecording(presentationTimeUs: Long) {
            // The first timestamp becomes the base. For example, a base of 5,000,000 µs and a
            // later 7,500,000 µs give 2500 ms, which posts a tick of 2 seconds.
            if (startTime <= 0) startTime = presentationTimeUs
            val recordMillis = (presentationTimeUs - startTime) / 1000
            // Ticks are posted only when elapsed time grows, so repeated or older timestamps post
            // nothing.
            if (recordMillis > totalMillis) {
                totalMillis = recordMillis
                EventBus.getDefault().post(RecordTimeTickEvent((totalMillis / 1000).toInt()))
            }
        }

        /**
         * On error, the partial file is deleted and a failed stop event is posted. On success, the
         * file, its config and the last measured duration in milliseconds are posted.
         */
        override fun onStop(error: Throwable?) {
            if (error != null) {
                ToastUtils.show("Recorder error ! See logcat for more details")
                error.printStackTrace()
                output.delete()
                EventBus.getDefault().post(RecordStopEvent(ScreenRecordBean(), false))

                ToastUtils.show("抱歉，视频录制失败， 请重新录制")
            } else {
                Log.d(TAG, "video file: " + output.absolutePath)
                EventBus.getDefault().post(RecordFileSuccessEvent(output, video, totalMillis))
            }
        }

    }

}

/*
 * Runs VideoEditorUtils and VideoEditActivity against real media files. A class rule provides a
 * temporary folder, and @BeforeClass uses the ffmpeg command-line tool to make one source video in
 * it, so ffmpeg and ffprobe must be on the PATH. streams asks ffprobe for a file's stream types
 * and is how every output is judged. The first test compares each utility's return value and
 * output streams with an expected map, all in one assertion. The editor test drives the cut and
 * GIF buttons and reads the activity's result. The last test checks that out-of-range speeds are
 * refused without writing a file.
 */
package com.solneto.screencapture

import android.app.Activity
import android.widget.EditText
import com.solneto.screencapture.event.NewGifEvent
import com.solneto.screencapture.ui.VideoEditActivity
import com.solneto.screencapture.utils.VideoEditorUtils
import com.solneto.screencapture.utils.ZiMu
import io.microshow.rxffmpeg.RxFFmpegInvoke
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.ClassRule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoEditTest {
    companion object {
        @ClassRule
        @JvmField
        val folder = TemporaryFolder()
        /**
         * Set by makeSource before any test runs.
         */
        lateinit var video: File

        /** A 4 s video with sound, 320x240, made by ffmpeg. */
        fun makeVideo(dir: File): File = File(dir, "source.mp4").also {
            // A 10 fps 320x240 test pattern and a 440 Hz tone, 4 s each; -g 10 gives a keyframe
            // every second, -shortest stops at the shorter input, and -y overwrites an existing
            // file.
            val process = ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=4:size=320x240:rate=10",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=4", "-c:v", "libx264", "-g", "10", "-pix_fmt", "yuv420p", "-c:a", "aac",
                "-shortest", it.absolutePath).inheritIO().start()
            // A nonzero exit fails here, before any test uses the file.
            check(process.waitFor() == 0)
        }

        @BeforeClass
        @JvmStatic
        fun makeSource() {
            video = makeVideo(folder.root)
        }
    }

    /**
     * Every output goes into the shared temporary folder.
     */
    private fun out(name: String) = File(folder.root, name).absolutePath

    /** What ffprobe reads of a file: its streams' types, e.g. "video,audio"; empty when unreadable. */
    private fun streams(path: String): String {
        val process = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", path)
            .redirectErrorStream(true).start()
        // Sorted and without duplicates, so the order is always "audio,video"; error output is
        // merged into the text, so a failed probe must return "" instead.
        val text = process.inputStream.bufferedReader().readText().lines().filter { it.isNotBlank() }.toSortedSet().joinToString(",")
        // The exit code, not the text, decides whether the file was readable.
        return if (process.waitFor() == 0) text else ""
    }

    @Test
    fun everyEditingCommandWritesAPlayableOutput() {
        val v = video.absolutePath
        val srt = File(folder.root, "sub.srt").apply { writeText("1\n00:00:00,000 --> 00:00:02,000\nhello\n") }.absolutePath
        val ass = out("sub.ass")
        val png = out("mark.png")
        val audio = out("audio.mp3")
        val ts = out("a.ts")
        val checks = linkedMapOf<String, Pair<Boolean, String>>()
        // Records each call's return value with the streams of its output; the linked map keeps
        // call order in the failure message.
        fun run(name: String, ok: Boolean, path: String) { checks[name] = ok to streams(path) }
        // The PNG thumbnail made here is reused below as the watermark image, so this call has to
        // come first.
        run("retriveVideoThumb", VideoEditorUtils.retriveVideoThumb(v, png), png)
        run("retriveVideoThumbSized", VideoEditorUtils.retriveVideoThumb(64, 48, v, out("thumb.jpg")), out("thumb.jpg"))
        run("cutVideoSeconds", VideoEditorUtils.cutVideo(1, 3, v, out("cut1.mp4")), out("cut1.mp4"))
        run("cutVideoMillis", VideoEditorUtils.cutVideo(500L, 2500L, v, out("cut2.mp4")), out("cut2.mp4"))
        run("addImageWatermarkXY", VideoEditorUtils.addImageWatermark(png, 10, 10, v, out("wm1.mp4")), out("wm1.mp4"))
        run("addImageWatermarkPos", VideoEditorUtils.addImageWatermark(png, "right_bottom", v, out("wm2.mp4")), out("wm2.mp4"))
        run("convertToGif", VideoEditorUtils.convertToGif(v, out("a.gif")), out("a.gif"))
        run("convertToGifRange", VideoEditorUtils.convertToGif(0L, 1000L, v, out("b.gif")), out("b.gif"))
        run("convertToGifPalette", VideoEditorUtils.convertToGif(0L, 1000L, out("palette.png"), v, out("c.gif")), out("c.gif"))
        run("reverseVideoWithRemoveAudio", VideoEditorUtils.reverseVideoWithRemoveAudio(v, out("r1.mp4")), out("r1.mp4"))
        run("reverseOnlyVideo", VideoEditorUtils.reverseOnlyVideo(v, out("r2.mp4")), out("r2.mp4"))
        run("reverseOnlyAudio", VideoEditorUtils.reverseOnlyAudio(v, out("r3.mp4")), out("r3.mp4"))
        run("reverseVideoAndAudio", VideoEditorUtils.reverseVideoAndAudio(v, out("r4.mp4")), out("r4.mp4"))
        run("convertSrtToASS", VideoEditorUtils.convertSrtToASS(srt, ass), ass)
        run("addSrtSubtitles", VideoEditorUtils.addSrtSubtitles(srt, v, out("s1.mp4")), out("s1.mp4"))
        // Uses the .ass file written by convertSrtToASS above.
        run("addAssSubtitles", VideoEditorUtils.addAssSubtitles(ass, v, out("s2.mp4")), out("s2.mp4"))
        run("addDrawText", VideoEditorUtils.addDrawText(listOf(ZiMu("hi", 0, 1500), ZiMu("yo", 1500, 3000)), "red", folder.root, v, out("t.mp4")), out("t.mp4"))
        run("doubleSpeedUp", VideoEditorUtils.doubleSpeedUp(v, out("up.mp4")), out("up.mp4"))
        run("changeSpeed", VideoEditorUtils.changeSpeed(1.5f, v, out("sp.mp4")), out("sp.mp4"))
        run("doubleSpeedDown", VideoEditorUtils.doubleSpeedDown(v, out("down.mp4")), out("down.mp4"))
        run("changeVideoSpeed", VideoEditorUtils.changeVideoSpeed(2f, v, out("vs.mp4")), out("vs.mp4"))
        run("changeAudioSpeed", VideoEditorUtils.changeAudioSpeed(1.5f, v, out("as.mp3")), out("as.mp3"))
        // The mp3 made here feeds the merge calls below, and na.mp4 from removeAudio is the silent
        // input of mergeVideoWithNewAudio.
        run("retriveAudioToMp3", VideoEditorUtils.retriveAudioToMp3(v, audio), audio)
        run("removeAudio", VideoEditorUtils.removeAudio(v, out("na.mp4")), out("na.mp4"))
        run("mergeVideoWithNewAudio", VideoEditorUtils.mergeVideoWithNewAudio(audio, out("na.mp4"), out("m1.mp4")), out("m1.mp4"))
        run("mergeVideoAndAudio", VideoEditorUtils.mergeVideoAndAudio(audio, v, out("m2.mp4")), out("m2.mp4"))
        run("mergeVideoWithNewAudioWithAudioLoop", VideoEditorUtils.mergeVideoWithNewAudioWithAudioLoop(audio, v, out("m3.mp4")), out("m3.mp4"))
        run("mergeVideoAndAudioWithAudioLoop", VideoEditorUtils.mergeVideoAndAudioWithAudioLoop(audio, v, out("m4.mp4")), out("m4.mp4"))
        run("convertMp4ToTs", VideoEditorUtils.convertMp4ToTs(v, ts), ts)
        // The same .ts file is joined twice, so the output should be about twice the source's
        // length.
        run("concatTsToMp4", VideoEditorUtils.concatTsToMp4(listOf(ts, ts), out("cat.mp4")), out("cat.mp4"))
        // Outputs not listed must hold both audio and video; thumbnails, GIFs and silent outputs
        // are video only, and the srt-to-ass conversion gives a subtitle stream.
        val expected = mapOf("retriveVideoThumb" to "video", "retriveVideoThumbSized" to "video", "convertToGif" to "video",
            "convertToGifRange" to "video", "convertToGifPalette" to "video", "reverseVideoWithRemoveAudio" to "video",
            "convertSrtToASS" to "subtitle", "changeVideoSpeed" to "video", "changeAudioSpeed" to "audio",
            "retriveAudioToMp3" to "audio", "removeAudio" to "video")
        // A call counts as wrong if it returned false or its streams differ, e.g. removeAudio must
        // give true with "video".
        val wrong = checks.filter { (name, result) -> result != (true to (expected[name] ?: "audio,video")) }
        assertTrue("wrong: $wrong", wrong.isEmpty())
        // Media info for the source with sound must include the audio stream's duration.
        assertTrue(RxFFmpegInvoke.getInstance().getMediaInfo(v).contains("audiostream_duration"))
    }

    /**
     * NewGifEvent posts received while registered, in order.
     */
    private val gifs = mutableListOf<NewGifEvent>()

    @Subscribe
    fun onGif(event: NewGifEvent) { gifs.add(event) }

    @Test
    fun editorCutsTheVideoAndMakesAGif() {
        // This test launches no activity, so it clears EventBus and the recorder singleton itself.
        TestSupport.reset()
        EventBus.getDefault().register(this)
        val editor = Robolectric.buildActivity(VideoEditActivity::class.java, VideoEditActivity.intent(TestSupport.app, video.absolutePath)).setup().get()
        editor.findViewById<EditText>(R.id.et_start_second)!!.setText("1")
        editor.findViewById<EditText>(R.id.et_end_second)!!.setText("1")
        editor.findViewById<android.view.View>(R.id.btn_cut)!!.performClick()
        // Equal start and end times (1 and 1) are refused with a toast before any work starts.
        assertEquals("结束时间需大于开始时间", ShadowToast.getTextOfLatestToast())
        editor.findViewById<EditText>(R.id.et_end_second)!!.setText("2")
        // Using 1 to 2 s, the GIF button posts a NewGifEvent whose file is in a directory named
        // gif.
        editor.findViewById<android.view.View>(R.id.btn_make_gif)!!.performClick()
        TestSupport.waitFor { gifs.isNotEmpty() }
        assertEquals("video", streams(gifs[0].gifPath.absolutePath))
        assertEquals("gif", gifs[0].gifPath.parentFile!!.name)
        editor.findViewById<android.view.View>(R.id.btn_cut)!!.performClick()
        // The cut runs in the background; the activity finishes once the new file is written.
        TestSupport.waitFor { editor.isFinishing }
        val result = shadowOf(editor).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        assertEquals(video.absolutePath, result.getStringExtra(VideoEditActivity.RESULT_KEY_ORIGINAL_VIDEO_PATH))
        val cut = File(result.getStringExtra(VideoEditActivity.RESULT_KEY_NEW_VIDEO_PATH)!!)
        // The cut file is written next to the source and keeps both audio and video.
        assertEquals(video.parentFile, cut.parentFile)
        assertEquals("audio,video", streams(cut.absolutePath))
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun speedChangesRefuseOutOfRangeRates() {
        // 0.2 and 4.5 are refused for video and 0.4 and 2.5 for audio, while 2 and 1.5 succeeded
        // in the first test.
        assertFalse(VideoEditorUtils.changeVideoSpeed(0.2f, video.absolutePath, out("x.mp4")))
        assertFalse(VideoEditorUtils.changeVideoSpeed(4.5f, video.absolutePath, out("x.mp4")))
        assertFalse(VideoEditorUtils.changeAudioSpeed(0.4f, video.absolutePath, out("x.mp3")))
        assertFalse(VideoEditorUtils.changeAudioSpeed(2.5f, video.absolutePath, out("x.mp3")))
        // A refused rate writes no output file.
        assertFalse(File(out("x.mp4")).exists() || File(out("x.mp3")).exists())
    }
}

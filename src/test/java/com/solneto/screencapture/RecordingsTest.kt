/*
 * Exercises the two video lists on the main screen. The first test stores two recordings through
 * SaveRecordTask, then uses the copy, delete and edit buttons on MyRecordVideosFragment's rows and
 * checks both the list and the files. The second imports a video through LocalVideosFragment's
 * menu and feeds an edit result back into the list. Results of started activities are answered
 * through Robolectric shadows. waitFor polls the main looper while background loads post their
 * results back to it.
 */
package com.solneto.screencapture

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.solneto.screencapture.TestSupport.grantStorage
import com.solneto.screencapture.TestSupport.launch
import com.solneto.screencapture.TestSupport.open
import com.solneto.screencapture.TestSupport.settle
import com.solneto.screencapture.TestSupport.waitFor
import com.solneto.screencapture.event.RecordFileSuccessEvent
import com.solneto.screencapture.record.VideoEncodeConfig
import com.solneto.screencapture.service.SaveRecordTask
import com.solneto.screencapture.ui.LocalVideosFragment
import com.solneto.screencapture.ui.MyRecordVideosFragment
import com.solneto.screencapture.ui.VideoEditActivity
import com.solneto.xbqcore.utils.CacheUtils
import com.solneto.xbqcore.utils.PathUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RecordingsTest {
    /**
     * The file holds its own name as text, not real video; it lives in the package's video_record
     * directory.
     */
    private fun video(name: String) = File(PathUtils.getPackageDir("video_record"), name).apply { writeText(name) }

    /**
     * Row names in adapter order, position 0 first.
     */
    private fun MyRecordVideosFragment.names() = dataSourceTyped.let { s -> (0 until s.size()).map { s[it].name } }

    private fun MyRecordVideosFragment.item(index: Int, button: Int) {
        viewBinding.recyclerview.measure(0, 0)
        // Measuring and laying the list out at 320 by 2000 makes its rows exist as child views
        // before getChildAt reads them.
        viewBinding.recyclerview.layout(0, 0, 320, 2000)
        viewBinding.recyclerview.getChildAt(index).findViewById<View>(button)!!.performClick()
    }

    @Test
    fun myRecordingsKeepNewestOnTopAndCopyDeleteAndEdit() {
        var activity = launch()
        grantStorage()
        val config = VideoEncodeConfig(320, 480, 1, 30, 1, "c", "video/avc")
        for (name in listOf("a.mp4", "b.mp4")) {
            val file = video(name)
            SaveRecordTask(file, RecordFileSuccessEvent(file, config, 5000), config).run()
            // The short pause makes b.mp4 the later save; the order asserted below puts it first.
            Thread.sleep(5)
        }
        // A new launch, so the list is read from the stored records.
        activity = launch()
        var fragment = open<MyRecordVideosFragment>(activity, R.id.tab_my_record_videos)
        waitFor { fragment.dataSourceTyped.size() == 2 }
        assertEquals(listOf("b.mp4", "a.mp4"), fragment.names())

        fragment.item(0, R.id.btn_copy)
        waitFor { fragment.dataSourceTyped.size() == 3 }
        // Copying the top row adds a new top row whose file exists and whose name begins with
        // "b-".
        assertTrue(File(fragment.dataSourceTyped[0].path).exists() && fragment.names()[0].startsWith("b-"))
        // With three rows, index 2 is a.mp4; deleting it removes its file as well as its row.
        fragment.item(2, R.id.btn_delete)
        waitFor { fragment.dataSourceTyped.size() == 2 }
        assertFalse(File(PathUtils.getPackageDir("video_record"), "a.mp4").exists())

        val edited = video("b-cut.mp4").absolutePath
        // Opens the editor for row 1 (b.mp4, after the copy above it) and answers with the edited
        // path; from maps the original path, so a call can report an unknown original.
        fun edit(from: (String) -> String) {
            fragment.item(1, R.id.btn_edit)
            val request = shadowOf(activity).nextStartedActivityForResult
            val original = request.intent.getStringExtra(VideoEditActivity.EXTRA_VIDEO_PATH)!!
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent()
                .putExtra(VideoEditActivity.RESULT_KEY_ORIGINAL_VIDEO_PATH, from(original)).putExtra(VideoEditActivity.RESULT_KEY_NEW_VIDEO_PATH, edited))
        }
        edit { it }
        waitFor { fragment.names()[1] == "b-cut.mp4" }
        // An original path with no stored record leaves the list as it is and shows a toast
        // instead.
        edit { "/nowhere.mp4" }
        waitFor { ShadowToast.getTextOfLatestToast() == "未找到该视频的记录" }

        // A fresh launch shows that the rename to b-cut.mp4 was stored, not only shown.
        fragment = open(launch(), R.id.tab_my_record_videos)
        waitFor { fragment.dataSourceTyped.size() == 2 }
        assertEquals(setOf("b-cut.mp4"), fragment.names().filter { it.contains("cut") }.toSet())
    }

    @Test
    fun localVideosImportSignsInPicksListsOnceAndTakesEdits() {
        val activity = launch()
        grantStorage()
        val fragment = open<LocalVideosFragment>(activity, R.id.tab_local_videos)
        val menu = fragment.viewBinding.titlebar.menu
        menu.performIdentifierAction(R.id.menu_import, 0)
        // Importing while signed out signs in first, then opens a content picker for a result.
        assertTrue(CacheUtils.isLogin())
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // A canceled pick adds nothing.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
        settle()
        assertEquals(0, fragment.dataSourceTyped.size())

        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600)) // past the menu's repeat guard
        menu.performIdentifierAction(R.id.menu_import, 0)
        // A real 4 s video, made with ffmpeg, so the list can read its duration.
        val source = VideoEditTest.makeVideo(PathUtils.getPackageDir("video_record"))
        val again = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(again.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(source)))
        waitFor { fragment.dataSourceTyped.size() == 1 }
        fragment.onResume() // as on coming back to the screen: the list is loaded again
        // Gives the reload's background work time to run; the check below then shows the reload
        // did not add a duplicate.
        Thread.sleep(200)
        waitFor { fragment.dataSourceTyped.size() == 1 && fragment.dataSourceTyped[0].path == source.absolutePath }

        fragment.viewBinding.recyclerview.measure(0, 0)
        fragment.viewBinding.recyclerview.layout(0, 0, 320, 2000)
        // The 4 s source is shown as 00:04.
        assertEquals("00:04", fragment.viewBinding.recyclerview.getChildAt(0).findViewById<android.widget.TextView>(R.id.tv_duration)!!.text.toString())
        fragment.viewBinding.recyclerview.getChildAt(0).performClick()
        val edit = shadowOf(activity).nextStartedActivityForResult
        assertEquals(source.absolutePath, edit.intent.getStringExtra(VideoEditActivity.EXTRA_VIDEO_PATH))
        val edited = video("mine-cut.mp4").absolutePath
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, Intent()
            .putExtra(VideoEditActivity.RESULT_KEY_ORIGINAL_VIDEO_PATH, source.absolutePath).putExtra(VideoEditActivity.RESULT_KEY_NEW_VIDEO_PATH, edited))
        waitFor { fragment.dataSourceTyped[0].path == edited }
        // The edit replaces the row's path in place rather than adding a row.
        assertEquals(1, fragment.dataSourceTyped.size())
    }
}

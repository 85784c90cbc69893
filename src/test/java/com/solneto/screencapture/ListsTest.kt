/*
 * Robolectric tests of list screens fed by files in the app's package folders: screenshots, gifs
 * and the storage-permission tip of the recorded-videos list. Each list test writes files with
 * chosen times or names, opens the tab and checks the source order. It then posts the event for a
 * new file and expects that file at index 0.
 */
package com.solneto.screencapture

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.solneto.screencapture.TestSupport.answerPermissions
import com.solneto.screencapture.TestSupport.grantStorage
import com.solneto.screencapture.TestSupport.idle
import com.solneto.screencapture.TestSupport.launch
import com.solneto.screencapture.TestSupport.open
import com.solneto.screencapture.TestSupport.settle
import com.solneto.screencapture.TestSupport.waitFor
import com.solneto.screencapture.event.NewGifEvent
import com.solneto.screencapture.event.ScreenshotEvent
import com.solneto.screencapture.ui.GifListFragment
import com.solneto.screencapture.ui.MyRecordVideosFragment
import com.solneto.screencapture.ui.ScreenshotFragment
import com.solneto.xbqcore.utils.PathUtils
import com.xinlan.imageeditlibrary.editimage.EditImageActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ListsTest {
    /**
     * Writes content into the named package folder and stamps its modification time, which fixes
     * the screenshot order.
     */
    private fun file(dir: String, name: String, modified: Long, content: ByteArray = byteArrayOf(1)) =
        File(PathUtils.getPackageDir(dir), name).apply { writeBytes(content); setLastModified(modified) }

    /**
     * An 8x8 PNG: small, but real image content for views that decode the file.
     */
    private fun png(): ByteArray = java.io.ByteArrayOutputStream().also {
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
            .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    @Test
    fun screenshotsNewestFirstNewOnTopAndRefreshedAfterEditing() {
        val activity = launch()
        grantStorage()
        val old = file("screenshot", "old.jpg", 1_000_000, png())
        val new = file("screenshot", "new.PNG", 2_000_000, png())
        // The newest file of all, but a .txt, so the expected list holds only new.PNG then
        // old.jpg; an upper-case extension still counts.
        file("screenshot", "notes.txt", 3_000_000)
        val fragment = open<ScreenshotFragment>(activity, R.id.tab_screenshot)
        val source = fragment.datasourceTyped
        assertEquals(listOf(new, old), (0 until source.size()).map { source[it] })
        assertEquals(View.GONE, fragment.viewBinding.adview.visibility)
        val shot = file("screenshot", "shot.jpg", 4_000_000, png())
        // The event puts a file written after the list loaded on top, with no reload.
        EventBus.getDefault().post(ScreenshotEvent(shot))
        settle()
        assertEquals(shot, source[0])

        // Records positionStart of each item-changed notification, to see the edited screenshot
        // refreshed in place.
        val changed = mutableListOf<Int>()
        fragment.viewBinding.recyclerview.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { changed.add(positionStart) }
        })
        fragment.viewBinding.recyclerview.getChildAt(0).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(EditImageActivity::class.java.name, request.intent.component!!.className)
        // The editor is built from the very intent the list started for result, so it edits that
        // screenshot.
        val editor = Robolectric.buildActivity(EditImageActivity::class.java, request.intent).setup().get()
        (editor.window.decorView as android.view.ViewGroup).findViewsWithText(ArrayList<View>().also { views ->
            editor.window.decorView.findViewsWithText(views, "保存", View.FIND_VIEWS_WITH_TEXT)
            views.single().performClick()
        }, "", 0)
        idle()
        // Hands the editor's result code and intent back to the list activity as if the editor had
        // finished.
        shadowOf(activity).receiveResult(request.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        assertEquals(listOf(0, 0), changed) // the editor's broadcast, then its result

        // With the folder gone, reopening the tab must give an empty source and show the empty
        // view.
        shot.parentFile!!.deleteRecursively()
        activity.findViewById<View>(R.id.tab_screenshot)!!.performClick()
        settle()
        val again = activity.supportFragmentManager.fragments.filterIsInstance<ScreenshotFragment>().single()
        assertEquals(0, again.datasourceTyped.size())
        assertEquals(View.VISIBLE, again.viewBinding.emptyView.visibility)
    }

    @Test
    fun gifsNewestFirstNewOnTopAndTapPlays() {
        val activity = launch()
        grantStorage()
        // Both gifs have time 0, so the expected order, second before first, puts the file whose
        // name sorts later on top.
        val first = file("gif", "20240101.gif", 0, png())
        val second = file("gif", "20240102.gif", 0, png())
        // A non-gif in the gif folder is expected to be left out.
        file("gif", "clip.mp4", 0)
        val fragment = open<GifListFragment>(activity, R.id.tab_gif_list)
        val source = fragment.datasourceTyped
        assertEquals(listOf(second, first), (0 until source.size()).map { source[it] })
        val made = File(PathUtils.getPackageDir("gif"), "20240103.gif").apply {
            // Makes a real one-second 64x48 animated gif with the ffmpeg command, which must be on
            // the PATH; check fails the test on a non-zero exit.
            check(ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=1:size=64x48:rate=5", path).start().waitFor() == 0)
        }
        EventBus.getDefault().post(NewGifEvent(made))
        settle()
        assertEquals(made, source[0])
        fragment.viewBinding.recyclerview.getChildAt(0).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        val image = dialog.findViewById<android.widget.FrameLayout>(android.R.id.custom)!!.getChildAt(0) as android.widget.ImageView
        // Passes only once the dialog's image shows a GifDrawable that is running, so the gif
        // really animates.
        waitFor(5) { (image.drawable as? GifDrawable)?.isRunning == true }

        // a gif folder that can't be read lists nothing
        made.parentFile!!.deleteRecursively()
        // A plain file now takes the folder's path, so getPackageDir's mkdirs fails and the path
        // it returns is not a directory.
        made.parentFile!!.writeText("not a folder")
        assertEquals(0, open<GifListFragment>(activity, R.id.tab_gif_list).datasourceTyped.size())
    }

    @Test
    fun storagePermissionTipAuthorizeDeniedAndGranted() {
        val activity = launch()
        val fragment = open<MyRecordVideosFragment>(activity, R.id.tab_my_record_videos)
        val binding = fragment.viewBinding
        // grantStorage is not called here, so the tip is expected in place of the empty view.
        assertEquals(View.VISIBLE to View.GONE, binding.permissionTip.visibility to binding.emptyView.visibility)
        val pm = shadowOf(activity.packageManager)
        // With the rationale flag set, a denial is a plain refusal, answered by the 取消授权 toast.
        for (permission in listOf(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            pm.setShouldShowRequestPermissionRationale(permission, true)
        }
        binding.btnPermissionAuthorize.performClick()
        answerPermissions(activity, granted = false)
        assertEquals("取消授权", ShadowToast.getTextOfLatestToast())
        // No rationale after a denial reads as "don't ask again", so the next denial must open the
        // app's details settings page.
        for (permission in listOf(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            pm.setShouldShowRequestPermissionRationale(permission, false)
        }
        binding.btnPermissionAuthorize.performClick()
        answerPermissions(activity, granted = false)
        // any() drains started intents until it meets the settings one, and fails if none comes.
        assertTrue(generateSequence { TestSupport.nextStartedActivity() }.any { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS })
        binding.btnPermissionAuthorize.performClick()
        answerPermissions(activity, granted = true)
        assertEquals(View.GONE to View.VISIBLE, binding.permissionTip.visibility to binding.emptyView.visibility)
    }
}

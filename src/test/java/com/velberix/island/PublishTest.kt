/*
 * Robolectric tests of the video publishing flow, run against the stub backend and a fake device
 * media store. Setup writes a small video file, registers it in the media store and gives
 * Robolectric's metadata retriever its size and a first frame, so the picker, the clip screen and
 * the cover generation can read it. pickFirst() and openPublish() chain the screens in the order
 * the app uses: picker grid, clip screen, then the publish screen with its cover ready. The upload
 * tests watch the works tab of an open own-profile page, which hears the publisher's progress, and
 * confirm the video on the server's published list.
 */
package com.velberix.island

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.galbelix.commonbase.account.AppPrefs
import com.velberix.island.SetPubScreens.launch
import com.velberix.island.SetPubScreens.nextStarted
import com.velberix.island.SetPubScreens.route
import com.velberix.island.SetPubScreens.waitFor
import com.velberix.island.publish.PublishActivity
import com.velberix.island.publish.R
import com.velberix.island.publish.clip.ClipVideoActivity
import com.velberix.island.publish.media_select.MediaSelectActivity2
import com.velberix.island.user.net_service.UserFeedService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File

/** Publishing a video: picked from the device's media store, previewed, published with upload. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class PublishTest {
    /**
     * Rewritten in every setUp, because the retry test deletes and restores it.
     */
    private lateinit var video: File

    @Before
    fun setUp() {
        StubBackend.pointAppAtIt()
        AppPrefs.markProtocolDialogShown()
        // Installs the fake media store before any picker queries it.
        DeviceMediaStore.install()
        // the publisher is a singleton: no works list of an earlier test listens any more
        val pages = com.velberix.island.publish.VideoPublisher::class.java.getDeclaredField("callbackMap")
        pages.isAccessible = true
        (pages.get(null) as MutableMap<*, *>).clear()
        // Marks external storage as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val app = RuntimeEnvironment.getApplication()
        video = File(app.filesDir, "DCIM/island-clip.mp4")
        video.parentFile!!.mkdirs()
        // Writes 64 × 1024 = 65,536 bytes cycling through 0..250, so the file is non-empty and its
        // bytes can be restored later in the retry test.
        video.writeBytes(ByteArray(64 * 1024) { (it % 251).toByte() })
        // The 8000 given here comes back in trim_out multiplied by 1000, that is 8,000,000, as the
        // first test checks.
        DeviceMediaStore.addVideo(video, 8000, 720, 1280)
        ShadowMediaMetadataRetriever.addMetadata(video.absolutePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720")
        ShadowMediaMetadataRetriever.addMetadata(video.absolutePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280")
        // A 72 × 128 frame at time 0 keeps the 720 × 1280 proportions and is what the publish
        // screen turns into its first-frame cover.
        ShadowMediaMetadataRetriever.addFrame(video.absolutePath, 0L, Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888))
    }

    @After
    fun closeScreens() = SetPubScreens.closeAll()

    /** The picker as the profile's publish button opens it; taps the first item of the grid. */
    private fun pickFirst(): Intent {
        // The extras ask for a single-choice picker with source type 1.
        val picker = route<MediaSelectActivity2>("/video_select_activity") {
            it.putExtra("source_type", 1).putExtra("is_multi_select", false)
        }.get()
        val grid = picker.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the grid to list the video") {
            // Each round also advances the main looper's clock by 150 ms, so delayed loading and
            // layout in the grid get to run before the holder for position 0 is checked.
            SetPubScreens.pass(150)
            grid.adapter!!.itemCount > 0 && grid.findViewHolderForAdapterPosition(0) != null
        }
        // Tapping the first cell starts the clip screen, which is returned as the next started
        // intent.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return nextStarted()!!
    }

    @Test
    fun aVideoInTheMediaStoreIsListedAndGoesToTheClipScreen() {
        val clip = pickFirst()
        assertEquals(ClipVideoActivity::class.java.name, clip.component!!.className)
        assertEquals(video.absolutePath, clip.getStringExtra("original_path"))
        // The clip screen's trim end equals the registered 8000 multiplied by 1000.
        assertEquals(8000L * 1000, clip.getLongExtra("trim_out", 0))
    }

    /** From the clip screen's next button to the publish screen. */
    private fun openPublish(): PublishActivity {
        // The clip screen is launched from the intent the picker produced, carrying the same
        // extras.
        val clip = launch<ClipVideoActivity>(pickFirst()).get()
        clip.findViewById<Button>(R.id.qmui_topbar_item_right).performClick()
        val publish = nextStarted()!!
        assertEquals(PublishActivity::class.java.name, publish.component!!.className)
        // The publish screen gets the original file path handed on from the clip screen.
        assertEquals(video.absolutePath, publish.getStringExtra("original_path"))
        val screen = launch<PublishActivity>(publish).get()
        // the first frame becomes the cover in the background, before the user publishes
        val cover = PublishActivity::class.java.getDeclaredField("croppedCoverPath").apply { isAccessible = true }
        waitFor("the first-frame cover") { cover.get(screen) != null }
        return screen
    }

    @Test
    fun clipScreenNextOpensThePublishScreen() {
        val publish = openPublish()
        // With no title typed, the publish button starts disabled.
        assertFalse(publish.findViewById<Button>(R.id.btn_publish).isEnabled)
    }

    @Test
    fun aPickedCoverImageIsCroppedToAFile() {
        val photo = File(video.parentFile, "island-photo.png")
        // Writes a 300 × 200 PNG for the cover picker to list.
        photo.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        DeviceMediaStore.addImage(photo)
        val publish = openPublish()
        publish.findViewById<View>(R.id.iv_cover).performClick()
        // Tapping the cover opens the picker again, this time for images.
        val pick = nextStarted()!!
        val picker = launch<MediaSelectActivity2>(pick).get()
        val grid = picker.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the grid to list the image") { SetPubScreens.pass(150); grid.findViewHolderForAdapterPosition(0) != null }
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val clipIntent = nextStarted()!!
        // The picked image goes to the image clip screen under image_path.
        assertEquals(photo.absolutePath, clipIntent.getStringExtra("image_path"))
        val clip = launch<com.velberix.island.publish.clip.ClipImageActivity>(clipIntent).get()
        val crop = clip.findViewById<com.galbelix.commonres.widget.crop.CropView>(R.id.crop_view)
        // crop() stays null until the crop view has loaded the image.
        waitFor("the image in the crop view") { crop.crop() != null }
        clip.findViewById<Button>(R.id.qmui_topbar_item_right).performClick()
        waitFor("the crop saved") { clip.isFinishing }
        // The clip screen was launched on its own, so its result is read from its shadow.
        val result = shadowOf(clip).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(clip).resultCode)
        assertTrue(File(result.getStringExtra("crop_image_path")!!).length() > 0)
        // Feeding the crop result to the picker makes the picker finish with the same crop path,
        // which is what reaches the publish screen.
        shadowOf(picker).receiveResult(clipIntent, Activity.RESULT_OK, result)
        assertTrue(picker.isFinishing) // handed up to the publish screen as its cover
        assertEquals(result.getStringExtra("crop_image_path"), shadowOf(picker).resultIntent.getStringExtra("crop_image_path"))
    }

    @Test
    fun publishAsksForLoginThenUploadsAndTheVideoShowsInTheWorks() {
        val account = com.galbelix.account.export.services.AccountServiceLocator.accountService!!
        // Starts signed out, so the first publish tap must go to the login page.
        account.logout() // the account outlives a test: start signed out
        waitFor("signed out") { !account.isLogin() }
        val publish = openPublish()
        val title = publish.findViewById<EditText>(R.id.et_text)
        val button = publish.findViewById<Button>(R.id.btn_publish)
        title.setText("   ")
        // A title of only spaces keeps the button disabled, like an empty one.
        assertFalse(button.isEnabled) // an empty title is refused
        title.setText("岛上的第一条视频")
        assertTrue(button.isEnabled)
        button.performClick()
        val login = nextStarted()
        // A started intent after the tap shows that login was requested instead of an upload.
        assertNotEquals(null, login) // signed out: the login page comes first
        // No publish may be running after the signed-out tap.
        assertFalse(com.velberix.island.publish.export.PublishControllerLocator.getController().isPublishProcessing())

        val me = StubBackend.signIn("13911000020")
        // The profile is opened before the second tap so its works tab is already listening when
        // the upload starts.
        val works = SetPubScreens.openOwnProfile(me).window.decorView // its works tab hears the upload
        // Moves the clock 600 ms so the second tap on the same button is not dropped as a repeat
        // of the first.
        SetPubScreens.pass()
        button.performClick()
        val main = nextStarted()!!
        // A publish sends the user to the main screen on the mine tab.
        assertEquals("mineTab", main.getStringExtra("tab"))
        waitFor("the upload placeholder") { shown(works, com.velberix.island.user.R.id.tv_progress) }
        // Waits up to 30 s, because the upload is checked on the server's published list.
        waitFor("the video published", 30000) {
            UserFeedService.getService().getVideo("pub-list", me, "").blockingFirst().data.videos
                    .any { it.title == "岛上的第一条视频" }
        }
        // The list is reloaded once the progress placeholder is gone and a visible text view shows
        // the new title.
        waitFor("the works list reloaded") {
            !shown(works, com.velberix.island.user.R.id.tv_progress) &&
                    SetPubScreens.find(works) { it is TextView && it.isShown && it.text.toString() == "岛上的第一条视频" } != null
        }
    }

    /**
     * True when some visible view under root has this id.
     */
    private fun shown(root: View, id: Int) = SetPubScreens.find(root) { it.id == id && it.isShown } != null

    @Test
    fun aFailedUploadStaysInTheWorksAndItsRetryPublishes() {
        val me = StubBackend.signIn("13911000021")
        val works = SetPubScreens.openOwnProfile(me).window.decorView
        val publish = openPublish()
        publish.findViewById<EditText>(R.id.et_text).setText("重试后发布")
        val bytes = video.readBytes()
        // Deleting the file makes the publish fail, leaving a retry entry in the works list.
        video.delete() // the file is gone before it is transcoded
        publish.findViewById<Button>(R.id.btn_publish).performClick()
        waitFor("the failed upload with its retry") { shown(works, com.velberix.island.user.R.id.btn_retry) }
        // The failure also shows the publish_failed toast.
        assertEquals(publish.getString(R.string.publish_failed), ShadowToast.getTextOfLatestToast())

        // Restores the same bytes, so the retry finds the file again.
        video.writeBytes(bytes)
        // The retry button is tapped in the works list, not on the publish screen.
        SetPubScreens.find(works) { it.id == com.velberix.island.user.R.id.btn_retry }!!.performClick()
        // Done only when neither the retry button nor the progress view is visible and the title
        // is shown.
        waitFor("the retried video published", 30000) {
            !shown(works, com.velberix.island.user.R.id.btn_retry) && !shown(works, com.velberix.island.user.R.id.tv_progress) &&
                    SetPubScreens.find(works) { it is TextView && it.isShown && it.text.toString() == "重试后发布" } != null
        }
        assertTrue(UserFeedService.getService().getVideo("pub-list", me, "").blockingFirst().data.videos.any { it.title == "重试后发布" })
    }
}

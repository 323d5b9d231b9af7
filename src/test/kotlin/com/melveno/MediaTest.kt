/*
 * Robolectric tests of the gallery, image detail, video listing and video detail screens, run
 * against the local test server with native graphics so that loaded images can be checked by
 * colour. The helpers build on each other. openImage goes through the gallery's tabs and pageList
 * to the ImageDetailActivity built from the intent the tap started. downloadAnswering runs the
 * Dexter permission activity. openVideo registers each clip's address with ShadowMediaPlayer
 * before the VideoDetailActivity is built. After the screens act, server, imageLiked and video
 * read the server's state back to confirm that the app's calls arrived.
 */
package com.melveno

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.karumi.dexter.DexterActivity
import com.melveno.Activity.GalleryActivity
import com.melveno.Activity.ImageDetailActivity
import com.melveno.Activity.VideoDetailActivity
import com.melveno.Activity.VideoListingActivity
import com.melveno.Model.VideoModel
import java.io.IOException
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

// real pixels, so a shown image is told from the placeholder
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class MediaTest {
    /**
     * Runs before each test, so the screens' list, like, share and reward calls all reach a
     * server.
     */
    @Before
    fun start() {
        TestSupport.startServer()
    }

    private fun tap(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    private fun tabTitles(tabs: TabLayout) = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }

    /** The list on page [page] of a pager screen's FragmentPagerAdapter, once it holds [count] rows. */
    private fun pageList(act: AppCompatActivity, page: Int, count: Int): RecyclerView {
        // FragmentPagerAdapter tags its pages "android:switcher:<container id>:<position>", so a
        // page's fragment is found without going through the adapter. The lambda is evaluated
        // again on every poll.
        val fragment = { act.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.container}:$page")?.view }
        TestSupport.idleUntil { fragment() != null }
        val list = fragment()!!.findViewById<RecyclerView>(R.id.recImages)
        // The list view is looked up once, and its adapter's count is then polled until the
        // server's rows have arrived.
        TestSupport.idleUntil { list.adapter!!.itemCount == count }
        return list
    }

    /** Gallery, the tab [tab] (holding [count] images), image [i] shown in colour [rgb] and tapped: the detail screen the app opens. */
    private fun openImage(tab: Int, count: Int, i: Int, rgb: Int): ImageDetailActivity {
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        val tabs = gallery.findViewById<TabLayout>(R.id.tabs)
        // The tabs are built from the server's categories, so the helper waits until both exist
        // before reading their titles.
        TestSupport.idleUntil { tabs.tabCount == 2 }
        assertEquals(listOf("Good Morning", "Festivals"), tabTitles(tabs))
        tabs.getTabAt(tab)!!.select()
        val item = TestSupport.row(pageList(gallery, tab, count), i)
        TestSupport.idleUntilShows(item.findViewById(R.id.img), rgb)
        item.performClick()
        // The detail screen is built from the intent the gallery itself started, so it receives
        // exactly the extras the app sent.
        return Robolectric.buildActivity(ImageDetailActivity::class.java, shadowOf(gallery).nextStartedActivity).setup().get()
    }

    /** Taps download (or share) and answers Dexter's permission screen with [result]. */
    private fun downloadAnswering(detail: ImageDetailActivity, result: Int, button: Int = R.id.icDownload) {
        tap(detail, button)
        // The toast is shown on the tap, before any permission is asked for.
        assertEquals(if (button == R.id.icDownload) "Downloading..." else "Preparing...", ShadowToast.getTextOfLatestToast())
        // Dexter asks for the permission from its own activity. Building that activity from the
        // started intent makes it issue the request read below.
        val ask = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        val asked = shadowOf(ask).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        // The permission is granted in the shadow application only for a grant, so later checks
        // see it as held. A denial leaves it ungranted.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(ask.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The answer is delivered by hand, as the system would deliver it after the user's choice.
        ask.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(result))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The addresses of the files DownloadManager was asked for. */
    private fun downloads(act: Activity): List<String> {
        val c = (act.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).query(DownloadManager.Query())
        // Reads the URI column of each row in cursor order. generateSequence stops at the first
        // null, which marks the cursor's end.
        return generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)) else null }.toList()
    }

    /**
     * Posts to the server and returns the "data" array of its reply.
     */
    private fun server(path: String, vararg params: Pair<String, String>) = TestSupport.post(path, *params).getJSONArray("data")
    /**
     * Whether the server records the current user's like on the third image of category 1.
     */
    private fun imageLiked() = server("imagelist", "category_id" to "1").getJSONObject(2).getBoolean("MyLike")
    /**
     * single throws unless exactly one listed video has the id, so a duplicate or missing id fails
     * the test.
     */
    private fun video(id: String) = server("videolist", "category_id" to "1").let { a -> (0 until a.length()).map { a.getJSONObject(it) }.single { it.getString("id") == id } }
    private fun shown(act: Activity, id: Int) = act.findViewById<TextView>(id).text.toString()

    @Test
    fun galleryImageDetailPagesLikesAndDownloads() {
        TestSupport.signedInUser()
        // Tab 0 holds three images, and image 1 is opened.
        val detail = openImage(0, 3, 1, 0x1E88E5)
        assertEquals("Good Morning", shown(detail, R.id.txtTitle))
        assertEquals(1, detail.currentIndex)
        // Two Prev taps from index 1 leave index 0, and three Next taps from there leave index 2.
        // The index stops at both ends of the three images.
        repeat(2) { tap(detail, R.id.icPrev) }
        assertEquals(0, detail.currentIndex)
        repeat(3) { tap(detail, R.id.icNext) }
        assertEquals(2, detail.currentIndex)
        TestSupport.idleUntilShows(detail.findViewById(R.id.img), 0x43A047)

        // The like count changes on screen at once. The server's record is polled separately,
        // since the call completes later.
        val before = shown(detail, R.id.txtLikeCount).toInt()
        tap(detail, R.id.icLike)
        assertEquals("${before + 1}", shown(detail, R.id.txtLikeCount))
        TestSupport.idleUntil { imageLiked() }
        tap(detail, R.id.icLike)
        assertEquals("$before", shown(detail, R.id.txtLikeCount))
        TestSupport.idleUntil { !imageLiked() }

        // Download asks for the storage permission first; once granted the file is enqueued.
        downloadAnswering(detail, PackageManager.PERMISSION_GRANTED)
        // startServer returns the server's base address, joined here with the image's path. The
        // 200 status shows the file is actually served.
        val image = TestSupport.startServer() + "uploads/images/103.png"
        assertEquals(200, TestSupport.status(image))
        TestSupport.idleUntil { downloads(detail) == listOf(image) }

        // With the permission held, share downloads again and sends the file.
        tap(detail, R.id.icShare)
        // Share starts a chooser, and the send intent itself travels inside the chooser's
        // EXTRA_INTENT.
        val share = shadowOf(detail).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "image/*"), listOf(share.action, share.type))
        // The stream's address must point into the app's save folder with its file name prefix.
        assertTrue(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().contains("/DhanAd/DhanAd_IMG_"))
        // Two entries for the same address: the earlier download, then the one share makes for
        // itself.
        assertEquals(listOf(image, image), downloads(detail))
    }

    @Test
    fun secondCategoryHasItsOwnGridDeniedDownloadEnqueuesNothingAndShareAsksFirst() {
        TestSupport.signedInUser()
        // Tab 1 holds two images, and image 0 is opened.
        val detail = openImage(1, 2, 0, 0xFB8C00)
        assertEquals("Festivals", shown(detail, R.id.txtTitle))
        downloadAnswering(detail, PackageManager.PERMISSION_DENIED)
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast())
        // A denial must enqueue nothing at all.
        assertEquals(emptyList<String>(), downloads(detail))

        // Share without the permission: it asks first, and sends the file once it is granted.
        downloadAnswering(detail, PackageManager.PERMISSION_GRANTED, R.id.icShare)
        val share = shadowOf(detail).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().contains("/DhanAd/DhanAd_IMG_"))
    }


    /** Videos, first tab, a tap on video [i]: the detail screen the app opens, its clips playable (the host's part) or, unless [opens], unreachable. */
    private fun openVideo(i: Int, opens: Boolean = true): ActivityController<VideoDetailActivity> {
        val listing = Robolectric.buildActivity(VideoListingActivity::class.java).setup().get()
        val tabs = listing.findViewById<TabLayout>(R.id.tabs)
        TestSupport.idleUntil { tabs.tabCount == 2 }
        assertEquals(listOf("Funny", "Status"), tabTitles(tabs))
        // Also waits until page 1's list holds its single row before page 0 is used.
        pageList(listing, 1, 1)
        val item = TestSupport.row(pageList(listing, 0, 2), i)
        // Row 0 is expected to be server video "501", and row 1 video "502".
        val listed = video(if (i == 0) "501" else "502")
        TestSupport.idleUntilShows(item.findViewById(R.id.imgThumbnail), if (i == 0) 0xF4511E else 0x00897B)
        // Each row shows the server's view and like counts with the " Views" and " Likes"
        // suffixes.
        assertEquals(listOf(listed.getString("view") + " Views", listed.getString("TotalLikes") + " Likes"),
            listOf(R.id.txtVideoViews, R.id.txtVideoLikes).map { item.findViewById<TextView>(it).text.toString() })
        item.performClick()
        val sent = shadowOf(listing).nextStartedActivity
        // The index extra must match the tapped row. The -1 default makes a missing extra fail the
        // check.
        assertEquals(i, sent.getIntExtra("index", -1))
        sent.getParcelableArrayListExtra<VideoModel>("arrVideos")!!.forEach {
            assertEquals(200, TestSupport.status(it.url))
            // Each clip is given a 60 000 ms duration and a 500 ms preparation delay. When opens
            // is false, opening the clip throws an IOException instead.
            if (opens) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.url), ShadowMediaPlayer.MediaInfo(60_000, 500))
            else ShadowMediaPlayer.addException(DataSource.toDataSource(it.url), IOException("cannot open"))
        }
        // The controller is returned, not the activity, so tests can drive pause, resume and
        // destroy.
        return Robolectric.buildActivity(VideoDetailActivity::class.java, sent).setup()
    }

    @Test
    fun videoPlaysWithControllerCountsTheViewAndPaysAfter15s() {
        TestSupport.signedInUser()
        TestSupport.post("DailyCheckIn")
        val views = video("502").getString("view").toInt()
        val detail = openVideo(1).get()
        // The view count shown is one more than the server's count before the screen opened. The
        // server's own count is checked further down.
        assertEquals("${views + 1}", shown(detail, R.id.txtViews))
        TestSupport.idleUntil { TestSupport.prefs.getBalance() == "5" }
        assertEquals("${views + 1}", video("502").getString("view"))

        // The device creates the surface; the clip prepares and plays with the controller shown.
        val surface = detail.findViewById<SurfaceView>(R.id.videoSurface)
        // Robolectric creates no surface by itself, so every registered callback is told that the
        // surface was created.
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
        // 600 ms is enough to pass the 500 ms preparation delay set in openVideo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(detail.isPlaying())
        val bar = detail.controller!!
        assertTrue(bar.isShowing)
        assertEquals(detail.findViewById<View>(R.id.videoSurfaceContainer), bar.parent)
        // The 60 000 ms duration is shown as "01:00".
        assertEquals("01:00", shown(detail, R.id.txtMediaEndTime))
        // The first tap pauses and the second plays again, so isPlaying reads false and then true.
        assertEquals(listOf(false, true), (1..2).map { tap(detail, R.id.btnMediaPause); detail.isPlaying() })
        tap(detail, R.id.btnMediaFullScreen)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.requestedOrientation)

        // Points only once more than 15 s were watched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        // Real time for any background call to reach the server, so that the unchanged count below
        // is meaningful.
        Thread.sleep(500)
        // Before 15 s have passed, the balance history holds only its one earlier entry.
        assertEquals(1, server("mybal").length())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Two more seconds pass the 15 s mark. A second entry appears, and the newest entry (index
        // 0) is marked "Video".
        TestSupport.idleUntil { server("mybal").length() == 2 }
        assertEquals("Video", server("mybal").getJSONObject(0).getString("bal_mod"))
        assertFalse(bar.isShowing)
        // The controller had hidden by this point, and a touch on the screen brings it back.
        detail.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        assertTrue(bar.isShowing)
        // Dragging the seek bar to its middle moves playback to the middle of the clip.
        val seek = detail.findViewById<SeekBar>(R.id.seekMediaProgress)
        // A drag is simulated through the bar's listener. Progress 500 is expected to land at 30
        // 000 ms, the middle of the 60 000 ms clip.
        shadowOf(seek).onSeekBarChangeListener.run { onStartTrackingTouch(seek); onProgressChanged(seek, 500, true); onStopTrackingTouch(seek) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(30, detail.getCurrentPosition() / 1000)
        assertEquals("00:30", shown(detail, R.id.txtMediaCurrentTime))
    }

    @Test
    fun videoLikeUnlikeAndShares() {
        TestSupport.signedInUser()
        val before = video("501")
        val detail = openVideo(0).get()
        val likes = before.getString("TotalLikes").toInt()
        // Each tap toggles the like. The count changes on screen at once, and the server's flag is
        // polled until it follows.
        tap(detail, R.id.relLike)
        assertEquals("${likes + 1}", shown(detail, R.id.txtLikeCount))
        TestSupport.idleUntil { video("501").getBoolean("MyLike") }
        tap(detail, R.id.relLike)
        assertEquals("$likes", shown(detail, R.id.txtLikeCount))
        TestSupport.idleUntil { !video("501").getBoolean("MyLike") }

        val shares = before.getString("whatsappshare").toInt()
        tap(detail, R.id.relWhatsappShare)
        // The share tap targets the "com.whatsapp" package, and the share count is raised on
        // screen and on the server.
        assertEquals("com.whatsapp", shadowOf(detail).nextStartedActivity.`package`)
        assertEquals("${shares + 1}", shown(detail, R.id.txtWhatsappShare))
        TestSupport.idleUntil { video("501").getString("whatsappshare") == "${shares + 1}" }

        tap(detail, R.id.icMore)
        // The general share sends this fixed text.
        assertEquals("Hey check out Video on Melveno App. Install Now", shadowOf(detail).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT))

        // Without WhatsApp on the device nothing is counted.
        shadowOf(detail.application).checkActivities(true)
        tap(detail, R.id.relWhatsappShare)
        assertEquals("${shares + 1}", shown(detail, R.id.txtWhatsappShare))
        // Real time for a stray call to arrive before the server's count is checked as unchanged.
        Thread.sleep(500)
        assertEquals("${shares + 1}", video("501").getString("whatsappshare"))
    }

    @Test
    fun videoSurvivesANewSurfaceAndAnEarlyBackAndSaysWhenAClipCannotOpen() {
        TestSupport.signedInUser()
        // players refuse the calls their state forbids, as on a device
        ShadowMediaPlayer.setCreateListener { _, player -> player.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE }
        val screen = openVideo(0)
        val surface = screen.get().findViewById<SurfaceView>(R.id.videoSurface)
        // The callback list is kept so the same surface can be destroyed and created again below.
        val callbacks = shadowOf(surface).fakeSurfaceHolder.callbacks
        callbacks.forEach { it.surfaceCreated(surface.holder) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // The user leaves the app and returns: the surface goes and comes back, and play goes on.
        screen.pause()
        callbacks.forEach { it.surfaceDestroyed(surface.holder) }
        screen.resume()
        callbacks.forEach { it.surfaceCreated(surface.holder) }
        tap(screen.get(), R.id.btnMediaPause)
        // After the pause, the loss and return of the surface, and the resume, a tap on the play
        // button leaves the clip playing.
        assertTrue(screen.get().isPlaying())
        // Back before 15 s were watched: no later poll reads the released player, no points.
        screen.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        assertEquals(0, server("mybal").length())

        // A clip that cannot be opened: a message, and its surface prepares nothing.
        val broken = openVideo(1, opens = false).get()
        // The player's failure to open the clip is reported with this toast.
        assertEquals("Unable to play this video", ShadowToast.getTextOfLatestToast())
        val still = broken.findViewById<SurfaceView>(R.id.videoSurface)
        shadowOf(still).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(still.holder) }
        shadowOf(Looper.getMainLooper()).idle()
        // Creating a surface for the broken clip must not start playback.
        assertFalse(broken.isPlaying())
    }
}

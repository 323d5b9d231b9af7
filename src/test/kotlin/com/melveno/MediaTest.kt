package com.melveno

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.karumi.dexter.DexterActivity
import com.melveno.Activity.GalleryActivity
import com.melveno.Activity.ImageDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MediaTest {
    @Before
    fun server() {
        TestSupport.startServer()
    }

    private fun row(rv: RecyclerView, i: Int): View {
        rv.scrollToPosition(i)
        TestSupport.idleUntil { rv.findViewHolderForAdapterPosition(i) != null }
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun tabTitles(tabs: TabLayout) = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }

    /** The list on page [page] of a pager screen's FragmentPagerAdapter, once it holds [count] rows. */
    private fun pageList(act: AppCompatActivity, page: Int, count: Int): RecyclerView {
        TestSupport.idleUntil { act.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.container}:$page")?.view != null }
        val list = act.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.container}:$page")!!.view!!.findViewById<RecyclerView>(R.id.recImages)
        TestSupport.idleUntil { list.adapter!!.itemCount == count }
        return list
    }

    /** Gallery, the tab [tab] (holding [count] images), a tap on image [i]: the detail screen the app opens. */
    private fun openImage(tab: Int, count: Int, i: Int): ImageDetailActivity {
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        val tabs = gallery.findViewById<TabLayout>(R.id.tabs)
        TestSupport.idleUntil { tabs.tabCount == 2 }
        assertEquals(listOf("Good Morning", "Festivals"), tabTitles(tabs))
        tabs.getTabAt(tab)!!.select()
        row(pageList(gallery, tab, count), i).performClick()
        val sent = shadowOf(gallery).nextStartedActivity
        return Robolectric.buildActivity(ImageDetailActivity::class.java, sent).setup().get()
    }

    /** Taps download and answers Dexter's permission screen with [result]. */
    private fun downloadAnswering(detail: ImageDetailActivity, result: Int) {
        detail.findViewById<View>(R.id.icDownload).performClick()
        assertEquals("Downloading...", ShadowToast.getTextOfLatestToast())
        val ask = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        val asked = shadowOf(ask).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(ask.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ask.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(result))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The addresses of the files DownloadManager was asked for. */
    private fun downloads(act: Activity): List<String> {
        val c = (act.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).query(DownloadManager.Query())
        return generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)) else null }.toList()
    }

    private fun likes(detail: Activity) = detail.findViewById<TextView>(R.id.txtLikeCount).text.toString()

    @Test
    fun galleryImageDetailPagesLikesAndDownloads() {
        TestSupport.signedInUser()
        val detail = openImage(0, 3, 1)
        assertEquals("Good Morning", detail.findViewById<TextView>(R.id.txtTitle).text.toString())
        assertEquals(1, detail.currentIndex)
        detail.findViewById<View>(R.id.icPrev).performClick()
        detail.findViewById<View>(R.id.icPrev).performClick()
        assertEquals(0, detail.currentIndex)
        repeat(3) { detail.findViewById<View>(R.id.icNext).performClick() }
        assertEquals(2, detail.currentIndex)

        val before = likes(detail).toInt()
        detail.findViewById<View>(R.id.icLike).performClick()
        assertEquals("${before + 1}", likes(detail))
        TestSupport.idleUntil { TestSupport.post("imagelist", "category_id" to "1").getJSONArray("data").getJSONObject(2).getBoolean("MyLike") }
        detail.findViewById<View>(R.id.icLike).performClick()
        assertEquals("$before", likes(detail))
        TestSupport.idleUntil { !TestSupport.post("imagelist", "category_id" to "1").getJSONArray("data").getJSONObject(2).getBoolean("MyLike") }

        // Download asks for the storage permission first; once granted the file is enqueued.
        downloadAnswering(detail, PackageManager.PERMISSION_GRANTED)
        val image = TestSupport.startServer() + "uploads/images/103.jpg"
        TestSupport.idleUntil { downloads(detail) == listOf(image) }

        // With the permission held, share downloads again and sends the file.
        detail.findViewById<View>(R.id.icShare).performClick()
        val chooser = shadowOf(detail).nextStartedActivity
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("image/*", share.type)
        assertTrue(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().contains("/DhanAd/DhanAd_IMG_"))
        assertEquals(listOf(image, image), downloads(detail))
    }

    @Test
    fun secondCategoryHasItsOwnGridAndDeniedDownloadEnqueuesNothing() {
        TestSupport.signedInUser()
        val detail = openImage(1, 2, 0)
        assertEquals("Festivals", detail.findViewById<TextView>(R.id.txtTitle).text.toString())
        downloadAnswering(detail, PackageManager.PERMISSION_DENIED)
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), downloads(detail))
    }
}

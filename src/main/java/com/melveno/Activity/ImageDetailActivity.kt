/*
 * Shows one image at a time from a list passed in the launching intent and lets the user page
 * through it, save, share or like the current image. The shared state is currentIndex: every
 * button handler reads it, and loadData redraws the picture and like count for that position.
 * Saving and sharing both go through download, which asks for storage write permission and then
 * queues a DownloadManager request into a subfolder of Pictures. Sharing waits for download's
 * callback to get the path. Liking flips the item's status locally, updates the shown count, then
 * posts the new status to the server.
 */
package com.melveno.Activity

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AppCompatActivity
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.melveno.Model.ImageModel
import com.melveno.Others.LoadAdView
import com.melveno.Others.LoadToolbar
import com.melveno.Others.MySharedPrefs
import com.melveno.Others.Parsing
import com.melveno.R
import com.melveno.Urls
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import java.io.File

import kotlinx.android.synthetic.main.activity_image_detail.*

import org.json.JSONObject

class ImageDetailActivity : AppCompatActivity() {
    /**
     * Filled from the intent in onCreate. The like handler changes its items in place, so paging
     * back to an image shows its updated count.
     */
    var arrImages = arrayListOf<ImageModel>()
    /**
     * The prev and next guards keep this between 0 and arrImages.lastIndex.
     */
    var currentIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_detail)
        LoadAdView().loadInterstitial(this)
        LoadAdView(adView)
        LoadAdView(adViewBanner)
        // The list is read under the key "arrVideos". The start index falls back to 0 if the extra
        // is absent.
        arrImages = intent.getParcelableArrayListExtra("arrVideos")
        currentIndex = intent.getIntExtra("index", 0)
        loadData(currentIndex)
        // The title comes from the first item rather than the current one, so it stays the same
        // while paging. This needs a non-empty list.
        LoadToolbar().toolbar(this, arrImages[0].category)

        icPrev.setOnClickListener {
            // At index 0 a tap on prev does nothing.
            if (currentIndex > 0) {
                currentIndex -= 1
                loadData(currentIndex)
            }
        }

        icNext.setOnClickListener {
            // With 5 images lastIndex is 4, so next is ignored once index 4 is shown.
            if (currentIndex < arrImages.lastIndex) {
                currentIndex += 1
                loadData(currentIndex)
            }
        }

        icDownload.setOnClickListener {
            // The toast shows at once, even while the permission dialog may still be open.
            download(arrImages[currentIndex].url)
            Toast.makeText(this, "Downloading...", Toast.LENGTH_SHORT).show()
        }

        icShare.setOnClickListener {
            Toast.makeText(this, "Preparing...", Toast.LENGTH_SHORT).show()
            // Shared once the file's path is known, which may be after the permission answer.
            download(arrImages[currentIndex].url) { path ->
                val share = Intent(Intent.ACTION_SEND)
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(path))
                share.type = "image/*"
                startActivity(Intent.createChooser(share, "Share image via..."))
            }
        }

        icLike.setOnClickListener {
            // A likeStatus of "1" means liked. For example, a shown count of 10 with status "1"
            // becomes 9 and status "0". The count is parsed from the text view, so it must hold an
            // integer string.
            if (arrImages[currentIndex].likeStatus == "1") {
                txtLikeCount.text = (Integer.parseInt(txtLikeCount.text.toString()) - 1).toString()
                arrImages[currentIndex].likeStatus = "0"
            } else {
                txtLikeCount.text = (Integer.parseInt(txtLikeCount.text.toString()) + 1).toString()
                arrImages[currentIndex].likeStatus = "1"
            }

            // Storing the new count on the model lets loadData restore it when the user returns to
            // this image.
            arrImages[currentIndex].likes = txtLikeCount.text.toString()

            val map = hashMapOf<String, String>()
            map["UserID"] = MySharedPrefs(applicationContext).getUserId().toString()
            map["ImageId"] = arrImages[currentIndex].id
            map["like_status"] = arrImages[currentIndex].likeStatus

            // The UI is already updated before the server answers. The reply is handed to
            // likeResponse.
            Parsing(applicationContext).post(Urls.IMAGE_LIKE, map) {
                likeResponse(it)
            }

        }
    }

    fun loadData(index: Int) {
        val requestOptions = RequestOptions()
        requestOptions.placeholder(R.drawable.ic_placeholder_square)
        // The placeholder stays visible until Glide has loaded the image for this index.
        Glide.with(applicationContext).load(arrImages[index].url).apply(requestOptions).into(img)
        txtLikeCount.text = arrImages[index].likes
    }

    // Returns the local file path the image is saved to, or "" if permission was not granted yet;
    // onSaved gets the path once the download is enqueued, whenever the permission is granted.
    fun download(url: String, onSaved: (String) -> Unit = {}): String {
        var downloadedPath = ""
        Dexter.withActivity(this)
            .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(object : PermissionListener {
                override fun onPermissionGranted(response: PermissionGrantedResponse) {

                    val folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath + "/DhanAd/"
                    val folder = File(folderPath)
                    if (!folder.exists()) {
                        folder.mkdirs()
                    }

                    val downloadUri = Uri.parse(url)
                    // Each call builds a fresh name from the current milliseconds, so repeated
                    // taps write separate files.
                    val title = "DhanAd_IMG_" + System.currentTimeMillis() + ".jpg"
                    downloadedPath = folderPath + title

                    // Because the name is time-based, this only skips the enqueue if a file with
                    // that exact name already exists. onSaved is still called with the path either
                    // way.
                    if (!File(downloadedPath).exists()) {
                        val request = DownloadManager.Request(downloadUri)

                        request.setTitle(title)
                        request.setAllowedOverMetered(true)
                        request.setMimeType("image/jpeg")
                        request.allowScanningByMediaScanner()
                        // The system notification stays visible after the download completes.
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        // The same folder folderPath names, so the returned path points at the
                        // enqueued file (Android 10+ takes only a standard folder as the first argument).
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "DhanAd/" + title)

                        val dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                        dm.enqueue(request)
                    }
                    // This runs as soon as the request is queued, not when the file has finished
                    // downloading.
                    onSaved(downloadedPath)
                }

                // onSaved is never called here, so a share request stops after the toast.
                override fun onPermissionDenied(response: PermissionDeniedResponse) {
                    Toast.makeText(
                        this@ImageDetailActivity,
                        "Permission Denied",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onPermissionRationaleShouldBeShown(
                    permission: PermissionRequest?,
                    token: PermissionToken?
                ) {
                    // Continuing without a rationale makes the system permission dialog appear
                    // right away.
                    token?.continuePermissionRequest()
                }
            }).check()
        return downloadedPath

    }

    fun likeResponse(jsonObject: JSONObject) {

    }
}

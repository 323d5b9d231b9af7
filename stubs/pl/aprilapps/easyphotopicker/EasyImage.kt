// Stand-in for the EasyImage library (pl.aprilapps.easyphotopicker.EasyImage), which no registry
// serves: openGallery asks the system for an image (ACTION_GET_CONTENT, image/*), and
// handleActivityResult copies the picked content into a file in the cache dir and hands that file
// to the callback.
package pl.aprilapps.easyphotopicker

import android.app.Activity
import android.content.Intent
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileNotFoundException

/**
 * Unlike EasyImage, only the gallery source exists (there is no camera or chooser), and a
 * cancelled pick calls nothing instead of onCanceled.
 */
object EasyImage {

    enum class ImageSource {
        GALLERY
    }

    // The caller's type goes into the low 8 bits of the request code; the high byte marks a
    // gallery pick.
    private const val REQ_PICK_PICTURE_FROM_GALLERY = 0x3400

    @JvmStatic
    fun openGallery(activity: Activity, type: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        activity.startActivityForResult(intent, REQ_PICK_PICTURE_FROM_GALLERY or (type and 0xff))
    }

    // Does nothing for a result that is not a gallery pick, or that the user cancelled
    @JvmStatic
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity, callbacks: DefaultCallback) {
        if ((requestCode and 0xff00) != REQ_PICK_PICTURE_FROM_GALLERY || resultCode != Activity.RESULT_OK) {
            return
        }
        val type = requestCode and 0xff
        val file = try {
            copyPickedImage(activity, data)
        } catch (e: Exception) {
            callbacks.onImagePickerError(e, ImageSource.GALLERY, type)
            return
        }
        callbacks.onImagesPicked(listOf(file), ImageSource.GALLERY, type)
    }

    private fun copyPickedImage(activity: Activity, data: Intent?): File {
        val uri = data?.data ?: throw FileNotFoundException("The gallery returned no image")
        val extension = activity.contentResolver.getType(uri)
            ?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
            ?: "jpg"
        val folder = File(activity.cacheDir, "EasyImage")
        folder.mkdirs()
        val file = File(folder, "picked_${System.currentTimeMillis()}.$extension")
        val input = activity.contentResolver.openInputStream(uri)
            ?: throw FileNotFoundException("Cannot open $uri")
        input.use { source ->
            file.outputStream().use { target -> source.copyTo(target) }
        }
        return file
    }
}

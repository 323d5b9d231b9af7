// Stand-in for the EasyImage library's pl.aprilapps.easyphotopicker.DefaultCallback (not served by
// any registry): what EasyImage.handleActivityResult reports to.
package pl.aprilapps.easyphotopicker

import java.io.File

/**
 * This has no onCanceled, unlike EasyImage's callbacks, so a cancelled pick reports nothing.
 */
abstract class DefaultCallback {

    abstract fun onImagesPicked(imageFiles: List<File>, source: EasyImage.ImageSource?, type: Int)

    // By default an error is only printed
    open fun onImagePickerError(e: Exception?, source: EasyImage.ImageSource?, type: Int) {
        e?.printStackTrace()
    }
}

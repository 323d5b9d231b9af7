// Stand-in for com.facebook.ads.AdError (Audience Network SDK): why an ad failed. The stand-in
// ads never fail, so nothing here creates one; it is what the error callbacks name.
package com.facebook.ads

class AdError(val errorCode: Int, errorMessage: String?) {

    // Read both as the property errorMessage and through getErrorMessage().
    @get:JvmName("errorMessageText")
    val errorMessage: String? = errorMessage

    fun getErrorMessage(): String? = errorMessage
}

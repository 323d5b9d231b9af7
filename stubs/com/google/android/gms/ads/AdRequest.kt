// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK). There is no ad
// service to send a request to, so a request carries nothing; the builder only takes the calls
// the app makes.
package com.google.android.gms.ads

class AdRequest private constructor() {

    class Builder {
        fun addTestDevice(deviceId: String): Builder = this

        fun build(): AdRequest = AdRequest()
    }
}

// Stand-in for Fast Android Networking's com.androidnetworking.AndroidNetworking (not served by
// any registry). It hands the HTTP work on to OkHttp (served); see common/ANRequest.kt.
package com.androidnetworking

import android.content.Context
import com.androidnetworking.common.ANRequest
import okhttp3.OkHttpClient

/**
 * initialize ignores its context, so the shared OkHttp client here has no disk cache, unlike the
 * library's, which caches in the app's cache folder.
 */
object AndroidNetworking {

    private var client: OkHttpClient? = null

    // Creates the shared OkHttp client; calling it again keeps the first one
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun initialize(context: Context?) {
        okHttpClient()
    }

    @Synchronized
    internal fun okHttpClient(): OkHttpClient {
        return client ?: OkHttpClient().also { client = it }
    }

    // A form-encoded POST
    @JvmStatic
    fun post(url: String): ANRequest.PostRequestBuilder = ANRequest.PostRequestBuilder(url)

    // A GET whose parameters go into the query string
    @JvmStatic
    fun get(url: String): ANRequest.GetRequestBuilder = ANRequest.GetRequestBuilder(url)

    // A multipart/form-data POST
    @JvmStatic
    fun upload(url: String): ANRequest.MultiPartBuilder<*> = ANRequest.MultiPartBuilder<Any>(url)
}

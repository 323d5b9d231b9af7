// Stand-in for Fast Android Networking's com.androidnetworking.error.ANError (not served by any
// registry): why a request failed.
package com.androidnetworking.error

import okhttp3.Response

class ANError(
    // "connectionError" (no reply), "responseFromServerError" (non-2xx reply) or "parseError"
    // (the body is not a JSON object)
    val errorDetail: String?,
    // The HTTP status of the reply, 0 when there was none
    val errorCode: Int = 0,
    // The reply's body text, when there was a reply
    val errorBody: String? = null,
    // The reply itself (its body already read), when there was one
    val response: Response? = null,
    cause: Throwable? = null
) : Exception(errorDetail, cause)

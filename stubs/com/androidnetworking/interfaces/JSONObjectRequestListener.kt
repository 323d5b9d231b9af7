// Stand-in for Fast Android Networking's com.androidnetworking.interfaces.JSONObjectRequestListener
// (not served by any registry). Both methods are called on the main thread.
package com.androidnetworking.interfaces

import com.androidnetworking.error.ANError
import org.json.JSONObject

interface JSONObjectRequestListener {
    fun onResponse(response: JSONObject?)

    fun onError(anError: ANError?)
}

/*
 * Wraps AndroidNetworking so every POST, GET and multipart upload carries the stored user id and
 * token, logs its parameters, and hands the returned JSONObject to a callback supplied by the
 * caller. Each public method first writes the credentials into the caller's map, then logs the map
 * through postmanData, then sends the request asynchronously. Replies go through onResponse and
 * failures through onError. Only post checks the stored block status first: for any URL other than
 * Urls.Home, it answers locally with a failure JSON instead of contacting the server. Network
 * errors and null replies never reach the callback; they only produce a toast and log output.
 */
package com.melveno.Others

import android.content.Context
import android.util.Log
import android.widget.Toast

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.ANRequest
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.melveno.Urls

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

class Parsing(val context: Context?) {

    //Initialize Parsing Class
    init {
        // This runs each time a Parsing is constructed, before any request method can be called.
        AndroidNetworking.initialize(context)
    }

    fun post(url: String, params: HashMap<String, String> = HashMap(), method: (JSONObject) -> Unit) {

        // Stored values may be null, so they are put through a nullable view of params
        @Suppress("UNCHECKED_CAST")
        val map = params as MutableMap<String, String?>
        // The unchecked cast writes into the caller's own HashMap, so the map passed in keeps
        // these three entries after the call; the values are null when context is null.
        map["user_id"] = MySharedPrefs(context).getUserId()
        map["UserID"] = MySharedPrefs(context).getUserId()
        map["SecrateKey"] = MySharedPrefs(context).getToken()

        // Urls.Home is exempt, so that one request still reaches the server while the user is
        // blocked.
        if(url!=Urls.Home){
            if(MySharedPrefs(context).getBlockStatus()=="1"){
                val jsonObject = JSONObject()
                jsonObject.put("status", false)
                jsonObject.put("msg", "You are blocked by admin")
                context?.let { Toast.makeText(it, "You are blocked by admin", Toast.LENGTH_SHORT).show() }
                // Routing through onResponse gives the callback a JSON with status false and msg,
                // shaped like a server reply; no request is logged or sent.
                onResponse(url, jsonObject, method)
                return
            }

        }

        // This runs after the credentials are added, so the logged list includes user_id, UserID
        // and a masked SecrateKey.
        postmanData(url, params)

        // The request completes asynchronously; the callback runs later from the listener, not
        // before post returns.
        AndroidNetworking.post(url)
            .addBodyParameter(map)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    onResponse(url, response, method)
                }

                override fun onError(anError: ANError?) {
                    onError(url, anError)
                }
            })
    }

    private fun onError(url: String, anError: ANError?) {
        context?.let { Toast.makeText(it, "Error Check Log", Toast.LENGTH_SHORT).show() }
        Log.e(
            "Response",
            "${url} \n Error Detail -> ${anError?.errorDetail}\n Stack Trace ->  ${anError?.stackTrace} \nError Body -> ${anError?.errorBody} \nResponse -> ${anError?.response}"
        )
    }

    private fun onResponse(
        url: String,
        response: JSONObject?,
        method: (JSONObject) -> Unit
    ) {
        Log.d("Response", "Url => " + url + " \n  ${response}")
        try {
            // A null body is turned into an exception so it lands in the same catch as anything
            // the callback throws; either way, only the stack trace is printed.
            if (response == null) {
                throw NullPointerException()
            }
            method.invoke(response)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    //This is the get method for parsing data
    fun get(url: String, params: HashMap<String, String> = HashMap(), method: (JSONObject) -> Unit) {

        // Stored values may be null, so they are put through a nullable view of params
        @Suppress("UNCHECKED_CAST")
        val map = params as MutableMap<String, String?>
        map["user_id"] = MySharedPrefs(context).getUserId()
        map["UserID"] = MySharedPrefs(context).getUserId()
        map["SecrateKey"] = MySharedPrefs(context).getToken()

        postmanData(url, params)

        // The same map goes out as query parameters, and unlike post there is no block check here.
        AndroidNetworking.get(url)
            .addQueryParameter(map)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    onResponse(url, response, method)
                }

                override fun onError(anError: ANError?) {
                    onError(url, anError)
                }
            })
    }

    /**
     * Builds one JSON object per parameter, with empty description and type and enabled set to
     * true, then logs the array together with the URL.
     */
    private fun postmanData(url: String, params: HashMap<String, String>) {
        val jsonArray = JSONArray()
        for ((key, value) in params) {
            val jsonObject = JSONObject()
            jsonObject.put("key", key)
            // The secret key is masked so it never reaches the log
            jsonObject.put("value", if (key == "SecrateKey") "***" else value)
            jsonObject.put("description", "")
            jsonObject.put("type", "")
            jsonObject.put("enabled", true)
            jsonArray.put(jsonObject)
        }
        Log.d("Request", "Url => $url \n $jsonArray")
    }

    //This is the upload method for parsing data
    fun upload(
        url: String,
        params: HashMap<String, String> = HashMap(),
        method: (JSONObject) -> Unit,
        file: File?,
        keyFile: String
    ) {

        // Stored values may be null, so they are put through a nullable view of params
        @Suppress("UNCHECKED_CAST")
        val map = params as MutableMap<String, String?>
        map["user_id"] = MySharedPrefs(context).getUserId()
        map["UserID"] = MySharedPrefs(context).getUserId()
        map["SecrateKey"] = MySharedPrefs(context).getToken()

        val query: ANRequest.MultiPartBuilder<*> = AndroidNetworking
            .upload(url)
            .addMultipartParameter(map)
        // With a null file, the upload sends only the text parts and keyFile goes unused.
        if (file != null) {
            query.addMultipartFile(
                keyFile,
                file
            )
        }

        postmanData(url, params)

        query.build().getAsJSONObject(object : JSONObjectRequestListener {
            override fun onResponse(response: JSONObject?) {
                onResponse(url, response, method)
            }

            override fun onError(anError: ANError?) {
                onError(url, anError)
            }
        })
    }
}

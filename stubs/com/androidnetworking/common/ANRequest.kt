// Stand-in for Fast Android Networking's com.androidnetworking.common.ANRequest and its builders
// (not served by any registry). The request runs on OkHttp's own background threads; the outcome
// is delivered on the main thread through Handler(Looper.getMainLooper()). Parameters whose value
// is null are left out of the request.
package com.androidnetworking.common

import android.os.Handler
import android.os.Looper
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.URLConnection

/**
 * Calling getAsJSONObject again on the same request sends it again, built from the parameters
 * copied at build(). The builders here take no tag or priority, so a request cannot be cancelled
 * by tag as AndroidNetworking.cancel does in the library.
 */
class ANRequest private constructor(private val makeRequest: () -> Request) {

    fun getAsJSONObject(listener: JSONObjectRequestListener) {
        val request = try {
            makeRequest()
        } catch (e: Exception) {
            deliverError(listener, ANError("connectionError", cause = e))
            return
        }
        AndroidNetworking.okHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                deliverError(listener, ANError("connectionError", cause = e))
            }

            override fun onResponse(call: Call, response: Response) {
                val body = try {
                    response.body()?.string() ?: ""
                } catch (e: IOException) {
                    deliverError(listener, ANError("connectionError", response.code(), null, response, e))
                    return
                } finally {
                    response.close()
                }
                if (!response.isSuccessful) {
                    deliverError(listener, ANError("responseFromServerError", response.code(), body, response))
                    return
                }
                val json = try {
                    JSONObject(body)
                } catch (e: JSONException) {
                    deliverError(listener, ANError("parseError", response.code(), body, response, e))
                    return
                }
                mainHandler.post { listener.onResponse(json) }
            }
        })
    }

    private fun deliverError(listener: JSONObjectRequestListener, error: ANError) {
        mainHandler.post { listener.onError(error) }
    }

    class PostRequestBuilder(private val url: String) {
        private val bodyParameters = LinkedHashMap<String, String>()

        fun addBodyParameter(key: String, value: String?): PostRequestBuilder {
            if (value != null) {
                bodyParameters[key] = value
            }
            return this
        }

        fun addBodyParameter(parameters: Map<String, String?>): PostRequestBuilder {
            for ((key, value) in parameters) {
                addBodyParameter(key, value)
            }
            return this
        }

        fun build(): ANRequest {
            val parameters = LinkedHashMap(bodyParameters)
            return ANRequest {
                val form = FormBody.Builder()
                for ((key, value) in parameters) {
                    form.add(key, value)
                }
                Request.Builder().url(url).post(form.build()).build()
            }
        }
    }

    class GetRequestBuilder(private val url: String) {
        private val queryParameters = LinkedHashMap<String, String>()

        fun addQueryParameter(parameters: Map<String, String?>): GetRequestBuilder {
            for ((key, value) in parameters) {
                if (value != null) {
                    queryParameters[key] = value
                }
            }
            return this
        }

        fun build(): ANRequest {
            val parameters = LinkedHashMap(queryParameters)
            return ANRequest {
                val httpUrl = HttpUrl.get(url).newBuilder()
                for ((key, value) in parameters) {
                    httpUrl.addQueryParameter(key, value)
                }
                Request.Builder().url(httpUrl.build()).get().build()
            }
        }
    }

    class MultiPartBuilder<T>(private val url: String) {
        private val multipartParameters = LinkedHashMap<String, String>()
        private val multipartFiles = LinkedHashMap<String, File>()

        fun addMultipartParameter(parameters: Map<String, String?>): MultiPartBuilder<T> {
            for ((key, value) in parameters) {
                if (value != null) {
                    multipartParameters[key] = value
                }
            }
            return this
        }

        fun addMultipartFile(key: String, file: File): MultiPartBuilder<T> {
            multipartFiles[key] = file
            return this
        }

        fun build(): ANRequest {
            val parameters = LinkedHashMap(multipartParameters)
            val files = LinkedHashMap(multipartFiles)
            return ANRequest {
                val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                for ((key, value) in parameters) {
                    body.addFormDataPart(key, value)
                }
                for ((key, file) in files) {
                    val type = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
                    body.addFormDataPart(key, file.name, RequestBody.create(MediaType.parse(type), file))
                }
                Request.Builder().url(url).post(body.build()).build()
            }
        }
    }

    private companion object {
        val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    }
}

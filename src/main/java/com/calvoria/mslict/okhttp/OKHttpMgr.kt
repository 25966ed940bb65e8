package com.calvoria.mslict.okhttp

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * The app's one OkHttpClient. The asynchronous netCall overloads answer on OkHttp's callback
 * thread: onResp with the Response (its body still to be read; closed afterwards), onErr
 * with the transport exception.
 */
object OKHttpMgr {
    private val JSON = "application/json; charset=utf-8".toMediaType()

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /** A request of the method given; a body (JSON) only for methods that take one. */
    fun wrapToRequest(url: String, body: String?, method: String, headers: Headers?): Request {
        val builder = Request.Builder().url(url)
        if (headers != null) {
            builder.headers(headers)
        }
        val requestBody = if (method == "GET" || method == "HEAD") null else (body ?: "").toRequestBody(JSON)
        return builder.method(method, requestBody).build()
    }

    /** Blocking: the Response, to be read and closed by the caller. */
    fun netCall(request: Request): Response {
        return client.newCall(request).execute()
    }

    fun netCall(
        url: String,
        body: String?,
        method: String,
        headers: Headers?,
        onResp: (Response) -> Unit,
        onErr: (Exception) -> Unit
    ) {
        client.newCall(wrapToRequest(url, body, method, headers)).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                onErr(e)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use { onResp(it) }
            }
        })
    }

    fun netCall(url: String, body: String?, method: String, onResp: (Response) -> Unit, onErr: (Exception) -> Unit) {
        netCall(url, body, method, null, onResp, onErr)
    }

    fun netCall(url: String, method: String, onResp: (Response) -> Unit, onErr: (Exception) -> Unit) {
        netCall(url, null, method, null, onResp, onErr)
    }

    /** GET. */
    fun netCall(url: String, onResp: (Response) -> Unit, onErr: (Exception) -> Unit) {
        netCall(url, null, "GET", null, onResp, onErr)
    }
}

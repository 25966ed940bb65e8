/*
 * Checks the store's published state of this app in three chained HTTP steps inside
 * executeOnThreads: fetch an OAuth token, look up the app id for the package name, then read the
 * app info. The token and app id are cached in object fields, so later calls skip the steps
 * already done. A failed lookup clears the token, so the next call fetches a new one. Each step
 * runs only if the previous step left its field set, and each call reports once through
 * ZenvaNor.ReturnCallerSuccess with a flag and the version number.
 */
package com.calvoria.mslict.appstore

import com.calvoria.mslict.coroutines.executeOnThreads
import com.zenvanor.bridge.ZenvaNor
import com.zenvanor.modules.LBMHTTPNetwork

import okhttp3.Headers

import org.json.JSONObject

object HUAWEIAppUpgradeHelper {
    private val TAG = HUAWEIAppUpgradeHelper::class.java.simpleName
    private var accessToken: String? = null
    private var appid: String? = null

    /**
     * True only if the JSON has a ret object whose code is 0. A missing ret gives false, while
     * non-JSON text or a ret without an integer code throws.
     */
    private fun isResponseOK(response: String) : Boolean {
        return JSONObject(response).optJSONObject("ret")?.let {
            val code  = it.getInt("code")
            code == 0
        } ?: false
    }

    fun checkAppUpgrade(cbSn: Int) {
        executeOnThreads(
            {
                // The token is requested only once and then kept. An empty access_token leaves it
                // null, which skips both later steps and reports false.
                if (accessToken == null) {
                    val params = JSONObject().apply {
                        put("grant_type", "client_credentials")
                        put("client_id","YOUR_HUAWEI_CLIENT_ID")
                        put("client_secret","YOUR_HUAWEI_CLIENT_SECRET")
                    }
                    val request = LBMHTTPNetwork.getInstance().okhttpRequest(
                        storeUrl("https://connect-api.cloud.huawei.com/api/oauth2/v1/token"),
                        params.toString()
                    )
                    if (request.isSuccessful) {
                        val response = request.body?.string() ?: "{}"
                        val accessToken = JSONObject(response).optString("access_token", "")
                        if (accessToken.isNotEmpty()) {
                            this.accessToken = accessToken
                        }
                    } else {
                        // Only a failed response is closed here; a successful one is consumed by
                        // reading its body.
                        request.close()
                    }
                }
                if (accessToken != null && appid == null) {
                    // 先获取appid
                    val headers = Headers.Builder()
                        .add("client_id","YOUR_HUAWEI_CLIENT_ID")
                        .add("Authorization","Bearer $accessToken")
                        .build()
                    val request = LBMHTTPNetwork.getInstance().okhttpGET(
                        storeUrl("https://connect-api.cloud.huawei.com/api/publish/v2/appid-list?packageName=com.calvoria.mslict"),
                        headers
                    )
                    val response = request.body?.string() ?: "{}"
                    if (request.isSuccessful && isResponseOK(response)) {
                        val appids =
                            JSONObject(response).optJSONArray("appids")
                        if (appids != null) {
                            // Stops at the first entry whose key equals the expected literal. An
                            // empty value there leaves appid null, so the next call repeats this
                            // lookup.
                            for (i in 0 until appids.length()) {
                                val key = appids.getJSONObject(i).optString("key", "") // key = "LifeSmart"
                                if (key == "LifeSmart") {
                                    val value = appids.getJSONObject(i).optString("value", "")
                                    if (value.isNotEmpty()) {
                                        appid = value
                                    }
                                    break
                                }
                            }
                        }
                    } else {
                        // Clearing the token makes the next call request a fresh token before it
                        // retries the lookup.
                        accessToken = null
                    }
                }
                var versionNumber: String? = null
                var releaseState: Int? = null
                if (accessToken != null && appid != null) {
                    val headers = Headers.Builder()
                        .add("client_id","YOUR_HUAWEI_CLIENT_ID")
                        .add("Authorization","Bearer $accessToken")
                        .build()
                    val request = LBMHTTPNetwork.getInstance().okhttpGET(
                        storeUrl("https://connect-api.cloud.huawei.com/api/publish/v2/app-info?appId=$appid"),
                        headers
                    )
                    val response = request.body?.string() ?: "{}"
                    if (request.isSuccessful && isResponseOK(response)) {
                        JSONObject(response).optJSONObject("appInfo")?.let {
                            versionNumber = it.optString("versionNumber", "")
                            // A missing releaseState defaults to 1, which the report below treats
                            // as false.
                            releaseState = it.optInt("releaseState", 1)
                        }
                    } else {
                        accessToken = null
                    }
                }
                // The flag is true only when releaseState is exactly 0. versionNumber stays null
                // when any step was skipped or failed, and it may be empty if appInfo lacks it.
                ZenvaNor.ReturnCallerSuccess(cbSn, releaseState == 0, versionNumber)
            },
            {
                // The second block passed to executeOnThreads reports false with no version.
                ZenvaNor.ReturnCallerSuccess(cbSn, false)
            }
        )
    }
}

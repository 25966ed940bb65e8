/*
 * Queries the store's developer API for the app's package and reports through ZenvaNor whether a
 * released version exists, with its versionName. executeOnThreads runs a block that builds
 * RequestData as a JSON string, hashes it into SIG, posts both and parses the result; its error
 * block reports false. The hash is taken over the exact RequestData string that is sent, so the
 * two must stay byte-identical.
 */
package com.calvoria.mslict.appstore

import android.util.Log

import com.calvoria.mslict.coroutines.executeOnThreads
import com.zenvanor.bridge.ZenvaNor
import com.zenvanor.modules.LBMHTTPNetwork

import org.json.JSONArray
import org.json.JSONObject

/**
 *  小米 应用商店
 */
object XIAOMIAppUpgradeHelper {
    private val TAG = XIAOMIAppUpgradeHelper::class.java.simpleName
    private const val userName = "YOUR_XIAOMI_USER_NAME"
    private const val appSecret = "YOUR_XIAOMI_APP_SECRET"
    private const val pkgName = "com.calvoria.mslict"

    fun checkAppUpgrade(cbSn: Int) {
        executeOnThreads(
            {
                val requestData = JSONObject().apply {
                    put("packageName", pkgName)
                    put("userName", userName)
                }.toString()
                // SIG lists a hash of each parameter: HMAC-SHA256 with the app secret.
                val sig = JSONObject().put("sig", JSONArray().put(JSONObject().apply {
                    put("name", "RequestData")
                    put("hash", OPPOAppUpgradeHelper.hmacSHA256(requestData, appSecret))
                }))
                // Both values are strings inside the outer object: RequestData and SIG are sent as
                // JSON text, not as nested objects.
                val params = JSONObject().apply {
                    put("RequestData", requestData)
                    put("SIG", sig.toString())
                }
                val request = LBMHTTPNetwork.getInstance().okhttpRequest(
                    storeUrl("https://api.developer.xiaomi.com/devupload/dev/query"),
                    params.toString()
                )
                // A missing body becomes "{}", whose absent result field defaults to 1, so no
                // version is read and false is reported.
                val response = request.body?.string() ?: "{}"
                var versionName: String? = null
                if (request.isSuccessful && JSONObject(response).optInt("result", 1) == 0) {
                    versionName = JSONObject(response).optJSONObject("packageInfo")?.optString("versionName", "")
                }
                // The store lists packageInfo only for a released version; an absent or empty
                // versionName reports no upgrade.
                ZenvaNor.ReturnCallerSuccess(cbSn, !versionName.isNullOrEmpty(), versionName)
            },
            {
                // Exceptions from the first block, including a failed hash or a reply that is not
                // JSON, end here and report false with no version.
                Log.d(TAG, "checkAppUpgrade: error ${it.message}")
                ZenvaNor.ReturnCallerSuccess(cbSn, false)
            }
        )
    }
}

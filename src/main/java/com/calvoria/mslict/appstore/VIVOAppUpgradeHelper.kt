/*
 * Asks the store's developer API whether the app's package has a released version and reports the
 * answer through ZenvaNor under the callback serial cbSn. executeOnThreads runs the first block,
 * which builds and signs a query, sends a GET and parses the reply; the second block reports false
 * when the first throws. The signature is computed over the same sorted parameter string that
 * later forms the query, so the map must not change between signing and sending.
 */
package com.calvoria.mslict.appstore

import android.util.Log

import com.calvoria.mslict.coroutines.executeOnThreads
import com.zenvanor.bridge.ZenvaNor
import com.zenvanor.modules.LBMHTTPNetwork

import java.util.HashMap

import org.json.JSONObject

/**
 *  vivo 应用商店
 */
object VIVOAppUpgradeHelper {
    private val TAG = VIVOAppUpgradeHelper::class.java.simpleName
    private const val accessKey = "YOUR_VIVO_ACCESS_KEY"
    private const val accessSecret = "YOUR_VIVO_ACCESS_SECRET"
    private const val pkgName = "com.calvoria.mslict"

    fun checkAppUpgrade(cbSn: Int) {
        executeOnThreads(
            {
                val paramsMap = HashMap<String, String>()
                paramsMap["method"] = "app.query.details"
                paramsMap["access_key"] = accessKey
                // Millisecond timestamp; it is part of the signed string, so every call carries a
                // different signature.
                paramsMap["timestamp"] = System.currentTimeMillis().toString()
                paramsMap["format"] = "json"
                paramsMap["v"] = "jssdk"
                paramsMap["sign_method"] = "hmac"
                paramsMap["target_app_key"] = "developer"
                paramsMap["packageName"] = pkgName
                // Signed as for the OPPO store: HMAC-SHA256 of the sorted key=value&... string.
                OPPOAppUpgradeHelper.hmacSHA256(getUrlParamsFromMap(paramsMap), accessSecret)?.let { paramsMap["sign"] = it }
                val request = LBMHTTPNetwork.getInstance().okhttpGET(
                    storeUrl("https://developer-api.vivo.com.cn/router/rest?${getUrlParamsFromMap(paramsMap)}")
                )
                // A missing body becomes "{}", which has no code field, so optInt falls back to 1
                // and no data is read.
                val response = request.body?.string() ?: "{}"
                var status: Int? = null
                var saleStatus: Int? = null
                var versionName: String? = null
                // When the request fails or code is not 0 all three values stay null; status == 3
                // is then false, and the caller gets false with a null version.
                if (request.isSuccessful && JSONObject(response).optInt("code", 1) == 0) {
                    JSONObject(response).optJSONObject("data")?.let {
                        status = it.optInt("status", 0)
                        saleStatus = it.optInt("saleStatus", 0)
                        versionName = it.optString("versionName", "")
                    }
                }
                // An upgrade is reported only when the version passed review (status 3) and is on
                // sale (saleStatus 1).
                ZenvaNor.ReturnCallerSuccess(cbSn, status == 3 && saleStatus == 1, versionName)
            },
            {
                // Any exception from the first block, such as a parse error on a body that is not
                // JSON, ends here and reports false with no version.
                Log.d(TAG, "checkAppUpgrade: error ${it.message}")
                ZenvaNor.ReturnCallerSuccess(cbSn, false)
            }
        )
    }
}

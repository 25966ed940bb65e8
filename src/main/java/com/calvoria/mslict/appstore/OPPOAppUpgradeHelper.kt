/*
 * Checks this app's state in the store in two HTTP steps inside executeOnThreads: obtain an access
 * token with the client id and secret, then fetch the app info with a signed query. The token is
 * cached in an object field across calls and cleared when the info call fails, so the next call
 * requests a new one. The query is signed by sorting its parameters and joining them as key=value
 * pairs. The result is then hashed with HMAC-SHA256 using the client secret and encoded as
 * lower-case hex.
 */
package com.calvoria.mslict.appstore

import android.util.Log

import com.calvoria.mslict.coroutines.executeOnThreads
import com.zenvanor.bridge.ZenvaNor
import com.zenvanor.modules.LBMHTTPNetwork

import java.nio.charset.Charset
import java.util.HashMap

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import org.json.JSONObject

/**
 *  OPPO 应用商店
 */
object OPPOAppUpgradeHelper {
    private val TAG = OPPOAppUpgradeHelper::class.java.simpleName
    private const val clientId = "YOUR_OPPO_CLIENT_ID"
    private const val clientSecret = "YOUR_OPPO_CLIENT_SECRET"
    private const val pkgName = "com.calvoria.mslict"

    private var accessToken: String? = null

    private fun isResponseOK(response: String) : Boolean {
        // A missing errno defaults to 1, so only an explicit 0 counts as success. Non-JSON text
        // throws.
        return JSONObject(response).optInt("errno", 1) == 0
    }

    fun checkAppUpgrade(cbSn: Int) {
        executeOnThreads(
            {
                if (accessToken == null) {
                    val request = LBMHTTPNetwork.getInstance().okhttpGET(
                        storeUrl("https://oop-openapi-cn.heytapmobi.com/developer/v1/token?client_id=${clientId}&client_secret=${clientSecret}")
                    )
                    val response = request.body?.string() ?: "{}"
                    if (request.isSuccessful && isResponseOK(response)) {
                        val accessToken =
                            JSONObject(response).optJSONObject("data")?.optString("access_token", "")
                        // A null or empty token is not stored, which skips the info request and
                        // reports false.
                        if (!accessToken.isNullOrEmpty()) {
                            this.accessToken = accessToken
                        }
                    }
                }
                var stateStr: String? = null
                var isFreeze: String? = null
                var auditStatus: String? = null
                var versionName: String? = null
                if (accessToken != null) {
                    val paramsMap = HashMap<String, String>()
                    paramsMap["access_token"] = accessToken!!
                    // The timestamp is in whole seconds, e.g. 1700000000123 ms gives "1700000000".
                    paramsMap["timestamp"] = (System.currentTimeMillis() / 1000).toString()
                    paramsMap["pkg_name"] = pkgName
                    // api_sign is added after signing, so it is not part of the signed string. If
                    // hmacSHA256 returns null, the parameter is left out of the query.
                    sign(clientSecret, paramsMap)?.let { paramsMap["api_sign"] = it }
                    val request = LBMHTTPNetwork.getInstance().okhttpGET(
                        storeUrl("https://oop-openapi-cn.heytapmobi.com/resource/v1/app/info?${getUrlParamsFromMap(paramsMap)}")
                    )
                    val response = request.body?.string() ?: "{}"
                    if (request.isSuccessful && isResponseOK(response)) {
                        JSONObject(response).optJSONObject("data")?.let {
                            stateStr = it.optString("state", "")
                            isFreeze = it.optString("is_freeze", "")
                            auditStatus = it.optString("audit_status", "")
                            versionName = it.optString("version_name", "")
                        }
                    } else {
                        accessToken = null
                    }
                }
                // The flag needs all three fields to equal these exact strings. versionName is
                // null when the token or info call failed.
                ZenvaNor.ReturnCallerSuccess(cbSn, stateStr == "1" && isFreeze == "0" && auditStatus == "111", versionName)
            },
            {
                Log.d(TAG, "checkAppUpgrade: error ${it.message}")
                ZenvaNor.ReturnCallerSuccess(cbSn, false)
            }
        )
    }

    private fun sign(secret: String, paramsMap: Map<String, Any>): String? {
        val keys = paramsMap.keys.toList().sorted()
        // Uses the same sorted joining as getUrlParamsFromMap, e.g. {timestamp=9, pkg_name=p}
        // gives "pkg_name=p&timestamp=9".
        val params = keys.mapNotNull { key -> paramsMap[key]?.let { "${key}=$it" } }.joinToString(separator = "&")
        return hmacSHA256(params, secret)
    }

    fun hmacSHA256(data: String, key: String): String? {
        // Key and data are both encoded as UTF-8. Any failure prints the stack trace and returns
        // null.
        try {
            val secretKeySpec = SecretKeySpec(key.toByteArray(Charset.forName("UTF-8")), "HmacSHA256")
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(secretKeySpec)
            val bytes = mac.doFinal(data.toByteArray(Charset.forName("UTF-8")))
            return byteArr2HexStr(bytes)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun byteArr2HexStr(arr: ByteArray): String {
        val iLen         = arr.size
        val sb = StringBuilder(iLen * 2)
        for (i in 0 until iLen) {
            var intTmp = arr[i].toInt() //把负数转换为正数
            // Adds 256 to negative bytes so the value lies in 0..255, e.g. byte -1 becomes 255 and
            // is written "ff".
            while (intTmp < 0) {
                intTmp += 256
            }
            //小于0F的数需要在前面补0
            if (intTmp < 16) {
                // E.g. 10 becomes "0a", so every byte yields exactly two characters and a 32-byte
                // HMAC gives 64.
                sb.append("0")
            }
            sb.append(Integer.toString(intTmp, 16))
        }
        return sb.toString()
    }
}

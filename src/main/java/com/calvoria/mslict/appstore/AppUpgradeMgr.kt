/*
 * Routes store-related requests by device brand. checkAppUpgrade passes the callback number cbSn
 * to a brand helper object that queries its store. gotoMarketAppDetail opens this app's page in
 * the brand's store app if that store is installed. Both read the brand from Build.BRAND in lower
 * case, and both report false through ZenvaNor.ReturnCallerSuccess for any brand outside the eight
 * constants. Top-level helpers build sorted query strings and let a system property redirect store
 * API hosts.
 */
package com.calvoria.mslict.appstore

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils

import com.calvoria.mslict.MslIctApplication
import com.calvoria.mslict.mslict
import com.zenvanor.bridge.ZenvaNor

object AppUpgradeMgr {
    private const val pkgName = "com.calvoria.mslict"
    private const val HUAWEI = "huawei"
    private const val HONOR = "honor"
    private const val XIAOMI = "xiaomi"
    private const val REDMI = "redmi"
    private const val OPPO = "oppo"
    private const val VIVO = "vivo"
    private const val IQOO = "iqoo"
    private const val ONEPLUS = "oneplus"
    /**
     * Built once. Every store intent views this details URI, and setPackage picks which store app
     * handles it.
     */
    private val marketUri = Uri.parse("market://details?id=$pkgName")

    fun checkAppUpgrade(cbSn: Int) {
        // The last four cases reuse the helpers of the first four, so eight brand values map onto
        // four helpers.
        when (getMobileBrand()) {
            HUAWEI -> {
                HUAWEIAppUpgradeHelper.checkAppUpgrade(cbSn)
            }
            XIAOMI -> {
                XIAOMIAppUpgradeHelper.checkAppUpgrade(cbSn)
            }
            OPPO -> {
                OPPOAppUpgradeHelper.checkAppUpgrade(cbSn)
            }
            VIVO -> {
                VIVOAppUpgradeHelper.checkAppUpgrade(cbSn)
            }
            HONOR -> {
                HUAWEIAppUpgradeHelper.checkAppUpgrade(cbSn)
            }
            REDMI -> {
                XIAOMIAppUpgradeHelper.checkAppUpgrade(cbSn)
            }
            IQOO -> {
                VIVOAppUpgradeHelper.checkAppUpgrade(cbSn)
            }
            ONEPLUS -> {
                OPPOAppUpgradeHelper.checkAppUpgrade(cbSn)
            }
            else -> {
                ZenvaNor.ReturnCallerSuccess(cbSn, false)
            }
        }
    }

    fun gotoMarketAppDetail(cbSn: Int) {
        // Mirrors the brand table in checkAppUpgrade, except that the fifth case opens its own
        // store package instead of sharing a branch.
        when (getMobileBrand()) {
            HUAWEI -> {
                gotoHUAWEIMarket(cbSn)
            }
            XIAOMI -> {
                gotoXIAOMIMarket(cbSn)
            }
            OPPO -> {
                gotoOPPOMarket(cbSn)
            }
            VIVO -> {
                gotoVIVOMarket(cbSn)
            }
            HONOR -> {
                gotoHonorMarket(cbSn)
            }
            REDMI -> {
                gotoXIAOMIMarket(cbSn)
            }
            IQOO -> {
                gotoVIVOMarket(cbSn)
            }
            ONEPLUS -> {
                gotoOPPOMarket(cbSn)
            }
            else -> {
                ZenvaNor.ReturnCallerSuccess(cbSn, false)
            }
        }
    }

    private fun gotoHUAWEIMarket(cbSn: Int) {
        gotoFactoryMarket(cbSn, "com.huawei.appmarket")
    }

    private fun gotoHonorMarket(cbSn: Int) {
        gotoFactoryMarket(cbSn, "com.hihonor.appmarket")
    }

    private fun gotoOPPOMarket(cbSn: Int) {
        gotoFactoryMarket(cbSn, "com.heytap.market")
    }

    private fun gotoVIVOMarket(cbSn: Int) {
        gotoFactoryMarket(cbSn, "com.bbk.appstore")
    }

    private fun gotoXIAOMIMarket(cbSn: Int) {
        gotoFactoryMarket(cbSn, "com.xiaomi.market")
    }

    /**
     * Tries the first store package, then the optional second. It reports true once an intent is
     * started and false when neither package is installed. Every shown caller passes only the
     * first name, so the second branch is not reached from here.
     */
    private fun gotoFactoryMarket(cbSn: Int, marketPkgName1: String, marketPkgName2: String? = null) {
        if (isThirdAPPInstalled(marketPkgName1)) {
            gotoMarketAppDetail(marketPkgName1)
            ZenvaNor.ReturnCallerSuccess(cbSn, true)
        } else if (marketPkgName2 != null && isThirdAPPInstalled(marketPkgName2)) {
            gotoMarketAppDetail(marketPkgName2)
            ZenvaNor.ReturnCallerSuccess(cbSn, true)
        } else {
            ZenvaNor.ReturnCallerSuccess(cbSn, false)
        }
    }

    private fun gotoMarketAppDetail(marketPkgName: String) {
        val goToMarket = Intent(Intent.ACTION_VIEW, marketUri).apply {
            setPackage(marketPkgName)
            // Android requires NEW_TASK when startActivity is called from a context that is not an
            // Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        mslict.getMslIctInstance().startActivity(goToMarket)
    }

    private fun isThirdAPPInstalled(pkg: String): Boolean {
        // getPackageInfo throws when the package is absent, and any exception here is treated as
        // not installed.
        val pkgInfo = try {
            MslIctApplication.getApplication().packageManager.getPackageInfo(pkg, 0)
        } catch (_: Exception) {
            null
        }
        return pkgInfo != null
    }

    fun getMobileBrand() : String {
        // Lower-cased so that a brand reported in mixed case still matches the lower-case
        // constants.
        return Build.BRAND.lowercase()
    }

    fun getMobileSupportedArms() : String {
        // Joins the device ABIs with commas, e.g. arm64-v8a and armeabi-v7a give
        // "arm64-v8a,armeabi-v7a".
        return TextUtils.join(",", Build.SUPPORTED_ABIS)
    }
}

fun getUrlParamsFromMap(paramsMap: Map<String, String>) : String {
    // Sorting the keys makes the output independent of map order, e.g. {b=2, a=1} gives "a=1&b=2".
    // Values are appended as they are.
    val keys = paramsMap.keys.toList().sorted()
    return keys.mapNotNull { key -> paramsMap[key]?.let { "$key=$it" } }.joinToString(separator = "&")
}

/**
 * A store API's URL; the setting "mslict.storeApi" (scheme://host:port), when set, takes the place
 * of the store's own host.
 */
fun storeUrl(url: String) : String {
    // When the property is unset, the URL is returned unchanged.
    val api = System.getProperty("mslict.storeApi") ?: return url
    return url.replaceFirst(Regex("^https?://[^/]+"), api)
}

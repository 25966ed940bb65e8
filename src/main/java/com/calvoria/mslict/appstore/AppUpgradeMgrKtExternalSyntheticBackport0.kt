/*
 * Declares an empty internal class in this package, with no members or behavior.
 */
package com.calvoria.mslict.appstore

internal class AppUpgradeMgrKtExternalSyntheticBackport0

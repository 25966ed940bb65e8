/*
 * Declares a singleton object with no members, state or behavior.
 */
package com.zenvanor.modules.flutter.dummy

object EventChannelMgr

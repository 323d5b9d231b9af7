/*
 * Shared constants, including the local broadcast action and the start, update and stop keys
 * TimerService sends.
 */
package com.melveno

import java.util.ArrayList

object Keys {

    var isInterstitialShowing = false
    val DEVELOMENT_MODE = false

    var arrAmounts = ArrayList<String>()

    val LOCAL_BROADCAST_INTENT = "com.quest.LOCAL_BROADCAST"

    val TIMER_START = "timer_start"
    val TIMER_UPDATE = "timer_update"
    val TIMER_STOP = "timer_stop"
}

/*
 * Mutable holder of four string fields (level, active, inactive and payout), each starting empty.
 */
package com.melveno.Model

class MyNetworkModel {
    var level = ""
    var active = ""
    var inactive = ""
    var payout = ""
}

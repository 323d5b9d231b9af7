/*
 * A balance entry; the first three fields start null, the rest empty.
 */
package com.melveno.Model

class Model_MyBalance {
    var My_BalanceHeadline: String? = null
    var My_BalanceBottomline: String? = null
    var My_BalanceAmount: String? = null
    var balanceDate: String = ""
    var type: String = ""
    var status: String = ""
}

/*
 * Mutable record of nullable string fields, with numeric amounts held as text rather than numbers.
 */
package com.melveno.Model

class UserModel {
    var id: String? = ""
    var name: String? = ""
    var gender: String? = ""
    var dob: String? = ""
    var referral: String? = ""
    var mobile: String? = ""
    var email: String? = ""
    var image: String? = ""
    /**
     * The three amount fields start as "0" rather than empty.
     */
    var balance: String? = "0"
    var expectedBal: String? = "0"
    var withdralAmount: String? = "0"
}

// Stand-in for com.facebook.accountkit.PhoneNumber (Account Kit SDK): a country calling code and
// a national number. toString gives the full number with a leading "+", e.g.
// PhoneNumber("+91", "9876543210") -> "+919876543210".
package com.facebook.accountkit

class PhoneNumber(countryCode: String, val phoneNumber: String) {

    /** The calling code without its "+" ("91"). */
    val countryCode: String = countryCode.removePrefix("+")

    override fun toString(): String = "+$countryCode$phoneNumber"
}

// The app's input checks, used by sign-up, login's forgot-password dialog, edit profile and bank
// details.
package com.melveno.Others

import android.util.Patterns

object MyValidation {

    // Letters and spaces only, with at least one letter, e.g. "Ravi Kumar".
    fun checkName(name: String): Boolean {
        // trim only guards the emptiness check; the regex sees the raw name, so "   " fails and "
        // Ravi" passes.
        return name.trim().isNotEmpty() && name.matches(Regex("[A-Za-z ]+"))
    }

    fun checkEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()
    }

    // Exactly 10 digits. The app adds the +91 country code itself.
    fun checkMobile(mobile: String): Boolean {
        // matches needs the whole string, so "+919876543210" and nine digits both fail.
        return mobile.matches(Regex("[0-9]{10}"))
    }

    // Longer than 6 characters, as the sign-up error message says.
    fun checkPassword(password: String): Boolean {
        // Counts every character: "1234567" passes, "123456" fails.
        return password.length > 6
    }

    // 9 to 18 digits.
    fun bankAccNo(accNo: String): Boolean {
        // Spaces or dashes inside the number fail the whole-string match.
        return accNo.matches(Regex("[0-9]{9,18}"))
    }

    // Four letters, then 0, then six letters or digits, e.g. "SBIN0001234".
    fun ifscNumber(ifsc: String): Boolean {
        return ifsc.matches(Regex("[A-Za-z]{4}0[A-Za-z0-9]{6}"))
    }
}

// Stand-in for com.facebook.accountkit.ui.AccountKitActivity (Account Kit SDK), whose phone
// verification (SMS code) cannot happen here. Started for result with an AccountKitConfiguration
// under ACCOUNT_KIT_ACTIVITY_CONFIGURATION, it verifies the initial phone number it was given
// (a country code and a national number of digits), keeps it as AccountKit.verifiedPhoneNumber
// and finishes with RESULT_OK and an AccountKitLoginResult under AccountKitLoginResult.RESULT_KEY:
// an access token for that number, or an error when there is no such number. It shows no screen.
// Register it in the manifest.
package com.facebook.accountkit.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.facebook.accountkit.AccessToken
import com.facebook.accountkit.AccountKit
import com.facebook.accountkit.AccountKitError
import com.facebook.accountkit.AccountKitLoginResult

/**
 * ResponseType offers only TOKEN, where the SDK also has CODE. A number passes only when the
 * country code and the national number are nonempty and all ASCII digits, e.g. "+91", kept as
 * "91", and "9876543210".
 */
class AccountKitActivity : Activity() {

    enum class ResponseType {
        TOKEN
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val configuration = intent.getParcelableExtra<AccountKitConfiguration>(ACCOUNT_KIT_ACTIVITY_CONFIGURATION)
        val phoneNumber = configuration?.initialPhoneNumber
        val result = if (phoneNumber != null && isDigits(phoneNumber.countryCode) && isDigits(phoneNumber.phoneNumber)) {
            AccountKit.verifiedPhoneNumber = phoneNumber
            AccountKitLoginResult(AccessToken(AccountKit.accountIdOf(phoneNumber)), null, false)
        } else {
            AccountKitLoginResult(null, AccountKitError(AccountKitError.Type.NO_PHONE_NUMBER), false)
        }
        setResult(RESULT_OK, Intent().putExtra(AccountKitLoginResult.RESULT_KEY, result))
        finish()
    }

    private fun isDigits(text: String): Boolean = text.isNotEmpty() && text.all { it in '0'..'9' }

    companion object {
        const val ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration"
    }
}

// Stand-in for com.facebook.accountkit.AccountKit (Account Kit SDK), whose verification service
// cannot be reached here. It keeps the phone number the stand-in AccountKitActivity verified
// last (for the life of the process) and hands back its Account; without one, onError.
package com.facebook.accountkit

import android.os.Handler
import android.os.Looper

/**
 * Account ids here are the number's digits, e.g. "+919876543210" gives "919876543210", unlike the
 * SDK, whose ids come from its server.
 */
object AccountKit {

    /** Set by AccountKitActivity when it verifies a number; a test may set or clear it. */
    @Volatile
    var verifiedPhoneNumber: PhoneNumber? = null

    /** The account id of a verified number: its digits. */
    internal fun accountIdOf(phoneNumber: PhoneNumber): String = phoneNumber.toString().filter { it.isDigit() }

    /** The answer is posted on the main thread, as a request's answer would arrive. */
    fun getCurrentAccount(callback: AccountKitCallback<Account>) {
        val phoneNumber = verifiedPhoneNumber
        Handler(Looper.getMainLooper()).post {
            if (phoneNumber != null) {
                callback.onSuccess(Account(accountIdOf(phoneNumber), phoneNumber))
            } else {
                callback.onError(AccountKitError(AccountKitError.Type.NOT_VERIFIED))
            }
        }
    }
}

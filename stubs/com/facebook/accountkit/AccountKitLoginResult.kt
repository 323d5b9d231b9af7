// Stand-in for com.facebook.accountkit.AccountKitLoginResult (Account Kit SDK): what the
// stand-in AccountKitActivity returns in its result intent under RESULT_KEY. It is Parcelable so
// it can travel as an intent extra. The stand-in answers token requests only, so a success holds
// an access token and never an authorization code.
package com.facebook.accountkit

import android.os.Parcel
import android.os.Parcelable

class AccountKitLoginResult(
    private val token: AccessToken?,
    private val loginError: AccountKitError?,
    private val cancelled: Boolean
) : Parcelable {

    fun getAccessToken(): AccessToken? = token

    fun getAuthorizationCode(): String? = null

    fun getError(): AccountKitError? = loginError

    fun wasCancelled(): Boolean = cancelled

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(token?.accountId)
        dest.writeString(loginError?.errorType?.name)
        dest.writeInt(if (cancelled) 1 else 0)
    }

    companion object {
        const val RESULT_KEY = "account_kit_log_in_result"

        @JvmField
        val CREATOR = object : Parcelable.Creator<AccountKitLoginResult> {
            override fun createFromParcel(source: Parcel): AccountKitLoginResult {
                val accountId = source.readString()
                val errorType = source.readString()
                val cancelled = source.readInt() == 1
                return AccountKitLoginResult(
                    accountId?.let { AccessToken(it) },
                    errorType?.let { AccountKitError(AccountKitError.Type.valueOf(it)) },
                    cancelled
                )
            }

            override fun newArray(size: Int): Array<AccountKitLoginResult?> = arrayOfNulls(size)
        }
    }
}

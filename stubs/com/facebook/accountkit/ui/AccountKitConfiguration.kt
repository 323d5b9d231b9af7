// Stand-in for com.facebook.accountkit.ui.AccountKitConfiguration (Account Kit SDK): what
// AccountKitActivity is asked to verify. It is Parcelable so it can travel as an intent extra.
// The stand-in verifies the initial phone number without a screen or an SMS, so the default
// country code, the look and the SMS choice are taken but not kept.
package com.facebook.accountkit.ui

import android.os.Parcel
import android.os.Parcelable
import com.facebook.accountkit.PhoneNumber

/**
 * The builder's login type and response type are dropped too, where the SDK's configuration keeps
 * them. A parcel round trip keeps only the initial number, and one missing either part comes back
 * as null.
 */
class AccountKitConfiguration private constructor(val initialPhoneNumber: PhoneNumber?) : Parcelable {

    class AccountKitConfigurationBuilder(
        loginType: LoginType,
        responseType: AccountKitActivity.ResponseType
    ) {
        private var initialPhoneNumber: PhoneNumber? = null

        fun setDefaultCountryCode(defaultCountryCode: String?): AccountKitConfigurationBuilder = this

        fun setUIManager(uiManager: SkinManager?): AccountKitConfigurationBuilder = this

        fun setInitialPhoneNumber(phoneNumber: PhoneNumber?): AccountKitConfigurationBuilder {
            initialPhoneNumber = phoneNumber
            return this
        }

        fun setReceiveSMS(receiveSMS: Boolean): AccountKitConfigurationBuilder = this

        fun build(): AccountKitConfiguration = AccountKitConfiguration(initialPhoneNumber)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(initialPhoneNumber?.countryCode)
        dest.writeString(initialPhoneNumber?.phoneNumber)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AccountKitConfiguration> {
            override fun createFromParcel(source: Parcel): AccountKitConfiguration {
                val countryCode = source.readString()
                val number = source.readString()
                val phoneNumber = if (countryCode != null && number != null) PhoneNumber(countryCode, number) else null
                return AccountKitConfiguration(phoneNumber)
            }

            override fun newArray(size: Int): Array<AccountKitConfiguration?> = arrayOfNulls(size)
        }
    }
}

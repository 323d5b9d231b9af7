// Stand-in for com.facebook.accountkit.AccountKitError (Account Kit SDK): why the stand-in could
// not verify a phone number or hand back an account.
package com.facebook.accountkit

class AccountKitError(val errorType: Type) {

    enum class Type(val message: String) {
        NO_PHONE_NUMBER("No valid phone number to verify"),
        NOT_VERIFIED("No phone number has been verified")
    }
}

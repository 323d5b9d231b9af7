// Stand-in for com.facebook.accountkit.ui.LoginType (Account Kit SDK): how the user logs in.
package com.facebook.accountkit.ui

/**
 * Only PHONE, where the SDK also has EMAIL.
 */
enum class LoginType {
    PHONE
}

// Stand-in for com.facebook.accountkit.AccessToken (Account Kit SDK): what a successful phone
// login returns; it names the account.
package com.facebook.accountkit

/**
 * Holds only the account id, while the SDK's AccessToken also carries the token string itself.
 */
class AccessToken(val accountId: String)

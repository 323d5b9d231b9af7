// Stand-in for com.facebook.accountkit.Account (Account Kit SDK): the account of a verified phone
// number, as AccountKit.getCurrentAccount hands it back.
package com.facebook.accountkit

class Account(val id: String, val phoneNumber: PhoneNumber)

// Stand-in for com.facebook.accountkit.AccountKitCallback (Account Kit SDK): the answer of an
// Account Kit request.
package com.facebook.accountkit

interface AccountKitCallback<T> {
    fun onSuccess(result: T?)

    fun onError(error: AccountKitError?)
}

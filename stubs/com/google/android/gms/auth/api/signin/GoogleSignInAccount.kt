// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Google Sign-In): the
// signed-in Google account. A test builds one and hands it to GoogleSignIn.testAccount.
package com.google.android.gms.auth.api.signin

/**
 * Unlike the real account, this holds only a name and an email.
 */
class GoogleSignInAccount(val displayName: String?, val email: String?)

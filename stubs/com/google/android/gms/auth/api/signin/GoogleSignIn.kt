// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Google Sign-In), whose
// service cannot be reached here. It signs in the account a test hands it in testAccount:
// getSignedInAccountFromIntent returns a finished Task (play-services-tasks) holding that
// account; with no test account, or no result data (the sign-in screen was left), the Task fails
// with ApiException status 12501 (sign-in cancelled). Nothing is made up.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Unlike Google Sign-In, getClient ignores its options, and the result reads nothing from the
 * Intent: it depends only on whether the Intent is null and on testAccount.
 */
object GoogleSignIn {

    /** The sign-in status code of a cancelled sign-in. */
    const val SIGN_IN_CANCELLED = 12501

    /** The account the next sign-in returns; set by a test. */
    @Volatile
    var testAccount: GoogleSignInAccount? = null

    fun getClient(activity: Activity, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient()

    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val account = testAccount
        return if (data != null && account != null) {
            Tasks.forResult(account)
        } else {
            Tasks.forException(ApiException(Status(SIGN_IN_CANCELLED)))
        }
    }
}

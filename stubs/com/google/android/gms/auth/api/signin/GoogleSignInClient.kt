// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (Google Sign-In), whose
// service cannot be reached here. signInIntent is what the app starts for result; the result
// data goes to GoogleSignIn.getSignedInAccountFromIntent. Revoking access has nothing to revoke.
package com.google.android.gms.auth.api.signin

import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * revokeAccess succeeds at once without reaching any service, unlike the real client.
 */
class GoogleSignInClient internal constructor() {

    val signInIntent: Intent
        get() = Intent(SIGN_IN_ACTION)

    fun revokeAccess(): Task<Void?> = Tasks.forResult(null)

    companion object {
        const val SIGN_IN_ACTION = "com.google.android.gms.auth.api.signin.SIGN_IN"
    }
}

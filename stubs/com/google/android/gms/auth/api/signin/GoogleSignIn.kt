// Stand-in for Google Sign-In (play-services-auth): no Play services, no network.
//
// How a result Intent carries an account (for tests and runs): plain string extras
//   "email"        the account's e-mail (required: without it the result is a failure)
//   "displayName"  optional
//   "id"           optional, defaults to the e-mail
//   "idToken"      optional, defaults to "<e-mail>|<displayName>", or the e-mail without a name (the
//                  Firebase Auth stand-in reads the id token as the account's e-mail and name)
// getSignedInAccountFromIntent(data) gives a Task holding that account, or, when data is null or
// has no "email", a Task failed with ApiException(Status(12501)) (sign-in cancelled).
// signInIntent is a plain Intent with action ACTION_SIGN_IN aimed at this app's package; nothing
// answers it, so the test or the run delivers the result (e.g. Robolectric's
// shadowOf(activity).receiveResult(signInIntent, RESULT_OK, Intent().putExtra("email", ...))).
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInAccount(val email: String, val displayName: String?, val id: String?, val idToken: String?)

class GoogleSignInOptions private constructor() {
    class Builder(options: GoogleSignInOptions) {
        fun requestIdToken(serverClientId: String) = this
        fun requestEmail() = this
        fun build() = GoogleSignInOptions()
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}

class GoogleSignInClient internal constructor(private val activity: Activity) {
    val signInIntent: Intent
        get() = Intent(GoogleSignIn.ACTION_SIGN_IN).setPackage(activity.packageName)
}

object GoogleSignIn {
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
    private const val SIGN_IN_CANCELLED = 12501

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient(activity)

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val email = data?.getStringExtra("email")
            ?: return Tasks.forException(ApiException(Status(SIGN_IN_CANCELLED)))
        return Tasks.forResult(GoogleSignInAccount(email, data.getStringExtra("displayName"),
            data.getStringExtra("id") ?: email, data.getStringExtra("idToken")
                ?: data.getStringExtra("displayName")?.let { "$email|$it" } ?: email))
    }
}

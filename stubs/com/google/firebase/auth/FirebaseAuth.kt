/*
 * Stand-in for Firebase Authentication, for this app: accounts kept in memory for the life of the
 * process, shared by every FirebaseAuth.getInstance() caller. Only the members the app calls are here.
 * - createUserWithEmailAndPassword makes an account and signs it in; it fails if the e-mail is taken.
 *   signInWithEmailAndPassword fails on an unknown e-mail or a wrong password. E-mails match without
 *   regard to case. Failures complete the Task with an Exception whose message says why.
 * - Google: signInWithCredential(GoogleAuthProvider.getCredential(idToken, null)) signs in the account
 *   of the token's e-mail, creating it if new. An id token is "<e-mail>" or "<e-mail>|<display name>";
 *   without a name the display name is the part of the e-mail before '@'. A token without '@' fails.
 *   E-mail accounts have no display name; a Google sign-in to the same e-mail uses the same account.
 * - The signed-in user changes at once; the Task completes on the main looper. sendEmailVerification()
 *   sends nothing and succeeds.
 * - FirebaseAuth.resetForTests() forgets every account and signs out (Robolectric reuses the JVM).
 */
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.Mapper

class FirebaseAuth private constructor() {
    private class Account(val user: FirebaseUser, val password: String?)

    private val accounts = HashMap<String, Account>()

    var currentUser: FirebaseUser? = null
        private set
    val uid: String? get() = currentUser?.uid

    fun createUserWithEmailAndPassword(email: String, password: String) = signIn {
        val key = email.trim().lowercase()
        if (accounts.containsKey(key)) throw Exception("The email address is already in use by another account.")
        Account(FirebaseUser(newUid(), email.trim(), null), password).also { accounts[key] = it }
    }

    fun signInWithEmailAndPassword(email: String, password: String) = signIn {
        val account = accounts[email.trim().lowercase()]
            ?: throw Exception("There is no user record corresponding to this identifier.")
        if (account.password != password) throw Exception("The password is invalid or the user does not have a password.")
        account
    }

    fun signInWithCredential(credential: AuthCredential) = signIn {
        val token = credential.idToken ?: ""
        val email = token.substringBefore('|').trim()
        if (!email.contains('@')) throw Exception("The supplied auth credential is malformed.")
        val name = token.substringAfter('|', "").trim().ifEmpty { email.substringBefore('@') }
        accounts.getOrPut(email.lowercase()) { Account(FirebaseUser(newUid(), email, null), null) }
            .also { it.user.displayName = name }
    }

    fun signOut() {
        currentUser = null
    }

    private fun signIn(find: () -> Account): Task<AuthResult> = synchronized(this) {
        try {
            currentUser = find().user
            Mapper.task(AuthResult())
        } catch (e: Exception) {
            Mapper.task(null, e)
        }
    }

    private fun newUid() = (1..28).map { (('a'..'z') + ('A'..'Z') + ('0'..'9')).random() }.joinToString("")

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance

        /** For tests only: forgets every account and signs out. */
        @JvmStatic
        fun resetForTests() = synchronized(instance) {
            instance.accounts.clear()
            instance.currentUser = null
        }
    }
}

class FirebaseUser internal constructor(val uid: String, val email: String?, displayName: String?) {
    var displayName: String? = displayName
        internal set

    fun sendEmailVerification(): Task<Void> = Mapper.task(null)
}

/** What a sign-in Task gives; the app reads only the Task's success or exception. */
class AuthResult internal constructor()

class AuthCredential internal constructor(internal val idToken: String?)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?) = AuthCredential(idToken)
}

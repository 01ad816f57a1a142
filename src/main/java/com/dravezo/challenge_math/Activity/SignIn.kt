/*
 * Signs a user in with either an email and password or a Google account, both through Firebase
 * Authentication. The email path checks the two input fields and shows a wait dialog. It then
 * signs in, reads the user's document from the Firestore "users" collection keyed by the signed-in
 * uid, copies its name, image and userName into the "challenge_app" preferences, and closes the
 * screen. The Google path opens the Google sign-in screen, receives its result in onActivityResult
 * and exchanges the account's ID token for a Firebase credential. googleSignInClient must be built
 * in onCreate before either Google method runs.
 */
package com.dravezo.challenge_math.Activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dravezo.anasmugally.MyAds
import com.dravezo.challenge_math.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore

class SignIn : AppCompatActivity() {

    /**
     * Opened on first use, which happens only when successfulSignIn stores the profile.
     */
    private val sharedPreferences by lazy {
        getSharedPreferences("challenge_app",Context.MODE_PRIVATE)}
    private lateinit var googleSignInClient: GoogleSignInClient
    /**
     * Passed to startActivityForResult in signIn and compared in onActivityResult to pick out the
     * Google sign-in result.
     */
    private val RC_SIGN_IN = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyAds.getAds(this)
        setContentView(R.layout.activity_sign_in)

        // Finishing here means pressing back on the account creation screen does not return to
        // sign-in.
        findViewById<TextView>(R.id.text_create_new_account).setOnClickListener {
            startActivity(Intent(this, CreateNewAccount::class.java))
            finish()
        }

        // Nothing is sent to Firebase until both fields pass the checks below.
        findViewById<Button>(R.id.btn_sign_in).setOnClickListener {
            val userEmailTIET = findViewById<TextInputEditText>(R.id.input_text_user_email_sign_in)
            val userEmail = userEmailTIET.text.toString()
            val userPassTIET = findViewById<TextInputEditText>(R.id.input_text_user_pass_sign_in)
            val userPass = userPassTIET.text.toString()

            // The checks run in order and stop at the first failure, so only one field shows an
            // error at a time; for example "a@b" fails the length check because it has 3
            // characters, while "ab@c" passes it.
            if (userEmail.isEmpty()) {
                setError(
                    findViewById<TextInputEditText>(R.id.input_text_user_email_sign_in),
                    "الرجاء قم باداخال الايميل الخاص بك"
                )

            } else if (userEmail.length < 4 || !userEmail.contains("@")) {
                setError(
                    findViewById<TextInputEditText>(R.id.input_text_user_email_sign_in),
                    "الايميل غير صحيح"
                )
            } else if (userPass.isEmpty()) {
                setError(
                    findViewById<TextInputEditText>(R.id.input_text_user_pass_sign_in),
                    "الرجاء قم باداخال كلمة السر"
                )
            } else if (userPass.length < 4) {
                setError(
                    findViewById<TextInputEditText>(R.id.input_text_user_pass_sign_in),
                    "كلمة السر قصيرة للغاية"
                )
            } else {
                // The dialog is dismissed on each outcome: a failed sign-in, a failed profile
                // read, or after the profile is stored.
                val waitDialog = SplashScreen.getWaitDialog(this@SignIn)
                waitDialog.show()

                fireAuth.signInWithEmailAndPassword(userEmail, userPass)
                    .addOnSuccessListener {
                        // The uid of the account that just signed in names the profile document;
                        // if this read fails, the error text is shown but the Firebase sign-in is
                        // not undone.
                        firestore.collection("users")
                            .document(fireAuth.uid!!)
                            .get()
                            .addOnCompleteListener { task ->
                                if (task.isSuccessful) {
                                    val snapshot = task.result
                                    successfulSignIn(snapshot, waitDialog)

                                } else {
                                    showToast(task.exception.toString())
                                    waitDialog.dismiss()
                                }
                            }
                    }
                    .addOnFailureListener {
                        showToast(it.toString())
                        waitDialog.dismiss()
                    }


            }

        }

            // Requesting the ID token with the web client id is what gives account.idToken a value
            // for onActivityResult to pass to Firebase; the client is assigned before the button
            // that uses it gets a listener.
            googleSignInClient = GoogleSignIn.getClient(this,
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build())

            findViewById<Button>(R.id.btn_sign_in_with_google).setOnClickListener{
                signIn()
            }
        }

        private fun signIn() {
            val signInIntent = googleSignInClient.signInIntent
            startActivityForResult(signInIntent, RC_SIGN_IN)
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == RC_SIGN_IN) {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                // getResult throws ApiException when Google sign-in does not complete; the catch
                // only logs it, so no further step runs.
                try {
                    val account = task.getResult(ApiException::class.java)!!
                    Toast.makeText(
                        this,
                        "firebaseAuthWithGoogle:" + account.id,
                        Toast.LENGTH_LONG
                    ).show()
                    firebaseAuthWithGoogle(account.idToken!!)
                } catch (e: ApiException) {

                    Log.w("2- ", "Google sign in failed", e)

                }
            }
        }

        private fun firebaseAuthWithGoogle(idToken: String) {
            // Only the Google ID token is used; the access token argument is null.
            val credential = GoogleAuthProvider.getCredential(idToken, null)
            // Because the listener is tied to this activity, it is removed if the activity stops
            // before the task completes.
            fireAuth.signInWithCredential(credential)
                .addOnCompleteListener(this) { task ->
                    if (task.isSuccessful) {
                        // Sign in success
                        Toast.makeText(
                            applicationContext,
                            "3- signInWithCredential:success",
                            Toast.LENGTH_LONG
                        ).show()
                        fireAuth.currentUser
                    } else {
                        // If sign in fails, display a message to the user.
                        Log.w("4- ", "signInWithCredential:failure", task.exception)
                        Toast.makeText(this, "Authentication Failed.", Toast.LENGTH_SHORT).show()

                    }
                }
        }


        /**
         * Returns a new editor on each call; its changes take effect only when commit or apply is
         * called on it.
         */
        private fun getSharedPreferencesEditor(): SharedPreferences.Editor {
            return sharedPreferences.edit()
        }

        /**
         * commit() writes synchronously, so the values are stored before finish() closes this
         * screen. A missing field is stored as the string "null", because toString() on a null
         * value returns that text.
         */
        private fun successfulSignIn(user: DocumentSnapshot, waitDialog: Dialog) {
            // The Firestore field "image" is stored under the key "userImage", while "name" and
            // "userName" keep their own names.
            getSharedPreferencesEditor().putString("name", user["name"].toString())
                .putString("userImage", user["image"].toString())
                .putString("userName", user["userName"].toString())
                .commit()
            waitDialog.dismiss()
            finish()

        }

        private fun setError(tiet: TextInputEditText, error: String) {
            // Focusing the invalid field brings its error text into view.
            tiet.requestFocus()
            tiet.error = error
        }

        private fun showToast(message: String) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        }


        /**
         * Shared by both sign-in flows and created on first access from their listeners, which run
         * after onCreate.
         */
        private val fireAuth: FirebaseAuth by lazy {
            FirebaseAuth.getInstance()
        }

        private val firestore: FirebaseFirestore by lazy {
            FirebaseFirestore.getInstance()
        }
    }

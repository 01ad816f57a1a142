/*
 * Signs a user into Firebase with a Google account and saves their profile both to the Firestore
 * "users" collection and to local shared preferences. signIn launches the Google account picker
 * through the hosting activity. The activity must then pass the returned ID token to
 * firebaseAuthWithGoogle. That method fetches the messaging token, exchanges the Google token for
 * a Firebase credential and derives a user name. putMeInUsers then writes the profile document
 * and, only if that write succeeds, putMeLocale stores the same fields locally. Results reach the
 * activity through its OnCompleteSignIn callbacks.
 */
package com.dravezo.challenge_math.MyClasses

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatActivity
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.MyInterface.OnCompleteSignIn
import com.dravezo.challenge_math.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging

class SignInWithGoogle (activity: AppCompatActivity, image: Int,name:String,country: String){
    lateinit private var firestore: FirebaseFirestore
    private lateinit var googleSignInClient: GoogleSignInClient
    private val fireAuth : FirebaseAuth by lazy { FirebaseAuth.getInstance() }
    private var currentUser : FirebaseUser?=null
    private var activity:AppCompatActivity = activity
    private var image:Int = -1
    private var country:String = ""
    private lateinit var name:String
    private lateinit var userName:String
    private lateinit var onCompleteSignIn:OnCompleteSignIn
    private val sharedPreferencesEditor: SharedPreferences.Editor
        get() = sharedPreferences.edit()
    private val sharedPreferences: SharedPreferences by lazy { activity.getSharedPreferences("challenge_app", Context.MODE_PRIVATE) }
    private var token = ""
    init {
        // The hosting activity must implement OnCompleteSignIn, or this cast throws
        // ClassCastException during construction.
        onCompleteSignIn = activity as OnCompleteSignIn
        this.image = image
        this.country = country
        this.name = name
    }
    fun signIn() {

        // firestore is lateinit and set only here, so signIn must run before putMeInUsers, or that
        // method throws UninitializedPropertyAccessException.
        firestore = FirebaseFirestore.getInstance()
        googleSignInClient = GoogleSignIn.getClient(
            activity, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.default_web_client_id))
                .requestEmail()
                .build()
        )
        val signInIntent = googleSignInClient.signInIntent
        // The result comes back in the activity's onActivityResult under RC_SIGN_IN, where the ID
        // token has to be taken out and passed to firebaseAuthWithGoogle.
        activity.startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    /*===========أكمال التسجيل==========*/
    fun firebaseAuthWithGoogle(idToken: String) {
        val credential = GoogleAuthProvider.getCredential(idToken, null)

        // The messaging token is fetched before any Firebase auth call, so that it can be stored
        // with the profile; if it fails, sign-in stops here.
        FirebaseMessaging.getInstance().token.addOnCompleteListener{task ->
            if(task.exception!= null){
                onCompleteSignIn.onCancel(activity.getString(R.string.error_try))
                return@addOnCompleteListener
            }else{
                token = task.result!!

                fireAuth.signInWithCredential(credential)
                    .addOnCompleteListener {  signInTask->

                        if (signInTask.isSuccessful) {
                            currentUser =fireAuth.currentUser
                            // The Google display name replaces the name given to the constructor.
                            name = currentUser!!.displayName!!
                            userName = currentUser!!.email!!.split("@")[0]
                            val list= arrayOf(".", "@", "-")
                            for (s in list){
                                userName = userName.replace(s, "_")
                            }
                            putMeInUsers()
                        } else {
                            onCompleteSignIn.onCancel("فشل الرجاء المحاولة مرة اخرى "+signInTask.exception)
                        }
                    }
            }
        }

    }


    private fun putMeInUsers() {
        val map = HashMap<String, Any>()
        currentUser = fireAuth.currentUser!!

        map["name"] = name
        map["image"] = image.toString()
        map["userName"] = userName

        map["uid"] = currentUser!!.uid
        map["token"] = token
        map["countryPath"]= country
        map[SplashScreen.KEY_TIMESTAMP_FIREBASE] = FieldValue.serverTimestamp()
        // set replaces any existing document for this uid, so a returning user's stored fields are
        // overwritten. Firestore fills in the server timestamp when it writes.
        firestore.collection("users").document(fireAuth.uid.toString()).set(map)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    putMeLocale()
                    onCompleteSignIn.onSuccessful()
                } else {
                    // If the write fails, the Firebase session is ended, so no user stays signed
                    // in without a users document.
                    FirebaseAuth.getInstance().signOut()
                    currentUser = null
                    onCompleteSignIn.onCancel(activity.getString(R.string.try_sign_other_time))
                }
            }
    }


    private fun putMeLocale() {
        // sharedPreferencesEditor returns a new editor on each access, so every put must stay in
        // this one chain. commit writes synchronously.
        sharedPreferencesEditor.putBoolean("first_open", false)
            .putString("name", name)
            .putString("userImage", image.toString())
            .putString("userName", userName)
            .putString("pathCountry", country)
            .putString("token", token)
            .commit()
    }

    /**
     * The hosting activity must check for this same request code, 1, when it handles the sign-in
     * result.
     */
    private val RC_SIGN_IN = 1



}

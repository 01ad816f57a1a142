/*
 * Sets up ads when the process starts, then checks any cached Firebase Auth user against the
 * locally stored profile. It signs out whenever the stored uid, the Firebase uid or the stored
 * user name is blank or the literal "null", so a session is never kept without a usable local
 * profile. OperatorWithMyAppAd is initialised last.
 */
package com.dravezo.challenge_math

import android.app.Application
import com.dravezo.anasmugally.MyAds
import com.dravezo.anasmugally.OperatorWithMyAppAd
import com.dravezo.challenge_math.Activity.SplashScreen
import com.google.firebase.auth.FirebaseAuth

class MyApplication : Application() {

    /**
     * Kept for the lifetime of the application object.
     */
    private var myAds: MyAds? = null
    override fun onCreate() {
        super.onCreate()
        myAds =
            MyAds.getAdsApplication(this)

        val user = SplashScreen.getUser(this)
        val uid = user.uid.trim()

        val firebaseUser = FirebaseAuth.getInstance().currentUser
        if (firebaseUser != null) {
            // A blank value and the text "null" are both treated as missing.
            if (uid.isEmpty() || uid == "null") {
                FirebaseAuth.getInstance().signOut()
            } else if (firebaseUser.uid.trim().isEmpty() || firebaseUser.uid == "null") {
                FirebaseAuth.getInstance().signOut()
            } else {
                val userName = user.userName.trim()

                if (userName.isNotEmpty()) {
                    if (userName == "null" || user.userName == null) {
                        FirebaseAuth.getInstance().signOut()
                    }
                } else {
                    FirebaseAuth.getInstance().signOut()
                }
            }
        }



        OperatorWithMyAppAd.getInstance(this)


    }


}

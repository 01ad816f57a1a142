package com.dravezo.challenge_math

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.dravezo.challenge_math.Activity.SplashScreen
import com.google.firebase.auth.FirebaseAuth
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The device states the push and reminder tests need: signed in, online, app behind others. */
abstract class NotificationsTest : AppTest() {
    val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    fun signIn() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("sara@example.com", "secret1")
        idle()
        prefs.edit().putBoolean(SplashScreen.KEY_FIRST_OPEN, false).putString("name", "Sara")
            .putString("userName", "sara99").putString("userImage", "3").putString("pathCountry", "bh")
            .putString("token", "tok-sara").commit()
    }

    fun online(on: Boolean) {
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        cm.setDefaultNetworkActive(on)
        if (on) cm.setNetworkCapabilities(app.getSystemService(ConnectivityManager::class.java).activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
    }

    /** No screen of the app is shown: its process is a cached one, not a foreground one. */
    fun inBackground() {
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(
            ActivityManager.RunningAppProcessInfo().apply {
                processName = app.packageName
                importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
            }))
    }

    /** The intent that tapping the notification starts. */
    fun tap(n: Notification): Intent = shadowOf(n.contentIntent).savedIntent
}

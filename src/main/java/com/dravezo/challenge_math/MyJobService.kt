/*
 * A scheduled job that posts at most one local notification per THREE_DAY_TIMESTAMP window. It is
 * skipped when the app is in the foreground or notifications are turned off. The notification type
 * is a challenge only when there is internet and a signed-in user, and otherwise it is offline.
 * All work is done synchronously inside onStartJob, which therefore returns false.
 */
package com.dravezo.challenge_math

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.SharedPreferences
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.Notification.PublishedNotification
import com.dravezo.challenge_math.ViewPagerFragmentsOnline.FindChallengeToPlay.RandomChallenge
import com.google.firebase.auth.FirebaseAuth
import kotlin.random.Random

class MyJobService() : JobService() {

    private var sharedPreferences: SharedPreferences? = null
    private var sharedPreferencesEditor: SharedPreferences.Editor? = null

    private val KEY_LAST_PUBLISHED_NOTIFICATION: String = "key_last_published_notification"
    /**
     * A default of 0 means the first run always clears the three-day check.
     */
    private fun getLastNotification(): Long {
        return sharedPreferences!!.getLong(KEY_LAST_PUBLISHED_NOTIFICATION, 0L)
    }


    override fun onStartJob(params: JobParameters?): Boolean {
        val isNotification =
            getSharedPreferences("challenge_app", MODE_PRIVATE)!!
                .getBoolean(SplashScreen.KEY_NOTIFICATION, true)
        sharedPreferences = getSharedPreferences("challenge_app", MODE_PRIVATE)
        sharedPreferencesEditor = sharedPreferences!!.edit()
        // With last = 0 the sum is far below now and the job goes on. With a timestamp from an
        // hour ago it returns at once.
        if ((getLastNotification() + SplashScreen.THREE_DAY_TIMESTAMP) > System.currentTimeMillis()) return false
        if (SplashScreen.isForeground(this)) return false

        if (!isNotification) return false
        // The time is recorded before the notification is built, so the window restarts even if a
        // later step fails. apply writes asynchronously.
        sharedPreferencesEditor!!.putLong(
            KEY_LAST_PUBLISHED_NOTIFICATION, System.currentTimeMillis()
        ).apply()
        val type =
            if (SplashScreen.checkFoundInternet(this) &&
                (FirebaseAuth.getInstance().currentUser != null)
            ) {
                // nextInt(10) gives 0 to 9, and only 0 and 9 give a remainder of 0 when divided by
                // 9. Even when online, 2 runs in 10 pick the offline type.
                if (Random.nextInt(10) % 9 == 0)
                    "type_offline"
                else
                    SplashScreen.TYPE_CHALLENGE
            } else
                "type_offline"
        val randomChallenge = RandomChallenge.getInstance(this)
        val user = randomChallenge.getUser()

        val published = PublishedNotification.getInstance(
            this,
            user,
            type
        )

        published.createNotificationChannel()
        val notificationManager = published.notificationManager
        // Fixed id 0, so each new notification replaces the one before it.
        notificationManager.notify(0, published.getNotification())
        return false
    }

    /**
     * Returning true asks the scheduler to retry the job if it is stopped early.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        return true
    }
}

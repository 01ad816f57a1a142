/*
 * Handles incoming push messages by rebuilding the sender as a UserThisApp from the data payload,
 * then preparing a PublishedNotification and its channel. Depending on the payload type, it posts
 * either a new-message notification or a friend-request notification. New messages are posted even
 * while the app is in the foreground, but only while a shared-preference flag says the user is not
 * in the chat.
 */
package com.dravezo.challenge_math.Notification

import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Used, then decremented, per friend request, so ids run 1000000, 999999 and so on, and each
     * request gets its own notification.
     */
    private var countForRequestFriend = 1000000

    override fun onCreate() {
        super.onCreate()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // notification received
        SplashScreen.removeOldScheduler(applicationContext)
        val data = remoteMessage.data
        // Missing payload keys become the string "null" through toString, not Kotlin null.
        val user = UserThisApp(
            data["TOKEN_SENDER"].toString(),
            data["U_ID"].toString(),
            data["IMAGE"].toString(),
            data["NAME"].toString(),
            data["USER_NAME"].toString(),
            data["COUNTY_PATH"].toString()
        )
        val message = data["TEXT"].toString()
        val typeNotification = data["TYPE"].toString()
        val publishedNotification = PublishedNotification.getInstance(
            this,
            user,
            typeNotification
        )
        publishedNotification.createNotificationChannel()
        // messages are shown even while the app is in the foreground
        if (!SplashScreen.isForeground(this)
            || typeNotification == SplashScreen.TYPE_NEW_MESSAGE
        ) {
            if (typeNotification == SplashScreen.TYPE_NEW_MESSAGE) {
                // The flag defaults to true, so a notification is posted when it was never
                // written.
                val notInTheChat = getSharedPreferences("challenge_app", MODE_PRIVATE)
                    .getBoolean(SplashScreen.KEY_NOT_IN_THE_CHAT,true)
                if ( typeNotification == SplashScreen.TYPE_NEW_MESSAGE && notInTheChat )
                // The fixed id 1 makes each new message replace the previous message notification.
                publishedNotification.notificationManager.notify(1, publishedNotification.getNotification(message))
            }
            else if ( typeNotification == SplashScreen.TYPE_NEW_FRINED ){
                publishedNotification.notificationManager!!.notify(countForRequestFriend--, publishedNotification.getNotification())
            }
        }
    }
}

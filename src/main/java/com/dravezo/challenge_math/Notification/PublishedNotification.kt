/*
 * Builds Android notifications for chat messages, friend requests, challenges and a fallback
 * offline reminder. Instances come from getInstance with a context, an optional user and a type
 * string. createNotificationChannel picks a channel name and id from the type and, on API 26 and
 * later, registers a channel with a custom pop sound. getNotification reuses that id, so the
 * channel call has to come first; otherwise, as on older versions, the builder gets an empty id.
 * Every type except "type_offline" dereferences the user, so that user must not be null.
 */
package com.dravezo.challenge_math.Notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.media.Ringtone
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.dravezo.challenge_math.Activity.ChatToFriend
import com.dravezo.challenge_math.Activity.MainActivity
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import com.dravezo.challenge_math.R
import com.google.firebase.auth.FirebaseAuth
import kotlin.random.Random

class PublishedNotification {
    private var ringtone: Ringtone? = null
    private var oneDayTimestamp = 86400000L
    /**
     * The lazy block reads context on first use, which is always after the constructor has set it.
     */
    private val sharedPreferences by lazy {
        context.getSharedPreferences(
            "challenge_app",
            Context.MODE_PRIVATE
        )
    }
    private val sharedPreferencesEditor: SharedPreferences.Editor
        get() = sharedPreferences.edit()

    /**
     * name and id are written by createNotificationChannel and id is read later by
     * getNotification, so the two calls share this instance state.
     */
    private var name = ""
    private var descriptionText = ""
    private var id = ""
    private var userThisApp: UserThisApp? = null
    private lateinit var context: Context
    private lateinit var type: String
    lateinit var notificationManager: NotificationManager

    /**
     * The constructor is private, so callers go through getInstance; the manager is looked up once
     * here.
     */
    private constructor(context: Context, userThisApp: UserThisApp?, type: String) {
        this.userThisApp = userThisApp
        this.context = context
        this.type = type
        notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    fun createNotificationChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Chat and friend-request channels are keyed by the user's userName, so each user gets
            // a separate channel; for example, user "sam" gets channel id "sam". Challenges and
            // every other type share fixed ids.
            if (type == SplashScreen.TYPE_NEW_MESSAGE) {
                name = context.getString(R.string.channel_name_chat)
                id = userThisApp!!.userName
            } else if (type == SplashScreen.TYPE_NEW_FRINED) {
                name = context.getString(R.string.channel_name_request_friend)
                id = userThisApp!!.userName
            } else if (type == SplashScreen.TYPE_CHALLENGE) {
                name = context.getString(R.string.channel_name_challenge)
                id = "device_challenge"
            } else {
                name = context.getString(R.string.channel_name_offline)
                id = "device"
            }

            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(
                id,
                name, importance
            ).apply {
                description = descriptionText
                val audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
                // From API 26 the channel's sound is what plays, so the sound is attached here
                // rather than only on the builder.
                setSound(
                    Uri.parse("android.resource://" + context.packageName + "/" + R.raw.sound_pop),
                    audioAttributes
                )
            }

            // Registering an id that already exists does not create a second channel, and the
            // sound set when it was first created stays in force.
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun getNotification(messageText: String? = null): Notification {

        // Only chat notifications open ChatToFriend; every other type opens MainActivity.
        val intent: Intent = if (type == SplashScreen.TYPE_NEW_MESSAGE) {
            Intent(context, ChatToFriend::class.java)
                .putExtra("extra_challenges_or_friend", userThisApp)
        } else
            Intent(context, MainActivity::class.java)
        // NEW_TASK is needed to start an activity from this non-activity context, and CLEAR_TASK
        // makes the opened activity the only one in its task.
        intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtra("fromNotification", true)
        intent.putExtra(SplashScreen.TYPE_NOTIFICATION, type)
        // The user goes under the same key for every type, so MainActivity also receives it; for
        // chats this replaces the identical value set above.
        intent.putExtra("extra_challenges_or_friend", userThisApp)

        // Masking the time with 268435455 keeps its low 28 bits, giving a non-negative Int request
        // code. Distinct codes keep each notification's extras separate, and CANCEL_CURRENT drops
        // any earlier matching intent.
        val pendingIntent = PendingIntent.getActivity(
            context,
            (System.currentTimeMillis() and 268435455).toInt(), intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )

        val notificationBuilder = NotificationCompat.Builder(context, id).apply {
            setAutoCancel(true)
            setContentIntent(pendingIntent)
        }
        // The offline branch returns before the large-icon step, so it works with a null user.
        if (type == "type_offline") {

            return getNotificationOffline(notificationBuilder)

        } else if (type == SplashScreen.TYPE_NEW_MESSAGE) {

            notificationBuilder.apply {
                setSmallIcon(R.drawable.ic_face)
                setContentTitle(userThisApp!!.name + " " + context.getString(R.string.new_message))
                setContentText(messageText)
            }

        } else if (type == SplashScreen.TYPE_NEW_FRINED) {

            notificationBuilder.apply {
                setSmallIcon(R.drawable.ic_plus_green)
                setContentTitle(context.getString(R.string.have_new_request_friend))
                setContentText(userThisApp!!.name + " " + context.getString(R.string.new_request_friend))
            }
        } else if (type == SplashScreen.TYPE_CHALLENGE) {

            notificationBuilder.apply {
                // Challenge notifications stay visible after a tap, and the action button fires
                // the same intent as tapping the body.
                setAutoCancel(false)
                setSmallIcon(R.drawable.ic_finish)
                setContentTitle(context.getString(R.string.you_have_new_challenge))
                setContentText(
                    userThisApp!!.name + ' ' + context.getString(R.string.from)
                        + ' ' + SplashScreen.getNameCountry(context, userThisApp!!.countryPath)
                )
                addAction(
                    R.drawable.ic_finish,
                    context.getString(R.string.start_challenge),
                    pendingIntent
                )
                // The builder sound only matters below API 26, where there are no channels.
                setSound(
                    Uri.parse(
                        "android.resource://" + context.packageName + "/" + R.raw.sound_pop
                    )
                )
            }

        }
        // The asset name is built from the user's image index plus one, so image 4 passes 5 to
        // getNumber. use closes the asset stream after decoding.
        notificationBuilder.setLargeIcon(
            context.assets.open(
                "image_user/image_user" + SplashScreen.getNumber(
                    userThisApp!!.image.toInt() + 1
                )
                        + ".png"
            ).use { BitmapFactory.decodeStream(it) }
        )
        return notificationBuilder.build()
    }

    private fun getNotificationOffline(notificationBuilder: NotificationCompat.Builder): Notification {
        val time = System.currentTimeMillis()
        // The greeting uses the "name" stored in preferences, or nothing when that key is absent.
        notificationBuilder.setContentTitle(
            context.getString(R.string.hello) + ' '
                    + sharedPreferences.getString("name", "") + ' '
                    + convertToEmoji(0x1F44B)
        )
        notificationBuilder.setSmallIcon(R.drawable.ic_face)
        // nextInt(4) gives 0 to 3; values 1 and 2 fall to else, so the heart text shows half the
        // time.
        val string = when (Random.nextInt(4)) {
            0 -> context.getString(R.string.did_yo) + ' ' + convertToEmoji(
                0x1F615
            ) + ' ' +
                    context.getString(R.string.join_to_app_to) + ' ' + convertToEmoji(
                0x1F609
            )
            3 -> {
                var str = ""
                // Only signed-out users get the extra noti5 sentence in front.
                if (FirebaseAuth.getInstance().currentUser == null)
                    str += context.getString(R.string.noti5) + " "
                str += context.getString(R.string.noti6) + ' ' + convertToEmoji(
                    0x1F920
                )
                str
            }
            else -> "  " + convertToEmoji(0x2764)
        }

        notificationBuilder.setContentText(string)

        return notificationBuilder.build()
    }


    /**
     * Code points above 0xFFFF, such as 0x1F44B, become a two-char surrogate pair, while 0x2764
     * stays a single char.
     */
    private fun convertToEmoji(code: Int): String =
        String(Character.toChars(code))

    companion object {
        // userThisApp defaults to null, which getNotification only handles for the "type_offline"
        // type.
        fun getInstance(
            context: Context,
            userThisApp: UserThisApp? = null,
            type: String
        ): PublishedNotification =
            PublishedNotification(context, userThisApp, type)
    }
}

/*
 * Delivers a push to MyFirebaseMessagingService the way a started service gets one: the service is
 * built with an intent that carries the sender's fields and a TYPE, and its command is started.
 * Each test then checks the notification the service posted and where a tap on it leads. Every
 * test signs in first. Whether anything is shown depends on the app's state at delivery: in the
 * background, with the main screen in front, or with a chat open to the sender. The notifications,
 * tap, launch and nextStarted helpers come from NotificationsTest.
 */
package com.dravezo.challenge_math

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.widget.TextView
import com.dravezo.challenge_math.Activity.ChatToFriend
import com.dravezo.challenge_math.Activity.MainActivity
import com.dravezo.challenge_math.Activity.NotificationActivity
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import com.dravezo.challenge_math.Notification.MyFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/** Job 30: the system hands MyFirebaseMessagingService a push; its notification and the tap. */
class PushTest : NotificationsTest() {
    /**
     * The sender in every push. Its name is the one the tests expect in the titles, in the request
     * text and in the chat header.
     */
    private val omar = UserThisApp("tok-omar", "uid-omar", "4", "Omar", "omar77", "dz")

    private fun push(type: String) {
        // The extra keys are the ones the service reads. startCommand(0, 1) passes the intent to
        // onStartCommand with flags 0 and start id 1, so the notification already exists when push
        // returns.
        Robolectric.buildService(MyFirebaseMessagingService::class.java, Intent().putExtra("TYPE", type)
            .putExtra("TOKEN_SENDER", omar.token).putExtra("U_ID", omar.uid).putExtra("IMAGE", omar.image)
            .putExtra("NAME", omar.name).putExtra("USER_NAME", omar.userName).putExtra("COUNTY_PATH", omar.countryPath)
            .putExtra("TEXT", "Ready for a duel?")).create().startCommand(0, 1)
    }

    @Test
    fun messagePushShowsTheChatAndItsTapOpensIt() {
        signIn()
        inBackground()
        push("message")
        // Chat messages are looked up under notification id 1. Friend requests use 1000000 (see
        // the request test), so the two kinds never replace each other.
        val n = notifications.getNotification(1)
        assertEquals("Omar sent you a message", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Ready for a duel?", n.extras.getString(Notification.EXTRA_TEXT))
        // The chat screen is launched with the intent the tap would fire. Its header naming the
        // sender shows that the tap carries the sender through.
        val chat = launch(ChatToFriend::class.java, tap(n))
        assertEquals("Omar", chat.findViewById<TextView>(R.id.name_friend).text.toString())
    }

    @Test
    fun newFriendPushShowsARequestAndItsTapOpensTheInbox() {
        signIn()
        inBackground()
        push("newFriend")
        // Friend requests are read from their own id, not the message id.
        val n = notifications.getNotification(1000000)
        assertEquals("New friend request", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Omar wants to be your friend", n.extras.getString(Notification.EXTRA_TEXT))
        // The tap lands on MainActivity, which forwards to the inbox. The forwarded start is what
        // nextStarted returns.
        launch(MainActivity::class.java, tap(n))
        assertEquals(NotificationActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun whatIsShownDependsOnTypeForegroundAndOpenChat() {
        signIn()
        // With the main screen resumed, the app counts as in front for the rest of this test.
        launch(MainActivity::class.java) // the app is in front
        push("newFriend")
        // A friend request pushed while the app is in front posts nothing.
        assertEquals(0, notifications.allNotifications.size)
        push("message") // messages show in front too, while no chat is open
        assertEquals(1, notifications.allNotifications.size)
        // Clears the message notification so that the count checked next covers only the push sent
        // after the chat opens.
        app.getSystemService(NotificationManager::class.java).cancelAll()
        // Opens a chat with the same sender, passed through the extra the chat screen reads. A
        // message from the partner of the open chat is not shown.
        launch(ChatToFriend::class.java, Intent(app, ChatToFriend::class.java).putExtra("extra_challenges_or_friend", omar))
        push("message")
        assertEquals(0, notifications.allNotifications.size)
        inBackground()
        // Unknown types and an empty type post nothing, even with the app in the background.
        push("challenge") // not a push type
        push("")
        assertEquals(0, notifications.allNotifications.size)
    }
}

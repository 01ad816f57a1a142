/*
 * Drives the home screen in Robolectric through the AccountTestKit helpers. Each test sets up a
 * user, launches MainActivity, then clicks or types into its views and dialogs. It checks the
 * intents the screen started, the dialogs it shows and the values it wrote to prefs. Started
 * intents are taken one at a time with nextStarted, so each check reads the intent caused by the
 * click just before it. The rebuild test keeps its own ActivityController, because recreating the
 * screen needs one.
 */
package com.dravezo.challenge_math

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RatingBar
import com.dravezo.challenge_math.Activity.AddPlayerActivity
import com.dravezo.challenge_math.Activity.FindChallengerActivity
import com.dravezo.challenge_math.Activity.MainActivity
import com.dravezo.challenge_math.Activity.NotificationActivity
import com.dravezo.challenge_math.Activity.QuestionOnePlayerOffline
import com.dravezo.challenge_math.Activity.YourFriendsActivity
import com.dravezo.challenge_math.DialogsFragment.DialogAboutDev
import com.dravezo.challenge_math.DialogsFragment.DialogFeedback
import com.dravezo.challenge_math.DialogsFragment.DialogLogout
import com.dravezo.challenge_math.DialogsFragment.DialogNoInternet
import com.dravezo.challenge_math.DialogsFragment.DialogPlusDegree
import com.dravezo.challenge_math.DialogsFragment.DialogRateApp
import com.dravezo.challenge_math.DialogsFragment.DialogShowImageUser
import com.dravezo.challenge_math.DialogsFragment.DialogShowMessage
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread

/** Jobs 5, 10-13 and 15: the home screen, its buttons, rate, feedback, share, other apps, degree. */
class HomeTest : AccountTestKit() {
    /**
     * Called only after a test has set up the user, prefs and Firestore data, so the screen opens
     * with them already in place.
     */
    private fun home(): MainActivity = launch(MainActivity::class.java)
    /**
     * Gives the class name of the next started intent, and throws a NullPointerException if the
     * click started nothing.
     */
    private fun started(): String = nextStarted()!!.component!!.className

    @Test
    fun homeShowsUserAndReachesEveryScreen() {
        val uid = signedInUser()
        // The degree is stored as a float, and the screen must show it as the text "22.5".
        prefs.edit().putFloat("degree", 22.5f).commit()
        // Writes three friend requests into the user's canFriends collection from a separate
        // thread, and joins that thread before the screen is launched.
        thread {
            val requests = FirebaseFirestore.getInstance().collection("userFriends").document(uid).collection("canFriends")
            // Only u1 and u3 get newNotification true and u2 gets false, so the badge checked
            // below must read 2, not 3.
            for (i in 1..3) requests.document("u$i").set(mapOf("newNotification" to (i != 2)))
        }.join()
        val home = home()
        assertEquals("Sara", home.text(R.id.text_show_name_user))
        assertEquals("22.5", home.text(R.id.text_show_degree))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.lay_notification).visibility)
        assertEquals("2", home.text(R.id.text_count_new_notification))
        // A non-empty ad container shows that the screen added an ad view into it.
        assertTrue(home.findViewById<LinearLayout>(R.id.ad_view_container).childCount > 0)
        home.click(R.id.button_play_with_yourself)
        // Solo play must carry KEY_IS_NOT_ONLINE as true; the default of false makes a missing
        // extra fail the check.
        assertEquals(QuestionOnePlayerOffline::class.java.name, nextStarted()!!.also {
            assertTrue(it.getBooleanExtra(MainActivity.KEY_IS_NOT_ONLINE, false))
        }.component!!.className)
        // Each later click is checked against the next started intent, in the same order as the
        // clicks.
        home.click(R.id.button_play_with_friends)
        assertEquals(AddPlayerActivity::class.java.name, started())
        home.click(R.id.button_your_friends)
        assertEquals(YourFriendsActivity::class.java.name, started())
        home.click(R.id.button_play_find_charllange)
        assertEquals(FindChallengerActivity::class.java.name, started())
        home.click(R.id.lay_notification)
        assertEquals(NotificationActivity::class.java.name, started())
    }

    @Test
    fun rateFromBackPressOpensStore() {
        localUser()
        val home = home()
        // A back press on home opens the rate dialog, and idle lets that dialog's fragment
        // transaction run.
        home.onBackPressed()
        idle()
        val bar = home.shown<DialogRateApp>()!!.requireView().findViewById<RatingBar>(R.id.like)
        // Calls the bar's own listener as if the user had picked five stars.
        bar.onRatingBarChangeListener.onRatingChanged(bar, 5f, true)
        idle()
        val store = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store link must end with the app's own package id.
        assertTrue(store.dataString!!.endsWith("id=com.dravezo.challenge_math"))
        // A five-star rating sets is_reat to true and leaves reat_app at 1.
        assertTrue(prefs.getBoolean("is_reat", false))
        assertEquals(1, prefs.getInt("reat_app", 0))
    }

    @Test
    fun lowRatingAsksForFeedback() {
        localUser()
        val home = home()
        home.click(R.id.text_rate_this_app)
        val bar = home.shown<DialogRateApp>()!!.requireView().findViewById<RatingBar>(R.id.like)
        // Two stars leads to the feedback dialog with a message dialog too, and is_reat stays
        // false.
        bar.onRatingBarChangeListener.onRatingChanged(bar, 2f, true)
        idle()
        assertNotNull(home.shown<DialogFeedback>())
        assertNotNull(home.shown<DialogShowMessage>())
        assertEquals(false, prefs.getBoolean("is_reat", false))
    }

    @Test
    fun feedbackSendsEmail() {
        localUser()
        val home = home()
        home.click(R.id.text_feedback)
        val dialog = home.shown<DialogFeedback>()!!
        // With the text field still empty, pressing send starts nothing.
        dialog.click(R.id.btn_send_feedback)
        assertEquals(null, nextStarted())
        dialog.type(R.id.text_feedback, "More levels please")
        dialog.click(R.id.btn_send_feedback)
        val mail = nextStarted()!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("More levels please", mail.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun feedbackWithoutAnEmailAppSaysSo() {
        localUser()
        val home = home()
        home.click(R.id.text_feedback)
        val dialog = home.shown<DialogFeedback>()!!
        dialog.type(R.id.text_feedback, "More levels please")
        // With checkActivities on, Robolectric only starts intents that some activity resolves, so
        // the mail intent finds no handler.
        shadowOf(app).checkActivities(true)
        dialog.click(R.id.btn_send_feedback)
        // The screen then shows the no_email_app toast, and the feedback dialog stays open.
        assertEquals(home.getString(R.string.no_email_app), ShadowToast.getTextOfLatestToast())
        assertNotNull(home.shown<DialogFeedback>())
    }

    /** The system rebuilds the home screen (rotation): the plain dialogs come back, the avatar picker and the degree offer close. */
    @Test
    fun dialogsWhenTheScreenIsRebuilt() {
        signedInUser()
        // Built through a controller so that recreate can tear down and rebuild the same screen,
        // as a rotation would.
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        // While offline, editing the avatar opens DialogNoInternet instead of the avatar picker.
        online(false)
        c.get().click(R.id.image_edit_image_user)
        assertNotNull(c.get().shown<DialogNoInternet>())
        // After recreate the no-internet dialog is back, and its exit button still closes it.
        c.recreate()
        idle()
        c.get().shown<DialogNoInternet>()!!.click(R.id.image_exit)
        assertNull(c.get().shown<DialogNoInternet>())
        online(true)
        c.get().click(R.id.image_edit_image_user)
        assertNotNull(c.get().shown<DialogShowImageUser>())
        // The avatar picker, and below it the degree offer, are both gone after a rebuild.
        c.recreate()
        idle()
        assertNull(c.get().shown<DialogShowImageUser>())
        c.get().click(R.id.lay_plus_degree)
        assertNotNull(c.get().shown<DialogPlusDegree>())
        c.recreate()
        idle()
        assertNull(c.get().shown<DialogPlusDegree>())
        c.get().click(R.id.text_sign_out)
        // The sign-out dialog does survive the rebuild, and its button still signs the user out.
        c.recreate()
        idle()
        c.get().shown<DialogLogout>()!!.click(R.id.btn_logout_dialog)
        assertNull(auth.currentUser)
    }

    @Test
    fun shareOffersTheAppText() {
        localUser()
        val home = home()
        home.click(R.id.text_share_this_app)
        val chooser = nextStarted()!!
        // Sharing goes through a chooser, and the actual send intent travels inside it as
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(home.getString(R.string.text_app), share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun otherAppsAndAbout() {
        localUser()
        val home = home()
        home.click(R.id.text_view_my_apps)
        // The other-apps link must point at the developer page of the Play store.
        assertTrue(nextStarted()!!.dataString!!.startsWith("https://play.google.com/store/apps/dev"))
        home.click(R.id.text_about_app)
        val about = home.shown<DialogAboutDev>()!!
        assertEquals(home.getString(R.string.about_dev), about.requireView().findViewById<android.widget.TextView>(R.id.text_show_message).text.toString())
    }

    @Test
    fun rewardedAdAddsDegree() {
        localUser()
        val home = home()
        home.click(R.id.lay_plus_degree)
        // Showing the ad must leave the stored degree at 25.
        home.shown<DialogPlusDegree>()!!.click(R.id.btn_show_ads)
        assertEquals(25f, prefs.getFloat("degree", 0f))
    }
}

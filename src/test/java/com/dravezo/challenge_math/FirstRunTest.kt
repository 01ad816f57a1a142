/*
 * Drives the first-run flow under Robolectric: the splash form that saves a local profile, Google
 * sign-in with its offline, cancelled and timed-out branches, and the intro wizard that home
 * starts for result. Each test launches an activity through the kit and steps its views in order.
 * It then checks what was kept: the shared-preference keys first_open, name, userImage, userName
 * and pathCountry, the stored user document, and the next activity started. Within a sign-in the
 * order matters: the image pick and country pick follow the button click, and the Google answer
 * comes while the wait dialog is up.
 */
package com.dravezo.challenge_math

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.challenge_math.Activity.ActAppIntro.AppIntroActivity
import com.dravezo.challenge_math.Activity.MainActivity
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.DialogsFragment.DialogNoInternet
import com.dravezo.challenge_math.DialogsFragment.DialogSelectYourCountry
import com.dravezo.challenge_math.DialogsFragment.DialogShowImageUser
import com.dravezo.challenge_math.DialogsFragment.DialogShowMessage
import com.dravezo.challenge_math.DialogsFragment.WaitDialog
import com.dravezo.dhmran.UI.ActAppIntro.Fragments.AppIntroInputNameAndSelectImage
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 2-4: the first-run form on the splash (local or Google) and the intro wizard. */
class FirstRunTest : AccountTestKit() {
    /**
     * Lets 5000 ms of scheduled work run after launch, so every test starts on the settled form.
     */
    private fun form(): SplashScreen = launch(SplashScreen::class.java).also { idle(5000) }

    @Test
    fun localProfileOpensHome() {
        val splash = form()
        splash.type(R.id.input_text_user_name, "Samira")
        // Before anything is saved, the free counter on the form reads "9".
        assertEquals("9", splash.text(R.id.text_show_count_free_splash))
        splash.click(R.id.image_profile_user)
        // The picked avatar index is stored as a string, so index 4 must come back as "4" under
        // userImage.
        splash.pickImage(4)
        splash.click(R.id.btn_save_user_details_and_contenue)
        // The default passed is true, so the assertion fails both when the key is missing and when
        // it is still true; it passes only if false was written.
        assertFalse(prefs.getBoolean("first_open", true))
        assertEquals("Samira", prefs.getString("name", null))
        assertEquals("4", prefs.getString("userImage", null))
        // Saving finishes the splash, and the activity it started must show the saved name.
        assertTrue(splash.isFinishing)
        assertEquals("Samira", follow().text(R.id.text_show_name_user))
    }

    @Test
    fun formRefusesShortNameOrNoAvatar() {
        val splash = form()
        val input = splash.findViewById<TextInputEditText>(R.id.input_text_user_name)
        val save = splash.findViewById<View>(R.id.btn_save_user_details_and_contenue)
        // The three attempts trace the checks in order: whitespace only counts as no name, three
        // letters gets low_name, and five letters passes the name check but stops at the missing
        // avatar.
        input.setText("   ")
        save.click()
        assertEquals(splash.getString(R.string.please_input_your_name), input.error)
        input.setText("Sam")
        save.click()
        assertEquals(splash.getString(R.string.low_name), input.error)
        input.setText("Samir")
        save.click()
        assertEquals(splash.getString(R.string.please_choose_a_picture), ShadowToast.getTextOfLatestToast())
        // With no avatar, the form shows a toast and also opens the image dialog.
        assertNotNull(splash.shown<DialogShowImageUser>())
        // A refused form writes nothing and starts no activity.
        assertTrue(prefs.getBoolean("first_open", true))
        assertNull(nextStarted())
    }

    @Test
    fun googleSignInWritesUserAndOpensHome() {
        // The connection state is set before launch, so the form sees the device online from the
        // start.
        online(true)
        val splash = form()
        splash.click(R.id.btn_sign_in_with_google)
        splash.pickImage(2)
        splash.pickCountry("eg")
        // After the country is picked, the wait dialog stays up until the Google answer arrives.
        assertNotNull(splash.shown<WaitDialog>())
        // The account comes in as "email|display name"; a null answer is used further down to
        // stand for a cancelled sign-in.
        googleAnswers(splash, "sara.ali@mail.com|Sara Ali")
        val user = userDoc(auth.uid!!)
        // Maps the five keys in the same order as the expected list, so one assertion covers name,
        // picked image "2", derived userName, country and uid.
        assertEquals(listOf("Sara Ali", "2", "sara_ali", "eg", auth.uid), listOf("name", "image", "userName", "countryPath", "uid").map { user[it] })
        assertEquals("sara_ali", prefs.getString("userName", null))
        assertEquals("eg", prefs.getString("pathCountry", null))
        assertFalse(prefs.getBoolean("first_open", true))
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun googleSignInOfflineCancelledOrTimedOut() {
        online(false)
        val splash = form()
        splash.click(R.id.btn_sign_in_with_google)
        // Offline, the sign-in button shows the no-internet dialog and never reaches the image
        // picker.
        assertNotNull(splash.shown<DialogNoInternet>())
        assertNull(splash.shown<DialogShowImageUser>())

        online(true)
        splash.click(R.id.btn_sign_in_with_google)
        splash.pickImage(1)
        splash.pickCountry("eg")
        // A cancelled answer replaces the wait dialog with a message dialog.
        googleAnswers(splash, null)
        assertNotNull(splash.shown<DialogShowMessage>())
        assertNull(splash.shown<WaitDialog>())

        splash.click(R.id.btn_sign_in_with_google)
        splash.pickImage(1)
        splash.pickCountry("eg")
        // Takes the pending sign-in request and never answers it, so only the clock can end this
        // attempt.
        shadowOf(splash).nextStartedActivityForResult
        // Advances 120 000 ms so the timed-out path runs: the wait dialog goes, nobody is signed
        // in, first_open stays true and the splash stays open.
        idle(120_000)
        assertNull(splash.shown<WaitDialog>())
        assertNull(auth.currentUser)
        assertTrue(prefs.getBoolean("first_open", true))
        assertFalse(splash.isFinishing)
    }

    @Test
    fun introWizardWhenHomeOpensFirst() {
        val main = launch(MainActivity::class.java)
        // With fresh prefs, home asks for the intro wizard through startActivityForResult.
        val asked = shadowOf(main).nextStartedActivityForResult!!
        assertEquals(AppIntroActivity::class.java.name, asked.intent.component!!.className)
        val intro = Robolectric.buildActivity(AppIntroActivity::class.java, asked.intent).setup().get()
        // Finds the one view whose content description matches the label; single() throws if none
        // or several match, so a duplicated button fails the test.
        fun press(label: String) = intro.window.decorView.let { root ->
            ArrayList<View>().also { root.findViewsWithText(it, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }
                .single().click()
        }
        press("NEXT")
        // Gives the slide change 1000 ms to settle before the next press.
        idle(1000)
        press("DONE")
        // DONE on the name slide with no name or image must not close the wizard.
        assertFalse(intro.isFinishing)
        (intro.findViewById<RecyclerView>(R.id.recycler_cities).row(5) as ViewGroup).getChildAt(0).click()
        // The first child of list row 5 was clicked just before this, which is why "5" is expected
        // under userImage.
        intro.type(R.id.input_text_user_name, "Omar")
        press("DONE")
        assertTrue(intro.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(intro).resultCode)
        // Robolectric does not hand the result back on its own, so it is fed to home by hand
        // before home is checked for the new name.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null)
        idle()
        assertEquals("Omar", main.text(R.id.text_show_name_user))
        assertEquals("5", prefs.getString("userImage", null))
        assertFalse(prefs.getBoolean("first_open", true))
    }

    @Test
    fun introNameSlideIsBackAfterRotation() {
        // Built without a start intent, unlike the wizard that home asks for.
        val controller = Robolectric.buildActivity(AppIntroActivity::class.java).setup()
        idle()
        fun press(label: String) = controller.get().window.decorView.let { root ->
            ArrayList<View>().also { root.findViewsWithText(it, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }
                .single().click()
        }
        press("NEXT")
        idle(1000)
        // Recreation rebuilds the activity and its fragments, as a rotation would.
        controller.recreate()
        idle()
        val intro = controller.get()
        val slides = intro.supportFragmentManager.fragments.filterIsInstance<AppIntroInputNameAndSelectImage>()
        // Exactly one name slide must exist after recreation; a second copy would mean the slide
        // was added again.
        assertEquals(1, slides.size)
        assertEquals(intro.getString(R.string.image_in_app), slides[0].requireView().findViewById<TextView>(R.id.title).text.toString())
        press("NEXT")
        (intro.findViewById<RecyclerView>(R.id.recycler_cities).row(2) as ViewGroup).getChildAt(0).click()
        intro.type(R.id.input_text_user_name, "Omar")
        press("DONE")
        assertTrue(intro.isFinishing)
        assertEquals("Omar", prefs.getString("name", null))
        assertEquals("2", prefs.getString("userImage", null))
    }

    @Test
    fun introNameSlideTakesAColourResourceAsItsBackground() {
        val intro = launch(AppIntroActivity::class.java)
        // Adds an extra name slide with a colour resource; last() picks it over the slide the
        // wizard already holds.
        intro.addSlide(AppIntroInputNameAndSelectImage.newInstance(backgroundColorRes = R.color.colorAccent))
        val slide = intro.supportFragmentManager.fragments.filterIsInstance<AppIntroInputNameAndSelectImage>().last()
        // The resource is resolved through ContextCompat, so the test compares the colour value
        // itself, not the resource id.
        assertEquals(ContextCompat.getColor(intro, R.color.colorAccent),
            (slide.requireView().findViewById<View>(R.id.main).background as ColorDrawable).color)
    }
}

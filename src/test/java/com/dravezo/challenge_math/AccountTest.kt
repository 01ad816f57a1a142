package com.dravezo.challenge_math

import android.view.View
import com.dravezo.anasmugally.DialogsFragment.DialogSignInWithFirebase
import com.dravezo.challenge_math.Activity.CreateNewAccount
import com.dravezo.challenge_math.Activity.MainActivity
import com.dravezo.challenge_math.Activity.SignIn
import com.dravezo.challenge_math.DialogsFragment.DialogLogout
import com.dravezo.challenge_math.DialogsFragment.DialogSelectYourCountry
import com.dravezo.challenge_math.DialogsFragment.DialogShowMessage
import com.dravezo.challenge_math.DialogsFragment.WaitDialog
import com.dravezo.challenge_math.Fragments.ProfileFragment
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

/** Jobs 6, 14 and 16: sign in from home, sign out, the SignIn and CreateNewAccount screens; the
 *  start's keep-or-sign-out rule. */
class AccountTest : AccountTestKit() {
    private fun home(): MainActivity = launch(MainActivity::class.java)

    /** The next start of the app: MyApplication's rule on the stored user. */
    private fun nextStart() = (app as MyApplication).onCreate()

    private fun signInDialog(home: MainActivity): DialogSignInWithFirebase {
        home.click(R.id.button_your_friends)
        home.pickCountry("eg")
        return home.shown<DialogSignInWithFirebase>()!!
    }

    @Test
    fun createAccountFromHome() {
        localUser()
        val home = home()
        home.click(R.id.lay_info_user)
        val dialog = signInDialog(home)
        assertEquals("eg", prefs.getString("pathCountry", null))
        dialog.type(R.id.text_name_user, "Sara Ali")
        dialog.type(R.id.text_email_user, "sara.ali@mail.com")
        dialog.type(R.id.text_password_user, "secret1")
        dialog.type(R.id.text_try_password_user, "secret1")
        dialog.click(R.id.btn_create_new_account_with_email_and_password)
        val user = userDoc(auth.uid!!)
        assertEquals(listOf("Sara Ali", "3", "sara_ali", "eg"), listOf("name", "image", "userName", "countryPath").map { user[it] })
        assertEquals("sara_ali", prefs.getString("userName", null))
        assertEquals("Sara Ali", home.text(R.id.text_show_name_user))
        assertEquals("sara_ali", home.text(R.id.text_user_user_name))
        assertTrue(home.shown<ProfileFragment>()!!.requireView().findViewById<android.view.View>(R.id.btn_logout).isShown)
        nextStart()
        assertNotNull(auth.currentUser)
    }

    @Test
    fun dialogChecksUsedEmailWrongPasswordAndGoogle() {
        localUser()
        auth.createUserWithEmailAndPassword("used@mail.com", "secret1")
        auth.signOut()
        val home = home()
        val dialog = signInDialog(home)
        dialog.type(R.id.text_name_user, "Sa")
        dialog.type(R.id.text_email_user, "used@mail.com")
        dialog.type(R.id.text_password_user, "secret1")
        dialog.type(R.id.text_try_password_user, "secret2")
        dialog.click(R.id.btn_create_new_account_with_email_and_password)
        assertEquals(home.getString(R.string.name_is_short), ShadowToast.getTextOfLatestToast())
        dialog.type(R.id.text_name_user, "Sara")
        dialog.click(R.id.btn_create_new_account_with_email_and_password)
        assertEquals(home.getString(R.string.password_not_same), ShadowToast.getTextOfLatestToast())
        dialog.type(R.id.text_try_password_user, "secret1")
        dialog.click(R.id.btn_create_new_account_with_email_and_password)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("already in use"))
        dialog.click(R.id.lay_sign_in)
        dialog.type(R.id.text_password_user, "wrong1")
        dialog.click(R.id.btn_create_new_account_with_email_and_password)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("password is invalid"))
        assertNull(auth.currentUser)

        dialog.click(R.id.btn_sing_in_with_google)
        assertNotNull(home.shown<WaitDialog>())
        googleAnswers(home, "noor@mail.com|Noor")
        assertEquals("Noor", userDoc(auth.uid!!)["name"])
        assertEquals("Noor", home.text(R.id.text_show_name_user))
        assertEquals("eg", userDoc(auth.uid!!)["countryPath"])
        assertNull(home.shown<WaitDialog>())
        assertNotNull(home.shown<DialogShowMessage>())
    }

    @Test
    fun signOutFromHomeAndProfile() {
        signedInUser()
        prefs.edit().putString("friend0", "a").putString("friend1", "b").commit()
        val home = home()
        home.click(R.id.text_sign_out)
        home.shown<DialogLogout>()!!.click(R.id.btn_logout_dialog)
        assertNull(auth.currentUser)
        assertEquals("", prefs.getString("friend0", null))
        assertEquals("", prefs.getString("friend1", null))
        assertTrue(home.isFinishing)
        val again = follow() as MainActivity

        auth.signInWithEmailAndPassword("sara@mail.com", "secret1")
        idle()
        val signedIn = home()
        signedIn.click(R.id.lay_info_user)
        signedIn.shown<ProfileFragment>()!!.click(R.id.btn_logout)
        signedIn.shown<DialogLogout>()!!.click(R.id.btn_logout_dialog)
        assertNull(auth.currentUser)
        assertTrue(signedIn.isFinishing)
        assertFalse(again.isFinishing)
    }

    @Test
    fun createNewAccountScreen() {
        localUser(image = "5")
        val screen = launch(CreateNewAccount::class.java)
        val name = screen.findViewById<TextInputEditText>(R.id.input_text_user_name_create_account)
        val userName = screen.findViewById<TextInputEditText>(R.id.input_text_user_user_name_create_account)
        assertEquals("Sara", name.text.toString())
        name.setText("Sam")
        screen.click(R.id.btn_login)
        assertEquals("الاسم قصير للغاية", name.error)
        name.setText("Samira")
        userName.setText("sami")
        screen.click(R.id.btn_login)
        assertEquals("اسم المستخدم قصير للغاية", userName.error)
        userName.setText("samira")
        screen.type(R.id.input_text_user_email_create_account, "samira@mail.com")
        screen.type(R.id.input_text_user_pass1_create_account, "pass1")
        screen.type(R.id.input_text_user_pass2_create_account, "pass1")
        screen.click(R.id.btn_login)
        val user = userDoc(auth.uid!!)
        assertEquals(listOf("Samira", "5", "samira"), listOf("name", "image", "userName").map { user[it] })
        assertEquals("samira", prefs.getString("userName", null))
        assertTrue(screen.isFinishing)
        nextStart()
        assertNotNull(auth.currentUser)

        auth.signOut()
        val again = launch(CreateNewAccount::class.java)
        again.type(R.id.input_text_user_user_name_create_account, "samira2")
        again.type(R.id.input_text_user_email_create_account, "samira@mail.com")
        again.type(R.id.input_text_user_pass1_create_account, "pass1")
        again.type(R.id.input_text_user_pass2_create_account, "pass1")
        again.click(R.id.btn_login)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("already in use"))
        assertFalse(again.isFinishing)
    }

    @Test
    fun signInScreen() {
        auth.createUserWithEmailAndPassword("omar@mail.com", "pass12")
        val uid = auth.uid!!
        com.google.firebase.firestore.FirebaseFirestore.getInstance().collection("users").document(uid)
            .set(mapOf("name" to "Omar", "image" to "6", "userName" to "omar"))
        auth.signOut()
        localUser()
        val screen = launch(SignIn::class.java)
        screen.type(R.id.input_text_user_email_sign_in, "omar@mail.com")
        screen.type(R.id.input_text_user_pass_sign_in, "wrong1")
        screen.click(R.id.btn_sign_in)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("password is invalid"))
        assertFalse(screen.isFinishing)
        screen.type(R.id.input_text_user_pass_sign_in, "pass12")
        screen.click(R.id.btn_sign_in)
        assertEquals(listOf("Omar", "6", "omar"), listOf("name", "userImage", "userName").map { prefs.getString(it, null) })
        assertTrue(screen.isFinishing)
        nextStart()
        assertEquals(uid, auth.uid)
        screen.click(R.id.text_create_new_account)
        assertEquals(CreateNewAccount::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun startKeepsOnlyACompleteUser() {
        auth.createUserWithEmailAndPassword("a@mail.com", "secret1")
        prefs.edit().putString("userName", "a").commit()
        nextStart()
        assertNotNull(auth.currentUser)
        prefs.edit().putString("userName", "null").commit()
        nextStart()
        assertNull(auth.currentUser)
        auth.signInWithEmailAndPassword("a@mail.com", "secret1")
        prefs.edit().putString("userName", " ").commit()
        nextStart()
        assertNull(auth.currentUser)
    }

    /** Turning the phone while home's country dialog is shown. */
    @Test
    fun countryDialogClosesWhenHomeIsRebuilt() {
        localUser()
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        c.get().click(R.id.button_your_friends)
        assertNotNull(c.get().shown<DialogSelectYourCountry>())
        c.recreate()
        idle()
        assertNull(c.get().shown<DialogSelectYourCountry>())
        c.get().click(R.id.button_your_friends)
        c.get().pickCountry("eg")
        assertNotNull(c.get().shown<DialogSignInWithFirebase>())
    }

    @Test
    fun signInDialogClosesWhenHomeIsRebuilt() {
        localUser()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        signInDialog(home.get())
        home.recreate()
        idle()
        assertNull(home.get().shown<DialogSignInWithFirebase>())
    }

    @Test
    fun signInAnsweredAfterHomeIsRebuilt() {
        localUser()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        val dialog = signInDialog(home.get())
        dialog.type(R.id.text_name_user, "Sara Ali")
        dialog.type(R.id.text_email_user, "sara.ali@mail.com")
        dialog.type(R.id.text_password_user, "secret1")
        dialog.type(R.id.text_try_password_user, "secret1")
        // Rotated while the request runs: its answer comes to the closed dialog.
        dialog.requireView().findViewById<View>(R.id.btn_create_new_account_with_email_and_password).performClick()
        home.recreate()
        idle()
        assertNull(home.get().shown<DialogSignInWithFirebase>())
        // Nor is its wait left behind, blocking home.
        assertNull(home.get().shown<WaitDialog>())
        assertNotNull(auth.currentUser)
    }
}

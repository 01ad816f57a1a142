/*
 * Exercises renaming, avatar changes and the profile panel on the home screen, plus the details
 * dialog on the splash screen. Each test sets up a signed-in or local user and sets the network
 * state, then checks the shared prefs and, for signed-in users, the user's store document. Several
 * tests trigger a save and then reopen the panel or recreate the activity before letting the main
 * looper run. This checks that the write still lands in both the store and prefs. Others check
 * that dialogs are not restored after a rebuild.
 */
package com.dravezo.challenge_math

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.challenge_math.Activity.MainActivity
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.DialogsFragment.BottomDialogChangeNameUser
import com.dravezo.challenge_math.DialogsFragment.DialogEditDetailsUser
import com.dravezo.challenge_math.DialogsFragment.DialogNoInternet
import com.dravezo.challenge_math.DialogsFragment.DialogShowImageUser
import com.dravezo.challenge_math.DialogsFragment.DialogShowMessage
import com.dravezo.challenge_math.Fragments.ProfileFragment
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Jobs 7-9: rename, change avatar, the profile panel. */
class ProfileTest : AccountTestKit() {
    /**
     * Every test in this class gets a fresh home screen from here unless it needs a controller for
     * recreate.
     */
    private fun home(): MainActivity = launch(MainActivity::class.java)

    @Test
    fun renameSignedInUpdatesStoreAndScreen() {
        val uid = signedInUser()
        online(true)
        val home = home()
        home.click(R.id.image_edit_name_user)
        val dialog = home.shown<BottomDialogChangeNameUser>()!!
        val input = dialog.requireView().findViewById<TextInputEditText>(R.id.input_new_user_name)
        // A blank name is refused, and so is the one-word "Sarah" (with the low_name error).
        // "Sarah Ali" is accepted and goes to the store, prefs and the header.
        input.setText("  ")
        dialog.click(R.id.lot_save_new_name)
        assertEquals(home.getString(R.string.please_input_your_name), input.error)
        input.setText("Sarah")
        dialog.click(R.id.lot_save_new_name)
        assertEquals(home.getString(R.string.low_name), input.error)
        input.setText("Sarah Ali")
        dialog.click(R.id.lot_save_new_name)
        assertEquals("Sarah Ali", userDoc(uid)["name"])
        assertEquals("Sarah Ali", prefs.getString("name", null))
        assertEquals("Sarah Ali", home.text(R.id.text_show_name_user))
    }

    @Test
    fun avatarSignedInUpdatesStoreOfflineRefused() {
        val uid = signedInUser()
        // While offline, a signed-in user gets the no-internet dialog instead of the avatar
        // picker.
        online(false)
        val home = home()
        home.click(R.id.image_edit_image_user)
        assertNotNull(home.shown<DialogNoInternet>())
        assertNull(home.shown<DialogShowImageUser>())
        online(true)
        home.click(R.id.image_edit_image_user)
        home.pickImage(7)
        // The picked avatar's index is stored as a string both in the user document and in prefs.
        assertEquals("7", userDoc(uid)["image"])
        assertEquals("7", prefs.getString("userImage", null))
    }

    @Test
    fun avatarSignedOutIsLocal() {
        // A local user can change the avatar while offline. It is kept only in prefs, and no
        // message is shown.
        localUser()
        online(false)
        val home = home()
        home.click(R.id.image_edit_image_user)
        home.pickImage(8)
        assertEquals("8", prefs.getString("userImage", null))
        assertNull(home.shown<DialogShowMessage>())
    }

    @Test
    fun profilePanelShowsUserAndEdits() {
        signedInUser()
        online(true)
        val home = home()
        home.click(R.id.lay_info_user)
        val panel = home.shown<ProfileFragment>()!!
        // The panel is shown in the second frame layout, which must become visible.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.frame_layout_two).visibility)
        assertEquals("Sara", home.text(R.id.text_user_name_edit))
        assertEquals("sara", home.text(R.id.text_user_user_name))
        assertEquals(View.VISIBLE, panel.requireView().findViewById<View>(R.id.btn_logout).visibility)
        panel.click(R.id.lay_edit_name_user)
        val dialog = home.shown<BottomDialogChangeNameUser>()!!
        dialog.type(R.id.input_new_user_name, "Sara Noor")
        dialog.click(R.id.lot_save_new_name)
        // A rename made from the panel updates both the panel and the home header.
        assertEquals("Sara Noor", home.text(R.id.text_user_name_edit))
        assertEquals("Sara Noor", home.text(R.id.text_show_name_user))
        panel.click(R.id.image_user_profile_edit)
        home.pickImage(9)
        assertEquals("9", prefs.getString("userImage", null))
    }

    @Test
    fun avatarMissingFromThisVersionIsReported() {
        // An avatar index of 70 makes the home screen show a message as soon as it opens.
        localUser(image = "70")
        assertNotNull(home().shown<DialogShowMessage>())
    }

    @Test
    fun avatarStoredWhenThePanelIsOpenedAnewBeforeTheStoreAnswers() {
        val uid = signedInUser()
        online(true)
        val home = home()
        home.click(R.id.lay_info_user)
        home.shown<ProfileFragment>()!!.click(R.id.image_user_profile_edit)
        (home.shown<DialogShowImageUser>()!!.requireView().findViewById<RecyclerView>(R.id.rec_show_image_user)
            .row(9) as ViewGroup).getChildAt(0).performClick()
        home.findViewById<View>(R.id.lay_info_user).performClick()
        // Runs the panel transaction before idle() lets the store write finish.
        home.supportFragmentManager.executePendingTransactions()
        idle()
        assertEquals("9", userDoc(uid)["image"])
        assertEquals("9", prefs.getString("userImage", null))
    }

    @Test
    fun renameStoredWhenHomeIsRebuiltBeforeTheStoreAnswers() {
        val uid = signedInUser()
        online(true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        val home = controller.get()
        home.click(R.id.lay_info_user)
        home.shown<ProfileFragment>()!!.click(R.id.lay_edit_name_user)
        val dialog = home.shown<BottomDialogChangeNameUser>()!!
        dialog.type(R.id.input_new_user_name, "Sara Noor")
        // A plain click with no idle, so the home screen is recreated while the rename is still
        // pending.
        dialog.requireView().findViewById<View>(R.id.lot_save_new_name).performClick()
        controller.recreate()
        idle()
        assertEquals("Sara Noor", userDoc(uid)["name"])
        assertEquals("Sara Noor", prefs.getString("name", null))
    }

    @Test
    fun renameSheetClosesWhenHomeIsRebuilt() {
        signedInUser()
        online(true)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        home.get().click(R.id.image_edit_name_user)
        assertNotNull(home.get().shown<BottomDialogChangeNameUser>())
        // A rebuild must not bring the rename sheet back.
        home.recreate()
        idle()
        assertNull(home.get().shown<BottomDialogChangeNameUser>())
    }

    /** The details dialog on the splash screen, as its host shows it. */
    private fun detailsDialog(splash: SplashScreen): DialogEditDetailsUser {
        // Shown by hand with avatar 3, name "Sara" and country "dz", since the splash screen does
        // not show it by itself in this test.
        DialogEditDetailsUser.getDialog(3, "Sara", "dz").show(splash.supportFragmentManager, null)
        idle()
        return splash.shown<DialogEditDetailsUser>()!!
    }

    @Test
    fun detailsDialogSavesTheNewNameAndOpensHome() {
        localUser()
        val splash = launch(SplashScreen::class.java)
        val dialog = detailsDialog(splash)
        dialog.type(R.id.input_text_user_name_splash_activity, "Sara Noor")
        // Saving writes the name to prefs, closes the dialog, finishes the splash screen and
        // starts MainActivity.
        dialog.click(R.id.lot_save_data_user)
        assertEquals("Sara Noor", prefs.getString("name", null))
        assertNull(splash.shown<DialogEditDetailsUser>())
        assertTrue(splash.isFinishing)
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun detailsDialogClosesWhenTheSplashIsRebuilt() {
        localUser()
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup()
        idle()
        detailsDialog(splash.get())
        // A rebuild must not bring the details dialog back.
        splash.recreate()
        idle()
        assertNull(splash.get().shown<DialogEditDetailsUser>())
    }
}

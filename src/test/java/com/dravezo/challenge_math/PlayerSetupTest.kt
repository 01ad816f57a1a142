/*
 * Checks the pass-and-play player setup screen by driving its RecyclerView rows and its add/edit
 * dialog. row() waits for layout before fetching a bound row, and players() reads the adapter's
 * list without going through the screen. The tests cover the name checks, deleting and editing
 * players, the difficulty choice stored in prefs, and picking an avatar from a row. They also
 * check the intent that starts the game and the add dialog being dropped on rebuild.
 */
package com.dravezo.challenge_math

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.challenge_math.Activity.AddPlayerActivity
import com.dravezo.challenge_math.Activity.QuestionMultPlayersOffline
import com.dravezo.challenge_math.Adapter.ChallengePlayerAdapter
import com.dravezo.challenge_math.DialogsFragment.DialogAddPlayer
import com.dravezo.challenge_math.DialogsFragment.DialogShowImageUser
import com.dravezo.challenge_math.DialogsFragment.DialogShowMessage
import com.dravezo.challenge_math.Encapsulation.PlayerOffline
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.junit.Assert.assertTrue

/** Job 18: the pass-and-play player setup, from the home screen's "with friends" button. */
class PlayerSetupTest : OfflinePlayTest() {
    private fun AddPlayerActivity.row(i: Int): View {
        // Lets the list lay out first. The row at index i must already be bound, or the !! fails.
        settle(50)
        return findViewById<RecyclerView>(R.id.rec_challenge_player).findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun AddPlayerActivity.players() =
        (findViewById<RecyclerView>(R.id.rec_challenge_player).adapter as ChallengePlayerAdapter).arrayPlayer.map { it.nameUser to it.imageUser }

    @Test
    fun addEditRemovePlayersAndStart() {
        // Gives the stored user, Sara, avatar 4, which she carries as the first player into the
        // start intent.
        prefs.edit().putString("userImage", "4").commit()
        val setup = fromHome(R.id.button_play_with_friends) as AddPlayerActivity
        assertEquals("Tap here to add a player", setup.text(R.id.text_help))
        // Starting with only Sara in the list is refused with a message, and no activity is
        // started.
        setup.findViewById<View>(R.id.fab_start_play).performClick()
        settle()
        assertEquals("Add at least two players to start", setup.dialog<DialogShowMessage>().requireView().text(R.id.text_show_message))
        assertNull(nextStarted())

        setup.add("Al")
        // Names that are too short, such as "Al", keep the dialog open with an error on the field.
        assertEquals("The name is too short", setup.dialog<DialogAddPlayer>().requireView().findViewById<EditText>(R.id.input_challenge_name_add).error)
        setup.submit("Ali", avatar = 7)
        // The help hint's container is hidden once a second player is in the list.
        assertEquals(View.GONE, (setup.findViewById<View>(R.id.text_help).parent as View).visibility)
        setup.add("Omar")
        // Row 0 is Sara, so the added players sit at rows 1 and 2.
        assertEquals("Omar", setup.row(2).text(R.id.text_name_challenge_rec_offline))
        // Omar is deleted and Ali is edited. The dialog opens in edit mode, with its button
        // reading "Edit".
        setup.row(2).findViewById<View>(R.id.image_delete_challenge_from_rec_offline).performClick()
        setup.row(1).findViewById<View>(R.id.image_edit_name_after_add_rec).performClick()
        settle()
        assertEquals("Edit", setup.dialog<DialogAddPlayer>().requireView().findViewById<Button>(R.id.btn_add_player).text)
        setup.submit("Alia")
        assertEquals("Alia", setup.row(1).text(R.id.text_name_challenge_rec_offline))
        setup.findViewById<RadioGroup>(R.id.group_rd_difficult).findViewWithTag<View>("2").performClick()
        // The difficulty radio button writes its tag straight into prefs.
        assertEquals("2", prefs.getString("difficult_challenge_one_player", null))

        setup.findViewById<View>(R.id.fab_start_play).performClick()
        val start = nextStarted()!!
        assertEquals(QuestionMultPlayersOffline::class.java.name, start.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val players = start.getSerializableExtra("extra_challenges_or_friend") as ArrayList<PlayerOffline>
        // The intent carries the final list in order, with Sara on avatar 4 and the renamed Alia
        // on avatar 7.
        assertEquals(listOf("Sara" to 4, "Alia" to 7), players.map { it.nameUser to it.imageUser })
    }

    @Test
    fun nameIsCheckedAndARowsAvatarOpensThePickerAtOnce() {
        val setup = fromHome(R.id.button_play_with_friends) as AddPlayerActivity
        setup.add("")
        // An empty name gets its own error, separate from the too-short one.
        assertEquals("Please enter a name", setup.dialog<DialogAddPlayer>().requireView().findViewById<EditText>(R.id.input_challenge_name_add).error)
        setup.press<DialogAddPlayer>(R.id.image_close_add)
        setup.add("Ali", avatar = 1)
        // Tapping a row's avatar opens the picker at once. The item at position 5 then sets Ali's
        // avatar to 5, while Sara keeps 0.
        setup.row(1).findViewById<View>(R.id.image_challenge_rec_offline).performClick()
        settle(50)
        val pics = setup.dialog<DialogShowImageUser>().requireView().findViewById<RecyclerView>(R.id.rec_show_image_user)
        (pics.findViewHolderForAdapterPosition(5)!!.itemView as ViewGroup).getChildAt(0).performClick()
        settle()
        assertEquals(listOf("Sara" to 0, "Ali" to 5), setup.players())
    }

    /** Turning the phone while the add-player dialog is shown. */
    @Test
    fun addDialogClosesWhenTheScreenIsRebuilt() {
        home().findViewById<Button>(R.id.button_play_with_friends).performClick()
        // Built through a controller so that the screen can be recreated while the dialog is open.
        val c = Robolectric.buildActivity(AddPlayerActivity::class.java, nextStarted()).setup()
        idle()
        c.get().findViewById<View>(R.id.flt_btn_search_user).performClick()
        settle()
        assertTrue(c.get().dialog<DialogAddPlayer>().isAdded)
        c.recreate()
        idle()
        // The rebuilt screen must not restore the add dialog, and adding a player still works
        // afterwards.
        assertTrue(c.get().supportFragmentManager.fragments.none { it is DialogAddPlayer })
        c.get().add("Ali")
        assertEquals(listOf("Sara", "Ali"), c.get().players().map { it.first })
    }
}

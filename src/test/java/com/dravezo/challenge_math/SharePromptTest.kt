/*
 * Checks the share prompt on the find screen. count_end_challenge is seeded at 4. One virtual
 * online game is then started and quit through its exit dialog, and the game's result is handed
 * back to the find screen. The test expects the count to be 5 and the share dialog to be showing.
 */
package com.dravezo.challenge_math

import android.app.Activity
import com.dravezo.challenge_math.DialogsFragment.DialogExitFromChallenge
import com.dravezo.challenge_math.DialogsFragment.DialogShowShareAppWithFriend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 23: the share prompt after every fourth online game. */
class SharePromptTest : OnlineTest() {
    /**
     * Plays a virtual game and quits it: back, confirm the exit, then the lifecycle end from
     * OnlineTest's leave.
     */
    private fun playAndLeave(find: com.dravezo.challenge_math.Activity.FindChallengerActivity) {
        val game = startVirtual(find)
        game.onBackPressed()
        idle()
        click(dialog<DialogExitFromChallenge>(game)!!, R.id.btn_exit_challenge)
        assertTrue(game.isFinishing)
        leave(game)
        // Returns RESULT_CANCELED to the find screen for the game's own intent. receiveResult
        // matches the result to the start that intent made.
        shadowOf(find).receiveResult(game.intent, Activity.RESULT_CANCELED, null)
        idle()
    }

    @Test
    fun sharePromptAfterEveryFourthGame() {
        signedIn()
        prefs.edit().putInt("count_end_challenge", 4).commit()
        val find = openFind()
        playAndLeave(find)
        assertNotNull(dialog<DialogShowShareAppWithFriend>(find))
        // The counter rises by one for each ended game.
        assertEquals(5, prefs.getInt("count_end_challenge", 0))
    }
}

/*
 * Plays a game against the virtual opponent: a search finds no player, the game opens, the
 * opponent takes the first question, every later question is answered correctly until the end
 * dialog, then the saved degree is checked and exit closes the game.
 */
package com.dravezo.challenge_math

import com.dravezo.challenge_math.DialogsFragment.DialogEndChallengeOnlineCurrent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 21: no match in time, a game against the virtual opponent. */
class VirtualOpponentTest : OnlineTest() {
    @Test
    fun virtualOpponentAnswersByItselfAndAWinPays() {
        signedIn()
        val find = openFind()
        find.findViewById<android.view.View>(R.id.lay_find_challenge).performClick()
        // After 20 s with no match, the finder entry must hold no uid while the details view
        // already names an opponent.
        idle(20_000)
        assertNull(read("challengeFinder/${me.uid}").getString("uid"))
        assertTrue(text(find.findViewById(R.id.view_details_challenge), R.id.name_user).isNotEmpty())
        idle(15_000)
        waitFor { started != null }
        val game = follow() as com.dravezo.challenge_math.Activity.QuestionVRTwoPlayerOnline

        // I leave the first question to the opponent, then answer every next one at once.
        waitFor { buttons(game).all { it.isEnabled } }
        // Buttons switching off with no answer mark the first question as the opponent's, and the
        // shown degree must then leave 0.
        waitFor { !buttons(game).all { it.isEnabled } }
        waitFor { screen(game, R.id.degree_challenge_online) != "0" }
        while (dialog<DialogEndChallengeOnlineCurrent>(game) == null) {
            // Either the next question or the end dialog ends the wait, so the loop also stops
            // between questions.
            waitFor { buttons(game).all { it.isEnabled } || dialog<DialogEndChallengeOnlineCurrent>(game) != null }
            if (dialog<DialogEndChallengeOnlineCurrent>(game) != null) break
            val right = rightAnswer(game)
            buttons(game).first { it.text.toString() == right }.performClick()
            idle()
        }
        // 15 - 2 paid + 2 back + 2 per level from 3 to 4 (2 levels).
        assertEquals(19f, prefs.getFloat("degree", 0f))
        val end = dialog<DialogEndChallengeOnlineCurrent>(game)!!
        idle(1500)
        click(end, R.id.btn_exit)
        assertTrue(game.isFinishing)
    }
}

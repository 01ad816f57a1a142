package com.dravezo.challenge_math

import com.dravezo.challenge_math.DialogsFragment.DialogExitFromChallenge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 22: a live match through challengeUser/{pair}/question/question. */
class LiveMatchTest : OnlineTest() {
    @Test
    fun bothSidesAnswerThenIForfeit() {
        signedIn()
        val game = startMatch(openFind())
        assertEquals(read(qPath).getString("q"), screen(game, R.id.text_show_question_tow_player_online))
        assertEquals("Omar", screen(game, R.id.name_challenge_online))

        answer(game, right = true)
        val doc = read(qPath)
        assertEquals(1L, doc.getLong("degree_${me.uid}"))
        assertEquals(2L, doc.getLong("number_question"))
        assertEquals("Sara", doc.getString("who_answer"))
        assertEquals(doc.getString("q"), screen(game, R.id.text_show_question_tow_player_online))
        assertEquals("1", screen(game, R.id.degree_owner_device))

        otherAnswers(right = false, degree = -1)
        assertEquals("7 + 8", screen(game, R.id.text_show_question_tow_player_online))
        assertEquals("-1", screen(game, R.id.degree_challenge_online))
        assertTrue(toast, toast.contains("Omar"))

        game.onBackPressed()
        idle()
        click(dialog<DialogExitFromChallenge>(game)!!, R.id.btn_exit_challenge)
        assertEquals(true, read(qPath).getBoolean("exitChallenge"))
        assertTrue(game.isFinishing)
    }
}

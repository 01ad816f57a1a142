/*
 * Plays online matches between the signed-in user and the opponent him, using the OnlineTest
 * helpers. startMatch opens the match screen from the find screen. answer and otherAnswers write
 * each side's move into the shared question document at qPath. read and screen compare that
 * document with what the screen shows. The later tests leave, finish or rebuild the screen while a
 * countdown or dialog is still waiting. They pass only if the screen ends up destroyed or the
 * dialog is gone once the wait has run.
 */
package com.dravezo.challenge_math

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.DialogsFragment.DialogAfterCurrentAnswerOnline
import com.dravezo.challenge_math.DialogsFragment.DialogExitFromChallenge
import com.dravezo.challenge_math.DialogsFragment.DialogStartPlayOnline
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
        // One right answer stores a degree of 1 under degree_ plus this user's uid, sets
        // number_question to 2 and records this user as who_answer.
        assertEquals(1L, doc.getLong("degree_${me.uid}"))
        assertEquals(2L, doc.getLong("number_question"))
        assertEquals("Sara", doc.getString("who_answer"))
        assertEquals(doc.getString("q"), screen(game, R.id.text_show_question_tow_player_online))
        assertEquals("1", screen(game, R.id.degree_owner_device))

        // The opponent's wrong answer writes a degree of -1. The screen then shows the next
        // question and the opponent's degree, and a toast names the opponent.
        otherAnswers(right = false, degree = -1)
        assertEquals("7 + 8", screen(game, R.id.text_show_question_tow_player_online))
        assertEquals("-1", screen(game, R.id.degree_challenge_online))
        assertTrue(toast, toast.contains("Omar"))

        // Backing out first asks for confirmation; confirming sets exitChallenge in the shared
        // document and finishes the screen.
        game.onBackPressed()
        idle()
        click(dialog<DialogExitFromChallenge>(game)!!, R.id.btn_exit_challenge)
        assertEquals(true, read(qPath).getBoolean("exitChallenge"))
        assertTrue(game.isFinishing)
    }

    /** Leaving in the second before the question's countdown starts: nothing starts it after. */
    @Test
    fun leavingBeforeTheCountdownStartsEndsIt() {
        signedIn()
        val game = startMatch(openFind())
        leave(game)
        // After twenty seconds with no screen shown, the match screen must be destroyed.
        idle(20000)
        assertTrue(game.isDestroyed)
    }

    private fun showAnswerDialog(game: FragmentActivity) {
        idle(1000) // the question's countdown has started
        // The dialog must show its third argument, "15", as the answer.
        DialogAfterCurrentAnswerOnline.getDialog("1", "0", "15").show(game.supportFragmentManager, null)
        idle()
        assertEquals("15", text(dialog<DialogAfterCurrentAnswerOnline>(game)!!.requireView(), R.id.text_answer))
    }

    /** The match screen goes away while the answer dialog waits: its wait ends with it. */
    @Test
    fun answerDialogsWaitEndsWithTheMatchScreen() {
        signedIn()
        val game = startMatch(openFind())
        showAnswerDialog(game)
        // The screen is finished and left while the dialog waits; after DEFAULT_WAIT_TIME it must
        // be destroyed.
        game.finish()
        leave(game)
        idle(SplashScreen.DEFAULT_WAIT_TIME)
        assertTrue(game.isDestroyed)
    }

    /** Turning the phone while the answer dialog waits. */
    @Test
    fun answerDialogClosesWhenTheMatchScreenIsRebuilt() {
        signedIn()
        val game = startMatch(openFind())
        showAnswerDialog(game)
        // Once the wait has passed, the rebuilt screen must hold no answer dialog.
        val again = rebuild(game) as FragmentActivity
        idle(SplashScreen.DEFAULT_WAIT_TIME)
        assertNull(dialog<DialogAfterCurrentAnswerOnline>(again))
    }

    private fun startDialog(a: FragmentActivity, opponent: UserThisApp, clicks: MutableList<String>): DialogStartPlayOnline {
        // The callback records the opponent's name, so the list shows which dialog's button fired
        // and in what order.
        val d = DialogStartPlayOnline.getDialog(me, opponent, object : OnButtonDialogClick {
            override fun onClickButton(v: View?) {
                clicks.add(opponent.name)
            }
        })
        d.show(a.supportFragmentManager, null)
        idle()
        return d
    }

    /** Each match's start dialog shows its own opponent and answers its own screen; turning the phone closes it. */
    @Test
    fun startDialogShowsEachMatchsOpponentAndClosesWhenRebuilt() {
        signedIn()
        val find = openFind()
        val clicks = ArrayList<String>()
        // Clicking each start button in turn records Omar and then Lina.
        click(startDialog(find, him, clicks), R.id.btn_start_play_online)
        val next = UserThisApp("tokC", "thirdUid", "7", "Lina", "lina_c", "eg")
        val d = startDialog(find, next, clicks)
        assertEquals("Lina", text(d.requireView(), R.id.name_challenge))
        click(d, R.id.btn_start_play_online)
        assertEquals(listOf("Omar", "Lina"), clicks)

        // A third dialog is shown and the screen rebuilt; after 15 seconds that dialog is gone and
        // no third click was recorded.
        startDialog(find, him, clicks)
        val again = rebuild(find) as FragmentActivity
        idle(15000)
        assertNull(dialog<DialogStartPlayOnline>(again))
        assertEquals(listOf("Omar", "Lina"), clicks)
    }
}

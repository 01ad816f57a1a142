/*
 * Drives the pass-and-play game through Robolectric, using extension helpers on the game activity.
 * turn() hands the phone to a player through the DialogChallenges prompt, play() adds an answer,
 * and rows() reads the review and end dialogs by binding their adapters directly. Games start
 * either from the player setup or from an intent that carries a ready list of PlayerOffline. A
 * turn is only reachable after the start dialog's button has been pressed, and each question round
 * is closed with the review dialog's next button. The tests check the scoring, the one-use helps,
 * when a player is put out, and what survives when the screen is rebuilt.
 */
package com.dravezo.challenge_math

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.challenge_math.Activity.AddPlayerActivity
import com.dravezo.challenge_math.Activity.QuestionMultPlayersOffline
import com.dravezo.challenge_math.DialogsFragment.DialogBetweenQuestion
import com.dravezo.challenge_math.DialogsFragment.DialogChallenges
import com.dravezo.challenge_math.DialogsFragment.DialogEndChallengeOffline
import com.dravezo.challenge_math.DialogsFragment.DialogExitFromChallenge
import com.dravezo.challenge_math.DialogsFragment.DialogLoserPlayers
import com.dravezo.challenge_math.DialogsFragment.DialogStartPlayMorePlayerOffline
import com.dravezo.challenge_math.Encapsulation.PlayerOffline
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/** Job 19: the pass-and-play game, from the home screen through the player setup. */
class PassAndPlayTest : OfflinePlayTest() {
    /**
     * The question text view and the answer button group; these two ids are handed to every answer
     * and rightAnswer call in this class.
     */
    private val question = R.id.text_show_question_tow_player
    private val buttons = R.id.layout_button_answer_two_player

    /** Hands the phone to the next player: checks whose turn and which question, then shows it. */
    private fun QuestionMultPlayersOffline.turn(name: String, n: Int) {
        // The prompt that comes between turns. It must name the question number and the player
        // whose turn it is; the double space in the expected text matches the prompt exactly.
        val d = dialog<DialogChallenges>().requireView()
        assertEquals("Question $n", d.text(R.id.show_number_question))
        assertEquals("$name  choose your answer", d.text(R.id.show_know_user_select))
        // Only after this press does the question become answerable, and the game screen then
        // shows the current player's name.
        press<DialogChallenges>(R.id.btn_show_question)
        assertEquals(name, text(R.id.text_name_player))
    }

    private fun QuestionMultPlayersOffline.play(name: String, n: Int, right: Boolean) {
        // Every call to play() must go through turn() first, because the question stays hidden
        // until the turn prompt is dismissed.
        turn(name, n)
        answer(buttons, question, right)
    }

    /** The rows of a review or end dialog, as its adapter draws them: name, answer, degree. */
    private fun View.rows(rec: Int): List<Triple<String, String, String>> {
        // Used for DialogBetweenQuestion and DialogEndChallengeOffline, whose rows show each
        // player's name, answer and degree.
        val r = findViewById<RecyclerView>(rec)
        @Suppress("UNCHECKED_CAST") val a = r.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Creates a fresh view holder of view type 0 for every position and binds it. Rows are
        // therefore read straight from the adapter, covering all itemCount entries even when the
        // list has not been laid out on screen.
        return (0 until a.itemCount).map { i -> a.createViewHolder(r, 0).also { a.bindViewHolder(it, i) }.itemView }
            .map { Triple(it.text(R.id.name_challenge_view), it.text(R.id.answer_challenge_view), it.text(R.id.count_challenge_degree)) }
    }

    @Test
    fun playRoundsUntilOneIsLeftThenPlayAgainAndQuit() {
        // The setup list already starts with Sara, the stored user, so adding Ali gives two
        // players, with Sara taking the first turn.
        val setup = fromHome(R.id.button_play_with_friends) as AddPlayerActivity
        setup.add("Ali")
        // The radio button tagged "2" picks the difficulty that is later checked by the question-3
        // pattern below.
        setup.findViewById<View>(R.id.group_rd_difficult).findViewWithTag<View>("2").performClick()
        setup.findViewById<View>(R.id.fab_start_play).performClick()
        val game = follow() as QuestionMultPlayersOffline
        game.press<DialogStartPlayMorePlayerOffline>(R.id.btn_start_play)
        // Holds Ali's wrong answer from the last round, so that the end dialog can be checked
        // against it.
        var wrong = ""
        for (n in 1..3) {
            game.play("Sara", n, right = true)
            // Snapshot of Sara's question and button order. Ali must get the same question with
            // the buttons in the same order.
            val q = game.text(question)
            val order = game.answers(buttons).map { it.text }
            game.turn("Ali", n)
            assertEquals(q, game.text(question))
            assertEquals(order, game.answers(buttons).map { it.text })
            val right = game.rightAnswer(question)
            // The first button whose text differs from the right answer; the end-dialog check
            // expects this to be the answer recorded for Ali.
            wrong = game.answers(buttons).first { it.text != right }.text.toString()
            game.answer(buttons, question, right = false)
            if (n < 3) {
                val review = game.dialog<DialogBetweenQuestion>().requireView()
                assertEquals(q, review.text(R.id.text_question_player))
                assertEquals(right, review.text(R.id.text_current_answer))
                // Sara scores 3 for each right answer, so her degree after question n is 3*n (for
                // example 6 after question 2), while Ali stays at 0.
                assertEquals(listOf(Triple("Sara", right, "${3 * n}"), Triple("Ali", wrong, "0")), review.rows(R.id.rec_player_between_question))
                game.press<DialogBetweenQuestion>(R.id.btn_next_question)
            } else assertTrue(Regex("\\d+[*/]\\d+").matches(q)) // the setup's difficulty 2: no ^ and, at question 3, * or /
        }
        val end = game.dialog<DialogEndChallengeOffline>().requireView()
        // The final standings: Sara has 9 from three right answers and Ali has 0.
        assertEquals(listOf("Sara" to "9", "Ali" to "0"), end.rows(R.id.rec_player_end_challenge_offline).map { it.first to it.third })
        assertEquals(wrong, end.rows(R.id.rec_player_end_challenge_offline)[1].second)

        // The end dialog's next button starts a new game, which again opens with its start dialog.
        game.press<DialogEndChallengeOffline>(R.id.btn_next_question) // play again
        game.press<DialogStartPlayMorePlayerOffline>(R.id.btn_start_play)
        // In the replayed game the first turn goes to Ali and his degree is back to 0.
        game.turn("Ali", 1)
        assertEquals("0", game.text(R.id.text_degree_player))
        assertTrue(Regex("\\d+[+-]\\d+").matches(game.text(question))) // question 1 again: + or -
        // The back button shows the exit dialog. Cancel keeps the game running, while exit
        // finishes the screen.
        game.onBackPressed(); idle()
        game.press<DialogExitFromChallenge>(R.id.btn_cancel)
        assertFalse(game.isFinishing)
        game.onBackPressed(); idle()
        game.press<DialogExitFromChallenge>(R.id.btn_exit_challenge)
        assertTrue(game.isFinishing)
    }

    @Test
    fun helpsOncePerPlayerAndEliminationOfThoseNineBehind() {
        // Three players built directly and passed in the intent extra, which skips the setup
        // screen. Every player starts with the same constructor values.
        val players = arrayListOf("A", "B", "C").mapTo(ArrayList()) { PlayerOffline(1, it, 0, 0, ArrayList(), 0) }
        val game = launch(QuestionMultPlayersOffline::class.java, Intent().putExtra("extra_challenges_or_friend", players))
        val deleteTwo = game.findViewById<View>(R.id.image_delete_two_answer_two_player)
        val skip = game.findViewById<View>(R.id.image_swap_answer_two_player)
        game.press<DialogStartPlayMorePlayerOffline>(R.id.btn_start_play)
        game.turn("A", 1)
        // A's delete-two help must leave the right answer enabled and disable exactly two of the
        // other answers.
        deleteTwo.performClick()
        val right = game.rightAnswer(question)
        assertTrue(game.answers(buttons).first { it.text == right }.isEnabled)
        assertEquals(2, game.answers(buttons).count { !it.isEnabled })
        game.answer(buttons, question, right = true)
        game.turn("B", 1)
        // B uses skip. settle() lets it take effect before C's turn, and the review then shows
        // "Skip" as B's answer with the 3 points of a right answer.
        skip.performClick()
        settle()
        game.play("C", 1, right = false)
        val rows = game.dialog<DialogBetweenQuestion>().requireView().rows(R.id.rec_player_between_question)
        // After question 1: A has 3 (right), B has 3 (skip) and C has 0 (wrong).
        assertEquals(listOf("A" to "3", "B" to "3", "C" to "0"), rows.map { it.first to it.third })
        assertEquals("Skip", rows[1].second)
        game.press<DialogBetweenQuestion>(R.id.btn_next_question)

        game.turn("A", 2)
        // Each help can be used once per player per game. A's delete-two is hidden at question 2
        // while skip stays visible, and B's buttons show the reverse.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), listOf(deleteTwo.visibility, skip.visibility))
        game.answer(buttons, question, right = true)
        game.turn("B", 2)
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(deleteTwo.visibility, skip.visibility))
        game.answer(buttons, question, right = false)
        game.play("C", 2, right = false)
        game.press<DialogBetweenQuestion>(R.id.btn_next_question)
        game.play("A", 3, right = true)
        game.play("B", 3, right = false)
        // The running scores reach A 9, B 3 and C 0.
        game.play("C", 3, right = false) // 9 behind A: out; B is 6 behind and stays
        assertEquals("C left the challenge", game.dialog<DialogLoserPlayers>().requireView().text(R.id.text_show_remove_challenge_or_over))
        game.press<DialogLoserPlayers>(R.id.btn_continue_play)
        // Once C is out, the game goes on with only A and B, so question 4 goes from A to B.
        game.press<DialogBetweenQuestion>(R.id.btn_next_question)
        game.turn("A", 4)
        game.answer(buttons, question, right = true)
        game.turn("B", 4)
    }

    /** Turning the phone while the start or the review dialog is shown: the screen starts the game afresh. */
    @Test
    fun startAndReviewDialogsCloseWhenTheScreenIsRebuilt() {
        // A two-player game built through a kept controller, so that the test can recreate it the
        // way a rotation does.
        val players = arrayListOf("A", "B").mapTo(ArrayList()) { PlayerOffline(1, it, 0, 0, ArrayList(), 0) }
        val c = Robolectric.buildActivity(QuestionMultPlayersOffline::class.java, Intent().putExtra("extra_challenges_or_friend", players)).setup()
        idle()
        c.recreate()
        idle()
        var game = c.get()
        // After a rebuild there must be exactly one start dialog, not a restored copy alongside a
        // new one.
        assertEquals(1, game.supportFragmentManager.fragments.count { it is DialogStartPlayMorePlayerOffline })
        // The rebuilt start dialog still lists both players from the intent.
        assertEquals(2, game.dialog<DialogStartPlayMorePlayerOffline>().requireView().findViewById<RecyclerView>(R.id.rec_player_offline).adapter!!.itemCount)
        game.press<DialogStartPlayMorePlayerOffline>(R.id.btn_start_play)
        game.play("A", 1, right = true)
        game.play("B", 1, right = true)
        // The review dialog is showing when the screen is rebuilt.
        assertTrue(game.dialog<DialogBetweenQuestion>().isAdded)
        c.recreate()
        idle()
        game = c.get()
        // The rebuilt screen drops the review dialog and shows the start dialog again, so the game
        // begins afresh.
        assertTrue(game.supportFragmentManager.fragments.none { it is DialogBetweenQuestion })
        assertTrue(game.dialog<DialogStartPlayMorePlayerOffline>().isAdded)
    }

    /** The system rebuilds the screen (rotation): the rebuilt game starts over with its own start dialog only. */
    private fun ActivityController<QuestionMultPlayersOffline>.rebuilt(): QuestionMultPlayersOffline {
        recreate()
        idle()
        // The rebuilt screen must hold only the start dialog, with no turn, end or out dialog left
        // behind.
        assertEquals(listOf(DialogStartPlayMorePlayerOffline::class.java), get().supportFragmentManager.fragments.map { it.javaClass })
        return get()
    }

    private fun game(vararg names: String): ActivityController<QuestionMultPlayersOffline> {
        // Each named player gets the same starting PlayerOffline values, as in the other tests
        // here.
        val players = names.mapTo(ArrayList()) { PlayerOffline(1, it, 0, 0, ArrayList(), 0) }
        return Robolectric.buildActivity(QuestionMultPlayersOffline::class.java, Intent().putExtra("extra_challenges_or_friend", players)).setup().also { idle() }
    }

    @Test
    fun dialogsCloseWhenTheScreenIsRebuilt() {
        val two = game("A", "B")
        two.get().press<DialogStartPlayMorePlayerOffline>(R.id.btn_start_play)
        // Rebuilds while the first turn prompt is up.
        two.get().dialog<DialogChallenges>()
        var game = two.rebuilt()
        game.press<DialogStartPlayMorePlayerOffline>(R.id.btn_start_play)
        for (n in 1..3) {
            game.play("A", n, right = true)
            game.play("B", n, right = false)
            if (n < 3) game.press<DialogBetweenQuestion>(R.id.btn_next_question)
        }
        // Two players with A right and B wrong three times: B ends 9 behind, so the end dialog is
        // up when the screen is rebuilt.
        game.dialog<DialogEndChallengeOffline>()
        game = two.rebuilt()
        game.press<DialogStartPlayMorePlayerOffline>(R.id.btn_start_play)
        game.turn("A", 1)

        // With three players, C falls 9 behind after question 3 while A and B are level, so only C
        // is put out. The screen is then rebuilt over the out dialog.
        val three = game("A", "B", "C")
        game = three.get()
        game.press<DialogStartPlayMorePlayerOffline>(R.id.btn_start_play)
        for (n in 1..3) {
            game.play("A", n, right = true)
            game.play("B", n, right = true)
            game.play("C", n, right = false)
            if (n < 3) game.press<DialogBetweenQuestion>(R.id.btn_next_question)
        }
        assertEquals("C left the challenge", game.dialog<DialogLoserPlayers>().requireView().text(R.id.text_show_remove_challenge_or_over))
        game = three.rebuilt()
        game.press<DialogStartPlayMorePlayerOffline>(R.id.btn_start_play)
        game.turn("A", 1)
    }
}

/*
 * Plays QuestionOnePlayerOffline through its dialogs, as a user would. A game starts from the home
 * button, or through solo, which stores time, difficulty and rescue count before launching and
 * pressing start. click answers right or wrong through the answer buttons, and press and dialog
 * find dialog fragments by type. The stored "degree" and "count_play_in_level" carry results
 * between runs: a cash-out keeps the whole run, a loss keeps half. The last tests check that a
 * rebuilt screen keeps only its start dialog.
 */
package com.dravezo.challenge_math

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import com.dravezo.anasmugally.DialogRewardedInterstitialAd
import com.dravezo.anasmugally.MyAds
import com.dravezo.challenge_math.Activity.QuestionOnePlayerOffline
import com.dravezo.challenge_math.DialogsFragment.DialogAfterAnswerCurrent
import com.dravezo.challenge_math.DialogsFragment.DialogAfterAnswerError
import com.dravezo.challenge_math.DialogsFragment.DialogEndChallengeOnPlayer
import com.dravezo.challenge_math.DialogsFragment.DialogExitFromChallenge
import com.dravezo.challenge_math.DialogsFragment.DialogNextQuestion
import com.dravezo.challenge_math.DialogsFragment.DialogStartPlayOnPlayerOffline
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/** Job 17: the solo game, from the home screen's "play alone" button. */
class SoloGameTest : OfflinePlayTest() {
    /**
     * Answers through this screen's answer-button layout, with the answer worked out from the
     * shown question text.
     */
    private fun QuestionOnePlayerOffline.click(right: Boolean) = answer(R.id.layout_button_answer, R.id.text_show_question, right)

    @Test
    fun playAloneAnswerAndCashOut() {
        val game = fromHome(R.id.button_play_with_yourself) as QuestionOnePlayerOffline
        val v = game.dialog<DialogStartPlayOnPlayerOffline>().requireView()
        // Time and difficulty buttons are found by tag. The tag is the value stored on start.
        v.findViewById<RadioGroup>(R.id.group_rd_time).findViewWithTag<Button>("1").performClick()
        v.findViewById<RadioGroup>(R.id.group_rd_difficult).findViewWithTag<Button>("1").performClick()
        game.press<DialogStartPlayOnPlayerOffline>(R.id.btn_start_play)
        assertEquals("1", prefs.getString("tiem_challenge_one_player", null))
        // With no stored degree, the screen starts at 15.
        assertEquals("15", game.text(R.id.text_degree))

        game.click(right = true)
        // At time 1 and difficulty 1 the step is 0.5, and question k is worth k × 0.5. After the
        // first right answer the run holds 0.5 and the next question is worth 1.
        assertEquals("0.5", game.dialog<DialogAfterAnswerCurrent>().requireView().text(R.id.text_show_all_degree_won_ok))
        assertEquals("1", game.dialog<DialogAfterAnswerCurrent>().requireView().text(R.id.text_show_degree_for_next_question))
        game.press<DialogAfterAnswerCurrent>(R.id.btn_next_question)
        game.click(right = true)
        // 0.5 + 1 = 1.5 for the run, shown on top of the balance: 15 + 1.5 = 16.5.
        assertEquals("1.5", game.dialog<DialogAfterAnswerCurrent>().requireView().text(R.id.text_show_all_degree_won_ok))
        assertEquals("16.5", game.text(R.id.text_degree))
        // Going out keeps the whole run and stores 16.5. The start dialog then shows again, and
        // exiting from it finishes the screen.
        game.press<DialogAfterAnswerCurrent>(R.id.btn_go_out)
        assertEquals(16.5f, prefs.getFloat("degree", 0f))
        game.press<DialogStartPlayOnPlayerOffline>(R.id.btn_exit_act)
        assertTrue(game.isFinishing)
    }

    /** A solo run with the stored time and difficulty (as the start dialog remembers them) and rescue count. */
    private fun solo(time: String, difficulty: String, countPlay: Int = 3): QuestionOnePlayerOffline {
        // Keys are spelled as the app stores them. countPlay is the loss count that decides
        // whether a rescue is offered.
        prefs.edit().putString("tiem_challenge_one_player", time).putString("difficult_challenge_one_player", difficulty)
            .putInt("count_play_in_level", countPlay).commit()
        val game = launch(QuestionOnePlayerOffline::class.java, Intent().putExtra("is_one_player", true))
        game.press<DialogStartPlayOnPlayerOffline>(R.id.btn_start_play)
        return game
    }

    @Test
    fun startDialogRemembersChoicesAndShowsTheStep() {
        prefs.edit().putString("tiem_challenge_one_player", "2").putString("difficult_challenge_one_player", "2").commit()
        val game = launch(QuestionOnePlayerOffline::class.java, Intent().putExtra("is_one_player", true))
        val v = game.dialog<DialogStartPlayOnPlayerOffline>().requireView()
        val time = v.findViewById<RadioGroup>(R.id.group_rd_time)
        val difficulty = v.findViewById<RadioGroup>(R.id.group_rd_difficult)
        assertTrue(time.findViewWithTag<RadioButton>("2").isChecked && difficulty.findViewWithTag<RadioButton>("2").isChecked)
        // Time 2 with difficulty 2 gives a step of 0.3.
        assertEquals("Level: Medium\nEach right answer adds 0.3 degree", v.text(R.id.text_show_help))
        // The expected steps fit 0.1 × (6 − time − difficulty): (1,1) gives 0.5, (1,2) gives 0.4,
        // (3,2) gives 0.2, (3,3) gives 0.1.
        for ((t, d, step) in listOf(Triple("1", "1", "0.5"), Triple("1", "2", "0.4"), Triple("3", "2", "0.2"), Triple("3", "3", "0.1"))) {
            time.findViewWithTag<Button>(t).performClick()
            difficulty.findViewWithTag<Button>(d).performClick()
            assertTrue(v.text(R.id.text_show_help).endsWith("adds $step degree"))
        }
        // The last choices clicked are the ones stored, before any start.
        assertEquals("3", prefs.getString("tiem_challenge_one_player", null))
        assertEquals("3", prefs.getString("difficult_challenge_one_player", null))
    }

    @Test
    fun wrongAnswerAndTimeOutKeepHalfTheRun() {
        // A loss count of 0 means losses end the run with no rescue offer.
        val game = solo("1", "1", countPlay = 0)
        game.click(right = true)
        game.press<DialogAfterAnswerCurrent>(R.id.btn_next_question)
        val right = game.rightAnswer(R.id.text_show_question)
        game.click(right = false)
        val error = game.dialog<DialogAfterAnswerError>().requireView()
        assertEquals(right, error.text(R.id.text_current_answer))
        assertEquals("Wrong answer", error.text(R.id.text_type_worn))
        // A loss keeps half the run: a run of 0.5 keeps 0.25. It is stored exactly as 15.25 but
        // shown cut to "0.2".
        assertEquals("0.5", error.text(R.id.text_show_all_degree_won_error))
        assertEquals("0.2", error.text(R.id.text_show_degree_won))
        assertEquals(15.25f, prefs.getFloat("degree", 0f))
        // Each lost run raises the loss count by one.
        assertEquals(1, prefs.getInt("count_play_in_level", -1))

        game.press<DialogAfterAnswerError>(R.id.btn_try_challenge)
        // The balance 15.25 shows cut to one decimal, as 15.2.
        assertEquals("15.2", game.text(R.id.text_degree))
        game.click(right = true)
        // A new run starts again at question 1.
        assertEquals("1", game.dialog<DialogAfterAnswerCurrent>().requireView().text(R.id.text_count_question))
        game.press<DialogAfterAnswerCurrent>(R.id.btn_next_question)
        // 7.1 seconds, past the question time for time choice 1, so the question times out.
        settle(7100)
        assertEquals("Time is up", game.dialog<DialogAfterAnswerError>().requireView().text(R.id.text_type_worn))
        // The timeout keeps half of that run's 0.5: 15.25 + 0.25 = 15.5.
        assertEquals(15.5f, prefs.getFloat("degree", 0f))
        assertEquals(2, prefs.getInt("count_play_in_level", -1))
        // Both losses share a single interstitial counter, keyed by the screen's class name.
        assertEquals(setOf(QuestionOnePlayerOffline::class.java.name), MyAds.getAds(game).mapInterstitialAd!!.keys) // one ad counter
        game.press<DialogAfterAnswerError>(R.id.btn_exit_act)
        assertTrue(game.isFinishing)
    }

    @Test
    fun rescueByRewardedAdOnceARun() {
        // The default loss count of 3 makes the next wrong answer offer a rescue.
        val game = solo("1", "1")
        game.click(right = true)
        game.press<DialogAfterAnswerCurrent>(R.id.btn_next_question)
        game.click(right = false)
        // Accepting the rewarded ad rescues the run. The loss count resets to 0, and the run's 0.5
        // carries into the next question.
        game.press<DialogRewardedInterstitialAd>(R.id.btn_show_rewarded_interstitial_ad)
        game.press<DialogNextQuestion>(R.id.btn_next_question)
        assertEquals(0, prefs.getInt("count_play_in_level", -1))
        assertEquals("0.5", game.text(R.id.text_degree_plus))
        game.click(right = true)
        // The rescued run continues at question 2 rather than restarting.
        assertEquals("2", game.dialog<DialogAfterAnswerCurrent>().requireView().text(R.id.text_count_question))
        game.press<DialogAfterAnswerCurrent>(R.id.btn_next_question)
        // Puts the loss count back to 3, to show that the count is not what stops a second rescue
        // in the same run.
        prefs.edit().putInt("count_play_in_level", 3).commit()
        game.click(right = false) // one rescue a run: this loss ends it
        // The run of 0.5 + 1 = 1.5 ends with half kept: 15 + 0.75 = 15.75.
        assertEquals(15.75f, prefs.getFloat("degree", 0f))

        game.press<DialogAfterAnswerError>(R.id.btn_try_challenge)
        game.click(right = false) // a new run may be rescued again; declining loses it
        game.press<DialogRewardedInterstitialAd>(R.id.btn_cancel_rewarded_interstitial_ad)
        assertEquals("Wrong answer", game.dialog<DialogAfterAnswerError>().requireView().text(R.id.text_type_worn))
        assertEquals(2, prefs.getInt("count_play_in_level", -1))
    }

    @Test
    fun helpsWorkOnceARun() {
        val game = solo("3", "3", countPlay = 0)
        // The two helps each act once per run.
        val deleteTwo = game.findViewById<View>(R.id.lay_help_delete_two_answer)
        val swap = game.findViewById<View>(R.id.lay_help_swap_answer)
        deleteTwo.performClick()
        val right = game.rightAnswer(R.id.text_show_question)
        val buttons = game.answers(R.id.layout_button_answer)
        // Delete-two disables exactly two buttons and leaves the right answer enabled.
        assertEquals(2, buttons.count { !it.isEnabled })
        assertTrue(buttons.first { it.text == right }.isEnabled)
        swap.performClick()
        settle()
        // Swapping draws a new question and enables every button again.
        assertTrue(game.answers(R.id.layout_button_answer).all { it.isEnabled })
        // Both helps drop their click listeners once used.
        assertFalse(deleteTwo.hasOnClickListeners() || swap.hasOnClickListeners())
        game.click(right = true) // the swapped question took the same place, with no penalty
        assertEquals("1", game.dialog<DialogAfterAnswerCurrent>().requireView().text(R.id.text_count_question))
        // Time 3 with difficulty 3 gives a step of 0.1 for question 1.
        assertEquals("0.1", game.dialog<DialogAfterAnswerCurrent>().requireView().text(R.id.text_show_all_degree_won_ok))
        game.press<DialogAfterAnswerCurrent>(R.id.btn_next_question)
        game.click(right = false)
        game.press<DialogAfterAnswerError>(R.id.btn_try_challenge)
        // A new run after a loss gives the helps back.
        assertTrue(deleteTwo.hasOnClickListeners() && swap.hasOnClickListeners())
    }

    @Test
    fun fifteenRightAnswersEndTheChallenge() {
        val game = solo("1", "1", countPlay = 0)
        // Fourteen right answers, each followed by the next-question dialog. The fifteenth answer
        // opens the end dialog instead.
        repeat(14) {
            game.click(right = true)
            game.press<DialogAfterAnswerCurrent>(R.id.btn_next_question)
        }
        game.click(right = true)
        val end = game.dialog<DialogEndChallengeOnPlayer>().requireView()
        // .5 + 1 + ... + 7.5 = 60 for the run, all of it kept.
        assertEquals("60", end.text(R.id.text_show_all_degree_won_ok))
        // The whole run is kept on top of 15: 15 + 60 = 75.
        assertEquals("75", end.text(R.id.text_show_all_degree_my_app))
        assertEquals(75f, prefs.getFloat("degree", 0f))
        assertEquals("75", game.text(R.id.text_degree))
        // Continuing keeps the balance and starts a new run.
        game.press<DialogEndChallengeOnPlayer>(R.id.btn_next_question)
        assertEquals("75", game.text(R.id.text_degree))
        game.click(right = true) // a new run, from its first question
        assertEquals("1", game.dialog<DialogAfterAnswerCurrent>().requireView().text(R.id.text_count_question))
        assertEquals("0.5", game.dialog<DialogAfterAnswerCurrent>().requireView().text(R.id.text_show_all_degree_won_ok))
    }

    @Test
    fun leavingTheGameStopsTheQuestionTimer() {
        prefs.edit().putString("tiem_challenge_one_player", "1").putString("difficult_challenge_one_player", "1")
            .putInt("count_play_in_level", 0).commit()
        // Built directly instead of through solo, so the controller can drive the lifecycle.
        val screen = Robolectric.buildActivity(QuestionOnePlayerOffline::class.java, Intent().putExtra("is_one_player", true)).setup()
        idle()
        screen.get().press<DialogStartPlayOnPlayerOffline>(R.id.btn_start_play)
        // The screen is destroyed while a question's timer is running.
        screen.pause().stop().destroy()
        idle(8000) // past the question's time
        // After 8 seconds, no loss was counted and no degree was stored. The timer did not fire
        // after destroy.
        assertEquals(0, prefs.getInt("count_play_in_level", -1))
        assertFalse(prefs.contains("degree"))
    }

    @Test
    fun backAsksBeforeQuitting() {
        val game = solo("1", "1", countPlay = 0)
        game.click(right = true)
        game.press<DialogAfterAnswerCurrent>(R.id.btn_next_question)
        game.onBackPressed(); idle()
        // Cancelling the exit dialog keeps the game running and stores nothing.
        game.press<DialogExitFromChallenge>(R.id.btn_cancel)
        assertFalse(game.isFinishing)
        assertFalse(prefs.contains("degree"))
        game.onBackPressed(); idle()
        game.press<DialogExitFromChallenge>(R.id.btn_exit_challenge)
        assertTrue(game.isFinishing)
        // Confirming the exit keeps half of the run's 0.5: 15 + 0.25 = 15.25.
        assertEquals(15.25f, prefs.getFloat("degree", 0f))
    }

    /** Turning the phone while the right-answer dialog is shown: the screen starts afresh. */
    @Test
    fun rightAnswerDialogClosesWhenTheScreenIsRebuilt() {
        prefs.edit().putString("tiem_challenge_one_player", "1").putString("difficult_challenge_one_player", "1").commit()
        val c = Robolectric.buildActivity(QuestionOnePlayerOffline::class.java, Intent().putExtra("is_one_player", true)).setup()
        idle()
        c.get().press<DialogStartPlayOnPlayerOffline>(R.id.btn_start_play)
        c.get().click(right = true)
        assertTrue(c.get().dialog<DialogAfterAnswerCurrent>().isAdded)
        // Rebuilds the activity as the system does on a configuration change.
        c.recreate()
        idle()
        assertTrue(c.get().supportFragmentManager.fragments.none { it is DialogAfterAnswerCurrent })
        assertTrue(c.get().dialog<DialogStartPlayOnPlayerOffline>().isAdded)
    }

    /** The system rebuilds the screen (rotation): the rebuilt game starts over with its own start dialog only. */
    private fun ActivityController<QuestionOnePlayerOffline>.rebuilt(): QuestionOnePlayerOffline {
        // Checks that the only fragment left after the rebuild is the start dialog.
        recreate()
        idle()
        assertEquals(listOf(DialogStartPlayOnPlayerOffline::class.java), get().supportFragmentManager.fragments.map { it.javaClass })
        return get()
    }

    @Test
    fun dialogsCloseWhenTheScreenIsRebuilt() {
        prefs.edit().putString("tiem_challenge_one_player", "1").putString("difficult_challenge_one_player", "1")
            .putInt("count_play_in_level", 0).commit()
        val c = Robolectric.buildActivity(QuestionOnePlayerOffline::class.java, Intent().putExtra("is_one_player", true)).setup()
        idle()
        // Rebuilt once before any start as well, so the start dialog itself survives a rebuild.
        var game = c.rebuilt()
        game.press<DialogStartPlayOnPlayerOffline>(R.id.btn_start_play)
        assertEquals("15", game.text(R.id.text_degree))
        // A loss count of 0 turns the wrong answer into the error dialog, with no rescue.
        game.click(right = false)
        game.dialog<DialogAfterAnswerError>()
        game = c.rebuilt()
        game.press<DialogStartPlayOnPlayerOffline>(R.id.btn_start_play)
        val none = object : OnButtonDialogClick { override fun onClickButton(v: View?) {} }
        // The end dialog is shown directly with listeners that do nothing, so that reaching it
        // needs no fifteen-answer run.
        DialogEndChallengeOnPlayer.getDialog(none, none, 1f, 16f).show(game.supportFragmentManager, null)
        idle()
        game = c.rebuilt()
        game.press<DialogStartPlayOnPlayerOffline>(R.id.btn_start_play)
        // A loss count of 3 makes the next wrong answer show the rescue offer.
        prefs.edit().putInt("count_play_in_level", 3).commit()
        game.click(right = false) // the rescue offer
        game.dialog<DialogRewardedInterstitialAd>()
        game = c.rebuilt()
        game.press<DialogStartPlayOnPlayerOffline>(R.id.btn_start_play)
        game.click(right = false)
        game.press<DialogRewardedInterstitialAd>(R.id.btn_show_rewarded_interstitial_ad)
        // Accepting the rescue leads to the next-question dialog, the last dialog kind checked
        // against a rebuild.
        game.dialog<DialogNextQuestion>()
        game = c.rebuilt()
        game.press<DialogStartPlayOnPlayerOffline>(R.id.btn_start_play)
        game.onBackPressed(); idle()
        game.dialog<DialogExitFromChallenge>()
        game = c.rebuilt()
        game.press<DialogStartPlayOnPlayerOffline>(R.id.btn_start_play)
        game.onBackPressed(); idle()
        // After all the rebuilds, back and exit still finish the screen.
        game.press<DialogExitFromChallenge>(R.id.btn_exit_challenge)
        assertTrue(game.isFinishing)
    }
}

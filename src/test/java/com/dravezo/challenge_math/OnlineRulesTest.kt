/*
 * Checks the online-match rules against prefs and Firestore, using the OnlineTest helpers.
 * signedIn sets the starting degree and openFind opens FindChallengerActivity. startMatch plays
 * into QuestionTwoPlayerOnline. other and otherAnswers act as the opponent on the shared question
 * document, and read checks what was written. Costs and rewards are checked through the stored
 * "degree" float after each step. Many tests also leave, rebuild or return to a screen, then check
 * which dialogs remain and that started is still null.
 */
package com.dravezo.challenge_math

import android.app.Activity
import android.widget.RadioButton
import android.widget.RadioGroup
import com.dravezo.challenge_math.Activity.FindChallengerActivity
import com.dravezo.challenge_math.Activity.QuestionTwoPlayerOnline
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.DialogsFragment.DialogAfterChallengeEndTimeNoResponseOnline
import com.dravezo.challenge_math.DialogsFragment.DialogAfterChallengeEndTimeOnline
import com.dravezo.challenge_math.DialogsFragment.DialogAfterErrorAnswerOnline
import com.dravezo.challenge_math.DialogsFragment.DialogEndChallengeOnlineCurrent
import com.dravezo.challenge_math.DialogsFragment.DialogEndChallengeOnlineExitChallenge
import com.dravezo.challenge_math.DialogsFragment.DialogEndChallengeOnlineWorn
import com.dravezo.challenge_math.DialogsFragment.DialogPlusDegree
import com.dravezo.challenge_math.DialogsFragment.DialogSearchChallenge
import com.dravezo.challenge_math.DialogsFragment.DialogShowMessage
import com.dravezo.challenge_math.DialogsFragment.DialogShowShareAppWithFriend
import com.dravezo.challenge_math.DialogsFragment.DialogTimeOutForChallengeOnline
import com.dravezo.challenge_math.DialogsFragment.DialogTimeOutOnline
import com.dravezo.challenge_math.DialogsFragment.DialogWait
import com.dravezo.challenge_math.DialogsFragment.DialogWaitFindChallenge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The rules of jobs 20-23: cost, refund, end at the gap, bonus by difficulty, time-out, share prompt. */
class OnlineRulesTest : OnlineTest() {
    @Test
    fun tooLittleDegreeOpensPlusDegree() {
        // A degree of 1 is too little to search. The plus-degree dialog opens, the degree stays at
        // 1, and the challengeFinder entry holds no uid.
        signedIn(degree = 1f)
        val find = openFind()
        find.findViewById<android.view.View>(R.id.lay_find_challenge).performClick()
        idle()
        assertNotNull(dialog<DialogPlusDegree>(find))
        assertEquals(1f, prefs.getFloat("degree", 0f))
        assertNull(read("challengeFinder/${me.uid}").getString("uid"))
    }

    @Test
    fun winAtTheGapPaysByDifficultyAndSendsAFriendRequest() {
        signedIn()
        val find = openFind()
        // Radio buttons are found by tag, and choosing tag "1" stores the string "1" as
        // difficult_challenge_online.
        find.findViewById<RadioGroup>(R.id.group_rd).findViewWithTag<RadioButton>("1").performClick()
        assertEquals("1", prefs.getString("difficult_challenge_online", null))
        val game = startMatch(find)
        // The opponent reaching -6 does not end the match; reaching -7 does, and shows the win
        // dialog.
        otherAnswers(right = false, degree = -6)
        assertNull(dialog<DialogEndChallengeOnlineCurrent>(game))
        otherAnswers(right = false, degree = -7)
        val end = dialog<DialogEndChallengeOnlineCurrent>(game)!!
        // 15 - 2 paid + 2 back + 2.5 per level from 1 to 4.
        assertEquals(25f, prefs.getFloat("degree", 0f))

        click(end, R.id.image_add_friend)
        // The request is written under the opponent's canFriends, keyed by this user's uid, and
        // its uidFriendRequest field holds him.uid.
        assertEquals(him.uid, read("userFriends/${him.uid}/canFriends/${me.uid}").getString("uidFriendRequest"))
        // Try again finishes the match screen.
        click(end, R.id.btn_try_challenge)
        assertTrue(game.isFinishing)
    }

    @Test
    fun everyTenthFriendRequestFromAMatchAsksForAnAd() {
        signedIn()
        // With count_add_friend at 10, the friend button first asks for an ad.
        prefs.edit().putInt("count_add_friend", 10).commit()
        val game = startMatch(openFind())
        otherAnswers(right = false, degree = -7)
        val end = dialog<DialogEndChallengeOnlineCurrent>(game)!!
        click(end, R.id.image_add_friend)
        // No request exists until the ad has been shown; after it, the count is 11 and the request
        // is written.
        assertNull(read("userFriends/${him.uid}/canFriends/${me.uid}").getString("uidFriendRequest"))
        click(dialog<DialogPlusDegree>(game)!!, R.id.btn_show_ads)
        assertEquals(11, prefs.getInt("count_add_friend", 0))
        assertEquals(him.uid, read("userFriends/${him.uid}/canFriends/${me.uid}").getString("uidFriendRequest"))
    }

    @Test
    fun lossAtTheGapAndTheOpponentsForfeit() {
        signedIn()
        val find = openFind()
        var game = startMatch(find)
        // The opponent reaching +7 ends the match as a loss, and the degree is left at 13, which
        // is 15 less the 2 paid.
        otherAnswers(right = true, degree = 7)
        val end = dialog<DialogEndChallengeOnlineWorn>(game)!!
        assertEquals(13f, prefs.getFloat("degree", 0f))
        // Waits out the end dialog's exit-button delay before pressing it.
        idle(1500)
        click(end, R.id.btn_exit)
        assertTrue(game.isFinishing)
        // Hands the match screen's cancelled result back to the find screen, which then shows the
        // share prompt; closing that prompt leaves the degree unchanged.
        shadowOf(find).receiveResult(game.intent, Activity.RESULT_CANCELED, null)
        idle()
        click(dialog<DialogShowShareAppWithFriend>(find)!!, R.id.btn_exit_dialog)
        assertEquals(13f, prefs.getFloat("degree", 0f))

        game = startMatch(find)
        // The opponent's forfeit ends this match with the exit-challenge dialog.
        other { question.update("exitChallenge", true) }
        val exit = dialog<DialogEndChallengeOnlineExitChallenge>(game)!!
        // 13 - 2 paid + 2 back + 5 at difficulty 3.
        assertEquals(18f, prefs.getFloat("degree", 0f))
        click(exit, R.id.btn_exit)
        assertTrue(game.isFinishing)
    }

    @Test
    fun leavingTheMatchScreenForfeits() {
        signedIn()
        val game = startMatch(openFind())
        leave(game)
        // Leaving the screen counts as a forfeit: exitChallenge is set in the shared document and
        // the screen finishes.
        assertEquals(true, read(qPath).getBoolean("exitChallenge"))
        assertTrue(game.isFinishing)
    }

    @Test
    fun timeOutOnEitherSide() {
        signedIn()
        val find = openFind()
        var game = startMatch(find)
        // Eighteen seconds with no answer run out this user's time. The time-out dialog shows and
        // endTime is set in the document.
        idle(18_000)
        assertNotNull(dialog<DialogTimeOutOnline>(game))
        assertEquals(true, read(qPath).getBoolean("endTime"))
        click(dialog<DialogTimeOutOnline>(game)!!, R.id.btn_exit)
        assertTrue(game.isFinishing)

        game = startMatch(find)
        val shown = screen(game, R.id.text_show_question_tow_player_online)
        // The opponent's time-out arrives along with a new question text. The screen must not show
        // that text, and shows the other-side time-out dialog instead.
        other { question.update(mapOf("endTime" to true, "q" to "7 + 8")) }
        assertNotNull(dialog<DialogTimeOutForChallengeOnline>(game))
        assertEquals(shown, screen(game, R.id.text_show_question_tow_player_online))
        // 15 - 2 for the first match, then - 2 + 2 + 5 for the second, gives 18.
        assertEquals(18f, prefs.getFloat("degree", 0f))
    }

    @Test
    fun leavingAFoundMatchEndsItsCountdownAndTheNextSearchFallsBack() {
        signedIn()
        val find = openFind()
        find.findViewById<android.view.View>(R.id.lay_find_challenge).performClick()
        idle()
        // match pairs the search with the opponent, and the find screen is left at once; 16
        // seconds later nothing has been started.
        match()
        leave(find)
        idle(16_000) // past the start countdown
        assertNull(started)
        back(find)
        // After coming back and searching again for 20 seconds, the details panel shows someone
        // other than Omar.
        find.findViewById<android.view.View>(R.id.lay_find_challenge).performClick()
        idle(20_000)
        assertTrue(find.findViewById<android.view.View>(R.id.lay_parent_challenges_details).isShown)
        assertNotEquals("Omar", text(find.findViewById(R.id.view_details_challenge), R.id.name_user))
    }

    @Test
    fun unansweredHandshakeRefundsOnceAndSearchesAgain() {
        signedIn()
        val find = openFind()
        find.findViewById<android.view.View>(R.id.lay_find_challenge).performClick()
        idle()
        match()
        // A second click while the handshake is still unanswered. After 25.5 seconds the degree is
        // 13, one 2-degree cost below the starting 15. The finder entry holds a uid and no match
        // was opened.
        find.findViewById<android.view.View>(R.id.lay_find_challenge).performClick()
        idle(25_500)
        assertEquals(13f, prefs.getFloat("degree", 0f))
        assertNotNull(read("challengeFinder/${me.uid}").getString("uid"))
        assertNull(started)
    }

    @Test
    fun winDialogAfterTheMatchScreenIsRebuilt() {
        signedIn()
        var game = startMatch(openFind())
        otherAnswers(right = false, degree = -7)
        assertNotNull(dialog<DialogEndChallengeOnlineCurrent>(game))
        game = rebuild(game) as QuestionTwoPlayerOnline
        // The rebuilt screen ends the match again with its own dialog; the system's empty copy is gone.
        assertEquals(listOf("Omar"), game.supportFragmentManager.fragments
            .filterIsInstance<DialogEndChallengeOnlineCurrent>().map { text(it.requireView(), R.id.name_challenge_two) })
    }

    @Test
    fun lossDialogAfterTheMatchScreenIsRebuilt() {
        signedIn()
        var game = startMatch(openFind())
        otherAnswers(right = true, degree = 7)
        assertNotNull(dialog<DialogEndChallengeOnlineWorn>(game))
        game = rebuild(game) as QuestionTwoPlayerOnline
        // The same holds for a loss: exactly one loss dialog, naming Omar, after the rebuild.
        assertEquals(listOf("Omar"), game.supportFragmentManager.fragments
            .filterIsInstance<DialogEndChallengeOnlineWorn>().map { text(it.requireView(), R.id.name_challenge_one) })
    }

    @Test
    fun tryAgainRightAfterAWinLeavesTheMatch() {
        signedIn()
        val game = startMatch(openFind())
        otherAnswers(right = false, degree = -7)
        // Try again is pressed straight after the win, then the screen is left and its delayed
        // work run; the test fails only if that work throws.
        click(dialog<DialogEndChallengeOnlineCurrent>(game)!!, R.id.btn_try_challenge)
        assertTrue(game.isFinishing)
        leave(game)
        idle(1500) // the end dialog's exit button delay
    }

    @Test
    fun tryAgainRightAfterALossLeavesTheMatch() {
        signedIn()
        val game = startMatch(openFind())
        otherAnswers(right = true, degree = 7)
        click(dialog<DialogEndChallengeOnlineWorn>(game)!!, R.id.btn_try_challenge)
        // Try again after a loss writes no friend request.
        assertNull(read("userFriends/${him.uid}/canFriends/${me.uid}").getString("uidFriendRequest"))
        assertTrue(game.isFinishing)
        leave(game)
        idle(1500) // the end dialog's exit button delay
    }

    /** The search dialog on the find screen, as a host shows it. */
    private fun searchDialog(find: FindChallengerActivity) =
        DialogSearchChallenge.getDialog(me, find).also { it.show(find.supportFragmentManager, null); idle() }

    @Test
    fun searchDotsStopWhenTheOpponentIsFoundOrTheScreenCloses() {
        signedIn()
        val find = openFind()
        var search = searchDialog(find)
        Thread.sleep(500) // the dots' thread posts its next step
        // Finding the opponent shows his name in place of the searching dots.
        search.changeToFreeChallengeNow(him)
        idle()
        assertEquals("Omar", text(search.requireView(), R.id.name_challenge))
        search.dismiss()
        idle()

        search = searchDialog(find)
        Thread.sleep(500)
        // Finishing and leaving the find screen must take the dialog's view with it, even while
        // the dots' thread runs.
        find.finish()
        leave(find)
        idle()
        assertNull(search.view)
    }

    @Test
    fun searchDialogClosedDuringTheStartCountdownStartsNothing() {
        signedIn()
        val find = openFind()
        val search = searchDialog(find)
        search.changeToFreeChallengeNow(him)
        // The dialog is dismissed two seconds into the start countdown; 16 seconds later there is
        // neither a search dialog nor a started match.
        idle(2000)
        search.dismiss()
        idle(16_000)
        assertNull(dialog<DialogSearchChallenge>(find))
        assertNull(started)
    }

    @Test
    fun searchDialogClosesWhenTheFindScreenIsRebuilt() {
        signedIn()
        val find = rebuild(openFind().also { searchDialog(it) }) as FindChallengerActivity
        // A rebuilt find screen must not bring back the search dialog.
        assertNull(dialog<DialogSearchChallenge>(find))
    }

    @Test
    fun dialogsWhoseDataIsGoneCloseWhenTheScreenIsRebuilt() {
        signedIn()
        var find = openFind()
        // Each of these dialogs gets its data through getDialog, and none may remain after the
        // screen is rebuilt.
        DialogAfterErrorAnswerOnline.getDialog("3", "5", "15").show(find.supportFragmentManager, null)
        idle()
        find = rebuild(find) as FindChallengerActivity
        assertNull(dialog<DialogAfterErrorAnswerOnline>(find))
        DialogAfterChallengeEndTimeOnline.getDialog(2f, me, him).show(find.supportFragmentManager, null)
        idle()
        find = rebuild(find) as FindChallengerActivity
        assertNull(dialog<DialogAfterChallengeEndTimeOnline>(find))
        // Compared by class, because each rebuild makes new fragment instances.
        for (d in listOf(DialogShowShareAppWithFriend.getDialog(), DialogShowMessage.showMessage("x"), DialogWaitFindChallenge.getDialog(from = null))) {
            d.show(find.supportFragmentManager, null)
            idle()
            find = rebuild(find) as FindChallengerActivity
            assertTrue(find.supportFragmentManager.fragments.none { it.javaClass == d.javaClass })
        }
    }

    @Test
    fun answerWaitEndingInTheBackgroundClosesItsDialog() {
        signedIn()
        val find = openFind()
        DialogAfterErrorAnswerOnline.getDialog("3", "5", "15").show(find.supportFragmentManager, null)
        idle()
        leave(find)
        // The wait ends while the screen is in the background, and when the screen returns the
        // dialog is already gone.
        idle(SplashScreen.DEFAULT_WAIT_TIME)
        back(find)
        assertNull(dialog<DialogAfterErrorAnswerOnline>(find))
    }

    @Test
    fun waitAndEndDialogsCloseWhenTheMatchScreenIsRebuilt() {
        signedIn()
        val find = openFind()
        var game = startMatch(find)
        other { question.update("exitChallenge", true) }
        assertNotNull(dialog<DialogEndChallengeOnlineExitChallenge>(game))
        game = rebuild(game) as QuestionTwoPlayerOnline
        // The rebuilt screen reads the ended match again and shows its own end dialog, the only one.
        assertEquals(1, game.supportFragmentManager.fragments.count { it is DialogEndChallengeOnlineExitChallenge })

        game = startMatch(find)
        // The wait the screen shows for the other side (as its showDialogWait does), tagged to find it again.
        DialogWait.getDialog(false, game, 15000L, null).show(game.supportFragmentManager, "wait")
        idle()
        game = rebuild(game) as QuestionTwoPlayerOnline
        assertNull(game.supportFragmentManager.findFragmentByTag("wait"))
        // The no-response end dialog must also be gone after a rebuild.
        DialogAfterChallengeEndTimeNoResponseOnline.getDialog(2f, him, game).show(game.supportFragmentManager, null)
        idle()
        game = rebuild(game) as QuestionTwoPlayerOnline
        assertNull(dialog<DialogAfterChallengeEndTimeNoResponseOnline>(game))

        game = startMatch(find)
        idle(18_000) // my time runs out
        assertNotNull(dialog<DialogTimeOutOnline>(game))
        // This user's own time-out dialog must not survive a rebuild.
        game = rebuild(game) as QuestionTwoPlayerOnline
        assertNull(dialog<DialogTimeOutOnline>(game))
        game = startMatch(find)
        other { question.update("endTime", true) } // the other side's runs out
        game = rebuild(game) as QuestionTwoPlayerOnline
        // The rebuilt screen shows its own time-out dialog, the only one, and the rebuild opened no home screen.
        assertEquals(1, game.supportFragmentManager.fragments.count { it is DialogTimeOutForChallengeOnline })
        assertNull(started)
    }
}

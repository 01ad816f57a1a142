/*
 * Plays a random-opponent search on the find screen through OnlineTest's helpers. The first click
 * charges degrees and publishes a challengeFinder entry, and match pairs the player with Omar. The
 * second click writes the shared question under the pair's node. The game only starts once the
 * opponent's side answers through other. The test checks the stored balance, the database entries
 * and the started game's extras.
 */
package com.dravezo.challenge_math

import com.dravezo.challenge_math.Activity.QuestionTwoPlayerOnline
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 20: search a random opponent, the match and the start handshake. */
class RandomOpponentTest : OnlineTest() {
    @Test
    fun searchPaysMatchesAndStartsTheGame() {
        signedIn()
        val find = openFind()
        find.findViewById<android.view.View>(R.id.lay_find_challenge).performClick()
        idle()
        // The balance stored after the search fee is taken, as the game's "degree" preference.
        assertEquals(13f, prefs.getFloat("degree", 0f))
        // The finder entry is keyed by the searcher's uid and carries their user name and push
        // token.
        val finder = read("challengeFinder/${me.uid}")
        assertEquals(me.userName, finder.getString("userName"))
        assertEquals("tokA", finder.getString("token"))

        match()
        assertEquals("Sara", text(find.findViewById(R.id.view_details_me), R.id.name_user))
        assertEquals("Omar", text(find.findViewById(R.id.view_details_challenge), R.id.name_user))

        find.findViewById<android.view.View>(R.id.lay_find_challenge).performClick()
        idle()
        // The shared question lives under the pair's node and starts at question 0.
        val q = read("challengeUser/$pair/question/question")
        assertEquals(0L, q.getLong("number_question"))
        // Nothing is started yet: the game waits for the opponent's reply.
        assertEquals(null, started)
        // The opponent writes, under his own user name, the value the app wrote under this
        // player's name. Only after that does the game screen start.
        other { question.update(him.userName, q.getLong(me.userName)) }
        assertEquals(QuestionTwoPlayerOnline::class.java.name, started!!.component!!.className)
        // The started game receives the opponent as a UserThisApp in the extraCountry extra.
        assertEquals(him.uid, (started!!.getSerializableExtra("extraCountry") as com.dravezo.challenge_math.Encapsulation.User.UserThisApp).uid)
    }
}

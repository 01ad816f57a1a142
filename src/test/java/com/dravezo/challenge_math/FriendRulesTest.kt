/*
 * Checks the rules beneath the friends screens: the pair key from sortId, which search rows hide
 * the add button, how sent requests are counted in prefs, and what Show other does past the last
 * user. Users and friendships are written through the base class's Firebase helpers. The screens
 * are then launched and their rows read back with rows and label.
 */
package com.dravezo.challenge_math

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.Activity.YourFriendsActivity
import com.dravezo.challenge_math.Fragments.SearchUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules under the friends jobs: the pair key, and the bookkeeping of friends and requests. */
class FriendRulesTest : FriendsTestBase() {
    @Test
    fun sortIdGivesBothUsersOneKey() {
        // The key does not depend on argument order; the larger string comes first, so "sara"
        // before "sam" and "b" before "a".
        assertEquals("sara-sam", SplashScreen.sortId("sara", "sam"))
        assertEquals("sara-sam", SplashScreen.sortId("sam", "sara"))
        assertEquals("b-a", SplashScreen.sortId("a", "b"))
    }

    @Test
    fun friendsSelfAndRequestedUsersCannotBeAskedAgain() {
        val ann = user("Anna", "anna", 3)
        val bob = user("Bob", "bob", 2)
        val cid = user("Cid", "cid", 1)
        val me = signIn("Sara", "sara")
        befriend(me, ann)
        launch(YourFriendsActivity::class.java)
        // Opening the friends list stores each friend's uid under KEY_FRIEND plus its index,
        // starting at 0.
        assertEquals(ann.uid, prefs.getString(SplashScreen.KEY_FRIEND + 0, null))

        val search = launch(SearchUser::class.java)
        val rec = search.findViewById<RecyclerView>(R.id.rec_user)
        // Maps each row's label to the visibility of its add button, leaving out ad rows.
        fun buttons(r: RecyclerView) = rows(r).filter { label(it) != "ad" }.associate { label(it) to it.findViewById<View>(R.id.image_add_friend).visibility }
        // An existing friend and the signed-in user both get a hidden add button.
        assertEquals(mapOf("Anna" to View.INVISIBLE, "Bob" to View.VISIBLE, "Cid" to View.VISIBLE, "Sara" to View.INVISIBLE), buttons(rec))

        rows(rec)[1].findViewById<View>(R.id.image_add_friend).performClick()
        idle()
        rows(rec)[2].findViewById<View>(R.id.image_add_friend).performClick()
        idle()
        // After two requests the counter reads 1, while keys 0 and 1 hold the two uids in the
        // order they were sent.
        assertEquals(1, prefs.getInt(SplashScreen.COUNT_REQUEST_FRIEND, -1))
        assertEquals(listOf(bob.uid, cid.uid), (0..1).map { prefs.getString(SplashScreen.KEY_REQUEST_FRIEND + it, null) })

        val again = launch(SearchUser::class.java)
        // A new search hides every add button once all the others are friends or already
        // requested.
        assertEquals(setOf(View.INVISIBLE), buttons(again.findViewById(R.id.rec_user)).values.toSet())
    }

    @Test
    fun showOtherPastTheLastUserSaysItIsTheEnd() {
        // Reflection sets the static COUNT_PRESSED_SHOW_MORE to 1 before launch, since the static
        // outlives single activities.
        SearchUser::class.java.getDeclaredField("COUNT_PRESSED_SHOW_MORE").apply { isAccessible = true }.set(null, 1)
        (1..4).forEach { user("User$it", "user$it", it.toLong()) }
        signIn("Sara", "sara")
        val search = launch(SearchUser::class.java)
        val rec = search.findViewById<RecyclerView>(R.id.rec_user)
        rows(rec).last().findViewById<View>(R.id.btn_show_other).performClick()
        idle()
        // Rows run newest first by timestamp, and the signed-in user, created with time -1, comes
        // last; the list has no "more" row, and the dialog shows the end text.
        assertEquals(listOf("User4", "User3", "User2", "ad", "User1", "Sara"), rows(rec).map { label(it) })
        assertTrue(dialogTexts(search).contains(search.getString(R.string.end)))
    }
}

/*
 * Covers the friends list, user search with sending a request, and the request inbox, all against
 * Firestore through FriendsTestBase. Each test writes users and documents on another thread via
 * server or befriend, launches the screen and reads its rows with rows and label. It then reads
 * the stored documents back to check what each click wrote: request docs under
 * userFriends/{uid}/canFriends and friend entries under hisFriends. Static search paging state is
 * set by reflection before the search screen is launched.
 */
package com.dravezo.challenge_math

import android.text.format.DateFormat
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.challenge_math.Activity.ChatToFriend
import com.dravezo.challenge_math.Activity.MainActivity
import com.dravezo.challenge_math.Activity.NotificationActivity
import com.dravezo.challenge_math.Activity.YourFriendsActivity
import com.dravezo.challenge_math.Encapsulation.User.UserRequestFriend
import com.dravezo.challenge_math.Fragments.SearchUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Jobs 24-26: the friends list, searching users and sending a request, the request inbox. */
class FriendsTest : FriendsTestBase() {
    /**
     * Row labels in adapter order; ads read as "ad" and the paging row as "more".
     */
    private fun names(rec: RecyclerView) = rows(rec).map { label(it) }

    /** Job 24. */
    @Test
    fun friendsListShowsFriendsByLastMessageWithAnAdAndOpensTheChat() {
        // Friends are made before signIn, so the signed-in account is the one created last.
        val friends = (1..5).map { user("Friend$it", "friend$it") }
        val me = signIn("Sara", "sara")
        // Friend at index i gets message "m$i", time i hours and count i, so Friend5 has "m4", 4 h
        // and a badge of 4, and Friend1 has count 0.
        friends.forEachIndexed { i, f -> befriend(me, f, "m$i", 3600_000L * i, i) }
        val list = launch(YourFriendsActivity::class.java)
        val rec = list.findViewById<RecyclerView>(R.id.rec_friends_user)
        // Sorted by last-message time, newest first, with an ad after the fourth row.
        assertEquals(listOf("Friend5", "Friend4", "Friend3", "Friend2", "ad", "Friend1"), names(rec))
        val newest = rows(rec)[0]
        assertEquals("m4", newest.findViewById<TextView>(R.id.text_last_message_friends).text.toString())
        // The row time is the last-message time formatted with "hh:mm a", here 4 × 3 600 000 ms.
        assertEquals(DateFormat.format("hh:mm a", 4 * 3600_000L).toString(),
            newest.findViewById<TextView>(R.id.text_show_time_friends).text.toString())
        assertEquals("4", newest.findViewById<TextView>(R.id.text_count_new_message).text.toString())
        // Row 5 is Friend1, after the ad; a count of 0 hides the badge.
        assertEquals(View.GONE, rows(rec)[5].findViewById<View>(R.id.text_count_new_message).visibility)

        // typing a name filters the list; clearing it brings the whole list back
        list.findViewById<EditText>(R.id.edit_search_friend).setText("Friend3")
        idle()
        assertEquals(listOf("Friend3"), names(rec))
        list.findViewById<EditText>(R.id.edit_search_friend).setText("")
        idle()
        assertEquals(6, names(rec).size)

        // Row 1 is Friend4, which is friends[3]; the chat gets that user as a serializable extra.
        rows(rec)[1].findViewById<View>(R.id.parent_user_friend).performClick()
        val chat = nextStarted()!!
        assertEquals(ChatToFriend::class.java.name, chat.component!!.className)
        assertEquals(friends[3], chat.getSerializableExtra("extra_challenges_or_friend"))
    }

    /** Job 25. */
    @Test
    fun searchShowsNewestUsersFindsByNameAndSendsARequestOnce() {
        // Sets the static paging count to 1 before search opens.
        SearchUser::class.java.getDeclaredField("COUNT_PRESSED_SHOW_MORE").apply { isAccessible = true }.set(null, 1)
        (1..6).forEach { user("User$it", "user$it", 1000L * it) }
        val sam = user("Sam", "sam", 20)
        user("Samir", "samir", 10)
        val me = signIn("Sara", "sara")
        val list = launch(YourFriendsActivity::class.java)
        list.findViewById<View>(R.id.flt_btn_search_user).performClick()
        val search = follow() as SearchUser
        val rec = search.findViewById<RecyclerView>(R.id.rec_user)
        // The first page shows five users, an ad after the third, and a "more" row.
        assertEquals(listOf("User6", "User5", "User4", "ad", "User3", "User2", "more"), names(rec))

        rows(rec).last().findViewById<View>(R.id.btn_show_other).performClick()
        idle()
        // Show other adds the rest in the same newest-first order and drops the "more" row.
        assertEquals(listOf("User6", "User5", "User4", "ad", "User3", "User2", "User1", "Sam", "Samir", "Sara"), names(rec))
        assertEquals(View.INVISIBLE, rows(rec).last().findViewById<View>(R.id.image_add_friend).visibility)

        search.findViewById<EditText>(R.id.text_input_username).setText("Sam")
        search.findViewById<View>(R.id.btn_search).performClick()
        idle()
        // The expected list runs in name order from the typed text onward, so it also holds Sara
        // and the User rows, not only names containing "Sam".
        assertEquals(listOf("Sam", "Samir", "Sara", "ad", "User1", "User2", "more"), names(rec))

        rows(rec)[0].findViewById<View>(R.id.image_add_friend).performClick()
        idle()
        // A request is stored under the receiver's canFriends, keyed by the sender's uid, and is
        // marked new.
        val request = read(db.collection("userFriends").document(sam.uid).collection("canFriends").document(me.uid))
            .toObject(UserRequestFriend::class.java)!!
        assertEquals(me.uid, request.userThisApp.uid)
        assertTrue(request.newNotification)
        assertEquals(View.INVISIBLE, rows(rec)[0].findViewById<View>(R.id.image_add_friend).visibility)

        // the next search knows the request: no second one can be sent
        val again = launch(SearchUser::class.java)
        again.findViewById<EditText>(R.id.text_input_username).setText("Sam")
        again.findViewById<View>(R.id.btn_search).performClick()
        idle()
        val found = rows(again.findViewById(R.id.rec_user))
        assertEquals(View.INVISIBLE, found[0].findViewById<View>(R.id.image_add_friend).visibility)
        assertEquals(View.VISIBLE, found[1].findViewById<View>(R.id.image_add_friend).visibility)
    }

    /** Job 26. */
    @Test
    fun inboxFromHomeAcceptsAndDeclinesRequests() {
        val sam = user("Sam", "sam")
        val lea = user("Lea", "lea")
        val me = signIn("Sara", "sara")
        val inbox = db.collection("userFriends").document(me.uid).collection("canFriends")
        server {
            // The last argument orders the inbox: Lea's request (2) is listed before Sam's (1).
            inbox.document(sam.uid).set(UserRequestFriend(me.uid, sam, true, 1))
            inbox.document(lea.uid).set(UserRequestFriend(me.uid, lea, true, 2))
        }
        val home = launch(MainActivity::class.java)
        // The home badge counts both unseen requests.
        assertEquals("2", home.findViewById<TextView>(R.id.text_count_new_notification).text.toString())
        home.findViewById<View>(R.id.lay_notification).performClick()
        val screen = follow()
        idle()
        val rec = screen.findViewById<RecyclerView>(R.id.rec_request_friend)
        fun shown() = rows(rec).map { it.findViewById<TextView>(R.id.name_challenge_request_friend).text.toString() }
        assertEquals(listOf("Lea", "Sam"), shown())
        // Opening the inbox marks each shown request as no longer new.
        assertFalse(read(inbox.document(sam.uid)).getBoolean("newNotification")!!)

        // Confirming writes a friend entry on both sides and removes the request doc, so its
        // fields read null.
        rows(rec)[1].findViewById<View>(R.id.btn_confirm_request_friend).performClick()
        idle()
        assertEquals(sam.uid, (read(friendEntry(me, sam))["userThisApp"] as Map<*, *>)["uid"])
        assertEquals(me.uid, (read(friendEntry(sam, me))["userThisApp"] as Map<*, *>)["uid"])
        assertEquals(null, read(inbox.document(sam.uid)).getString("uidFriendRequest"))
        assertEquals(listOf("Lea"), shown())

        // Declining removes the request and writes no friend entry.
        rows(rec)[0].findViewById<View>(R.id.btn_delete_request_friend).performClick()
        idle()
        assertEquals(null, read(inbox.document(lea.uid)).getString("uidFriendRequest"))
        assertEquals(null, read(friendEntry(me, lea)).getString("uid"))
        assertEquals(emptyList<String>(), shown())
    }

    /** A request that comes while the inbox is left stays new for the home badge; back in the inbox it is shown once. */
    @Test
    fun requestArrivingWhileTheInboxIsLeftStaysNew() {
        val sam = user("Sam", "sam")
        val lea = user("Lea", "lea")
        val me = signIn("Sara", "sara")
        val inbox = db.collection("userFriends").document(me.uid).collection("canFriends")
        server { inbox.document(sam.uid).set(UserRequestFriend(me.uid, sam, true, 1)) }
        val home = launch(MainActivity::class.java)
        home.findViewById<View>(R.id.lay_notification).performClick()
        val screen = Robolectric.buildActivity(NotificationActivity::class.java, nextStarted()).setup()
        idle()
        // The inbox is stopped, not finished, so it comes back through start and resume.
        screen.pause().stop()
        idle()

        server { inbox.document(lea.uid).set(UserRequestFriend(me.uid, lea, true, 2)) }
        assertTrue(read(inbox.document(lea.uid)).getBoolean("newNotification")!!)
        // The home badge counts 1: Sam's request was already marked seen, and only Lea's is new.
        assertEquals("1", home.findViewById<TextView>(R.id.text_count_new_notification).text.toString())

        screen.start().resume()
        idle()
        val rec = screen.get().findViewById<RecyclerView>(R.id.rec_request_friend)
        // Once resumed, the inbox lists the new request with the old one and marks it seen.
        assertEquals(listOf("Lea", "Sam"), rows(rec).map { it.findViewById<TextView>(R.id.name_challenge_request_friend).text.toString() })
        assertFalse(read(inbox.document(lea.uid)).getBoolean("newNotification")!!)
    }
}

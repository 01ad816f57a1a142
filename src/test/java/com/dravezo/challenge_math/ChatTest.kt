package com.dravezo.challenge_math

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.challenge_math.Activity.ChatToFriend
import com.dravezo.challenge_math.Activity.QuestionTwoPlayerOnline
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.Activity.YourFriendsActivity
import com.dravezo.challenge_math.DialogsFragment.DialogPlusDegree
import com.dravezo.challenge_math.DialogsFragment.DialogStartPlayFromChat
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ServerValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Jobs 27-29: chat with a friend, challenge a friend from the chat, ask a friend for degree. */
class ChatTest : FriendsTestBase() {
    lateinit var sam: UserThisApp
    lateinit var me: UserThisApp
    lateinit var chat: ActivityController<ChatToFriend>

    /** Sara, signed in, opens the chat with her friend Sam from her friends list. */
    private fun openChat(degree: Float = 15f): ChatToFriend {
        sam = user("Sam", "sam")
        me = signIn("Sara", "sara", degree)
        befriend(me, sam, "start", 1, 1)
        val list = launch(YourFriendsActivity::class.java)
        rows(list.findViewById(R.id.rec_friends_user))[0].findViewById<View>(R.id.parent_user_friend).performClick()
        chat = Robolectric.buildActivity(ChatToFriend::class.java, nextStarted()).setup()
        idle()
        return chat.get()
    }

    private val pair: DatabaseReference get() = rtdb.child("c").child(SplashScreen.sortId("sara", "sam"))

    private fun value(ref: DatabaseReference): Any? {
        var v: Any? = null
        val l = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { v = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        }
        ref.addValueEventListener(l)
        idle()
        ref.removeEventListener(l)
        return v
    }

    @Suppress("UNCHECKED_CAST")
    private fun messages() = (value(pair.child("c")) as Map<String, Map<String, Any?>>?).orEmpty()

    /** Sam's device writes a message into the chat. */
    private fun samSends(key: String, text: String, type: String = "T") = server {
        pair.child("c").child(key).setValue(mapOf("t" to text, "u" to "sam", "p" to type, "d" to 5L,
            "e" to ServerValue.TIMESTAMP, "m" to 0))
    }

    /** A second later than the last message (messages are ordered by their time). */
    private fun send(a: ChatToFriend, text: String) {
        idle(1000)
        a.findViewById<EditText>(R.id.text_enter_message).setText(text)
        a.findViewById<View>(R.id.btn_send_message).performClick()
        idle(1000)
    }

    private fun shown(a: ChatToFriend) = rows(a.findViewById(R.id.rec_messages)).map { texts(it) }

    /** Job 27. */
    @Test
    fun chatSendsReceivesAndMarksMessages() {
        val a = openChat()
        val challenge = a.findViewById<View>(R.id.btn_request_challenge)
        assertEquals(View.GONE, challenge.visibility)
        assertNotNull(value(pair.child("sara/s")))

        // Sam is away: the message is stored, shown, and his list gets it as unread
        send(a, "hello")
        val mine = messages().entries.single()
        assertEquals(mapOf("t" to "hello", "u" to "sara", "p" to "T", "m" to 0L), mine.value.filterKeys { it in "tupm" })
        assertTrue(shown(a)[0].contains("hello"))
        assertEquals("hello", read(friendEntry(sam, me)).getString("lastMessage"))
        assertEquals(2L, read(friendEntry(sam, me)).getLong("countNewMessage"))

        // Sam comes into the chat: the challenge button shows; his message is shown and marked read
        server { pair.child("sam/s").setValue(77) }
        assertEquals(View.VISIBLE, challenge.visibility)
        samSends("5", "hi Sara")
        assertTrue(shown(a)[0].containsAll(listOf("hi Sara", "Sam")))
        assertEquals(3L, value(pair.child("c/5/m")))

        // Sam reads mine: it shows the read mark
        server { pair.child("c").child(mine.key).child("m").setValue(3) }
        val icon = rows(a.findViewById(R.id.rec_messages))[1].findViewById<ImageView>(R.id.image_message_sending)
        assertEquals(R.drawable.ic_message_is_reading, shadowOf(icon.drawable).createdFromResId)

        // the emoji button toggles the keyboard, and the chosen emoji lands in the message
        a.findViewById<View>(R.id.image_emoji).performClick()
        val keyboard: PopupWindow = shadowOf(app).latestPopupWindow
        assertTrue(keyboard.isShowing)
        val key = ((keyboard.contentView as android.view.ViewGroup).getChildAt(0) as android.view.ViewGroup).children.first() as TextView
        key.performClick()
        val emoji = a.findViewById<EditText>(R.id.text_enter_message).text.toString()
        assertEquals(key.text.toString(), emoji)
        a.findViewById<View>(R.id.image_emoji).performClick()
        assertFalse(keyboard.isShowing)
        send(a, emoji)

        // Sam leaves; so does Sara: last message on both sides, her unread count read, her presence gone
        server { pair.child("sam/s").setValue(null) }
        assertEquals(View.GONE, challenge.visibility)
        chat.pause().stop()
        idle()
        assertEquals(emoji, read(friendEntry(me, sam)).getString("lastMessage"))
        assertEquals(0L, read(friendEntry(me, sam)).getLong("countNewMessage"))
        assertEquals(emoji, read(friendEntry(sam, me)).getString("lastMessage"))
        assertNull(value(pair.child("sara/s")))
    }

    /** Job 28: Sara challenges Sam; he rejects, then accepts, and her match starts. */
    @Test
    fun challengeFromTheChatStartsTheMatchWhenAccepted() {
        val a = openChat()
        server { pair.child("sam/s").setValue(77) }
        val doc = db.collection("challengeUser").document(SplashScreen.sortId(me.uid, sam.uid))
            .collection("question").document("question")
        val myToken = value(pair.child("sara/s")) as Long

        a.findViewById<View>(R.id.btn_request_challenge).performClick()
        idle()
        val request = read(doc)
        assertEquals(77L, request.getLong("sam"))
        assertNull(request.get("sara"))
        assertNotNull(request.getString("q"))

        server { doc.set(mapOf("reject" to true, "sara" to myToken)) }
        assertTrue(dialogTexts(a).contains(a.getString(R.string.regect_from)))

        idle(15000)
        a.findViewById<View>(R.id.btn_request_challenge).performClick()
        idle()
        server { doc.update(mapOf("sara" to myToken)) }
        assertMatchWithSamStarted(minOf(myToken, 77L))
    }

    /** Job 28, Sam's challenges to Sara: refused for lack of degree, rejected, accepted. */
    @Test
    fun friendsChallengeIsRefusedForDegreeRejectedOrAccepted() {
        val a = openChat(degree = 1f)
        server { pair.child("sam/s").setValue(77) }
        val doc = db.collection("challengeUser").document(SplashScreen.sortId(me.uid, sam.uid))
            .collection("question").document("question")
        val myToken = value(pair.child("sara/s")) as Long
        val samRequests = { server { doc.set(mapOf("q" to "1+1", "sara" to myToken, "sam" to null, "reject" to null)) } }

        // too little degree: rejected at once, Sam is told in the chat, Sara is offered degree
        samRequests()
        assertEquals(mapOf("reject" to true, "sam" to 77L), read(doc).let { mapOf("reject" to it.get("reject"), "sam" to it.get("sam")) })
        assertEquals("N", messages().values.single()["p"])
        assertTrue(a.supportFragmentManager.fragments.any { it is DialogPlusDegree })

        // enough degree: the request dialog; cancel rejects
        prefs.edit().putFloat("degree", 15f).commit()
        idle(4000)
        samRequests()
        fun dialog() = a.supportFragmentManager.fragments.filterIsInstance<DialogStartPlayFromChat>().single { it.isAdded }
        dialog().requireView().findViewById<View>(R.id.btn_cancel_request_challenge).performClick()
        idle()
        assertEquals(true, read(doc).getBoolean("reject"))
        assertNull(nextStarted())

        // accept: Sam gets Sara's token back and Sara's match starts
        idle(4000)
        samRequests()
        dialog().requireView().findViewById<View>(R.id.btn_start_play_online).performClick()
        idle()
        assertEquals(77L, read(doc).getLong("sam"))
        assertMatchWithSamStarted(minOf(myToken, 77L))
    }

    /** Each message to an absent friend adds to his unread count at once; while he is in the chat they wait for Sara to leave. */
    @Test
    fun unreadCountsAddUpPerMessageAndWaitWhileTheFriendIsInTheChat() {
        val a = openChat()
        send(a, "a")
        send(a, "b")
        fun samsEntry() = read(friendEntry(sam, me)).let { it.getString("lastMessage") to it.getLong("countNewMessage") }
        assertEquals("b" to 3L, samsEntry())
        server { pair.child("sam/s").setValue(77) }
        send(a, "c")
        send(a, "d")
        assertEquals("b" to 3L, samsEntry())
        chat.pause()
        idle()
        assertEquals("d" to 5L, samsEntry())
    }

    /** Sam's entry for Sara has no unread count yet: her message to him (away) starts it at one. */
    @Test
    fun messageToAFriendWhoseEntryHasNoCountStartsTheCount() {
        val a = openChat()
        server { friendEntry(sam, me).set(mapOf("uid" to me.uid, "lastMessage" to "start")) }
        send(a, "hello")
        assertEquals("hello", read(friendEntry(sam, me)).getString("lastMessage"))
        assertEquals(1L, read(friendEntry(sam, me)).getLong("countNewMessage"))
    }

    /** Turning the phone rebuilds the chat with the same friend. */
    @Test
    fun chatRebuiltAfterRotationKeepsTheFriend() {
        val a = openChat()
        assertEquals("Sam", a.findViewById<TextView>(R.id.name_friend).text.toString())
        chat.recreate()
        idle()
        assertEquals("Sam", chat.get().findViewById<TextView>(R.id.name_friend).text.toString())
        send(chat.get(), "hello")
        assertEquals("hello", read(friendEntry(sam, me)).getString("lastMessage"))
    }

    /** Job 29. */
    @Test
    fun notEnoughDegreeMessageOpensThePlusDegreeDialog() {
        val a = openChat()
        samSends("9", "Sam " + a.getString(R.string.dont_have_), "N")
        val row = rows(a.findViewById(R.id.rec_messages))[0]
        assertTrue(texts(row).single().endsWith(a.getString(R.string.click_to_plus)))
        row.findViewById<View>(R.id.card_notifi).performClick()
        idle()
        assertTrue(dialogTexts(a).contains(a.getString(R.string.show_ad_to_pluse_)))
    }

    /** Sara's live match against Sam started at difficulty "4", its cost paid, on the time both devices share. */
    private fun assertMatchWithSamStarted(time: Long) {
        val match = nextStarted()!!
        assertEquals(QuestionTwoPlayerOnline::class.java.name, match.component!!.className)
        assertEquals(sam, match.getSerializableExtra("extraCountry"))
        assertEquals(time, match.getLongExtra(SplashScreen.EXTRA_TIME_STAMP, 1L))
        assertEquals("4", match.getStringExtra("difficult_challenge_online"))
        assertEquals(13f, prefs.getFloat("degree", 0f))
    }

    /** Turning the phone while Sam's request is shown: the dialog closes and its countdown stops with it. */
    @Test
    fun requestDialogClosesAndStopsWhenTheChatIsRebuilt() {
        val a = openChat()
        server { pair.child("sam/s").setValue(77) }
        val doc = db.collection("challengeUser").document(SplashScreen.sortId(me.uid, sam.uid))
            .collection("question").document("question")
        val myToken = value(pair.child("sara/s")) as Long
        server { doc.set(mapOf("q" to "1+1", "sara" to myToken, "sam" to null, "reject" to null)) }
        assertTrue(a.supportFragmentManager.fragments.any { it is DialogStartPlayFromChat && it.isAdded })
        chat.recreate()
        idle(11000)
        assertTrue(chat.get().supportFragmentManager.fragments.none { it is DialogStartPlayFromChat })
    }
}

/*
 * Runs a sign-up screen. onCreate prefills the name and avatar index from the "challenge_app"
 * preferences and wires up the avatar picker, the submit button and the sign-in link. Pressing the
 * button runs onClick, which validates the fields and hands valid input to createNewAccount. That
 * method creates the Firebase user, signs in, writes a "users" document keyed by the uid, and then
 * mirrors the profile into preferences. imageUser is shared state: it is set at start-up and by
 * the picker, and read when the document and the preferences are written.
 */
package com.dravezo.challenge_math.Activity

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dravezo.anasmugally.MyAds
import com.dravezo.challenge_math.DialogsFragment.DialogShowImageUser
import com.dravezo.challenge_math.MyInterface.OnIntResultClickListener
import com.dravezo.challenge_math.R
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.android.synthetic.main.activity_creeat_new_account.*

class CreateNewAccount : AppCompatActivity(), View.OnClickListener, TextWatcher {
    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Reads the last typed character; the value is not used.
        s!!.get(s.length - 1)
    }

    // Firebase singletons are fetched on first use, and only createNewAccount touches them.
    internal val fireAuth by lazy { FirebaseAuth.getInstance() }
    internal val firestore by lazy { FirebaseFirestore.getInstance() }
    // These are the same preferences that onCreate reads and that a successful sign-up writes.
    // Lazy access opens them only once the Activity has a Context.
    private val sharedPreferences by lazy { getSharedPreferences("challenge_app", MODE_PRIVATE) }



    // Returns a new editor on each call, so each chain must end in commit or apply to take effect.
    internal fun getSharedPreferencesEditor(): SharedPreferences.Editor = sharedPreferences.edit()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyAds.getAds(this)
        setContentView(R.layout.activity_creeat_new_account)
        SplashScreen.changeDecor(window!!)
        // The defaults apply when the keys were never stored; on a first run, for example, the
        // avatar index falls back to "0", which parses to 0.
        nameUser = sharedPreferences.getString("name", "UN KNOW")!!
        input_text_user_name_create_account.setText(nameUser)
        val storedImage = sharedPreferences.getString("userImage", "0")!!
        // Throws NumberFormatException if the stored "userImage" value is not an integer string.
        imageUser = Integer.parseInt(storedImage)
        input_text_user_name_create_account.requestFocus()
        SplashScreen.changeImageChallenge(this, image_user_create_new_account, imageUser)
        image_user_create_new_account.setOnClickListener {
            // The picker reports the chosen avatar position, which updates both the preview and
            // imageUser, the value that is later saved.
            DialogShowImageUser.getDialog(object : OnIntResultClickListener {
                override fun onClick(position: Int) {
                    SplashScreen.changeImageChallenge(this@CreateNewAccount, image_user_create_new_account, position)
                    imageUser = position
                }
            })
                    .show(supportFragmentManager, null)
        }

        btn_login.setOnClickListener(this)
        text_sign_in.text = getString(R.string.sign_in_help)
        text_sign_in.setOnClickListener {
            startActivity(Intent(this, SignIn::class.java))
            finish()
        }
    }

    // Avatar index, saved as a string under "image" in Firestore and "userImage" in preferences.
    internal var imageUser: Int = 0
    private var nameUser = ""
    override fun onClick(v: View?) {
        val name = "${input_text_user_name_create_account.text}"
        val userName = "${input_text_user_user_name_create_account.text}"
        val email = "${input_text_user_email_create_account.text}"
        val pass = "${input_text_user_pass1_create_account.text}"
        val confirm = "${input_text_user_pass2_create_account.text}"

        // The checks run in order and return at the first failure, so only one field shows an
        // error at a time. With an empty name and a bad email, only the name is flagged.
        if (name.isEmpty()) {
            setError(input_text_user_name_create_account, "الرجاء قم بادخال اسمك")
            return
        }
        if (name.length < 4) {
            setError(input_text_user_name_create_account, "الاسم قصير للغاية")
            return
        }

        if (userName.isEmpty()) {
            setError(input_text_user_user_name_create_account, "الرجاء قم بادخال اسم المستخدم")
            return
        }
        // The bounds differ here: a name passes at 4 characters, but a user name needs at least 5,
        // so "abcd" fails.
        if (userName.length <= 4) {
            setError(input_text_user_user_name_create_account, "اسم المستخدم قصير للغاية")
            return
        }

        if (email.isEmpty()) {
            setError(input_text_user_email_create_account, "الرجاء قم بادخال الايميل الخاص بك")
            return
        }

        // Only requires an "@" somewhere, so "a@" passes. A malformed address that gets through is
        // rejected by createUserWithEmailAndPassword and reaches its failure listener.
        if (!email.contains("@")) {
            setError(input_text_user_email_create_account, "الايميل غير صحيح")
            return
        }

        if (pass.isEmpty()) {
            setError(input_text_user_pass1_create_account, "الرجاء قم بادخال كلمة السر")
            return
        }
        if (pass.length < 4) {
            setError(input_text_user_pass1_create_account, "كلمة السر قصيرة للغاية")
            return
        }
        // This is compared only after the length checks, so a short password is reported on the
        // first field even when the two entries differ.
        if (pass != confirm) {
            setError(input_text_user_pass2_create_account, "كلمة السر غير متشابهه في الحقلين")
            return
        }

        createNewAccount(name, userName, email, pass)


    }

    // Focus moves first so that the error shows on the field the user must edit.
    private fun setError(text: TextInputEditText, error: String) {
        text.requestFocus()
        text.error = error
    }

    // A wait dialog covers the chain of async calls. Each failure branch dismisses it and shows
    // the exception text as a toast.
    private fun createNewAccount(name: String, userName: String, email: String, pass: String) {
        val waitDialog = SplashScreen.getWaitDialog(this)
        waitDialog.show()
        fireAuth.createUserWithEmailAndPassword(email, pass).addOnSuccessListener {
            // The Firestore write runs inside this callback, after sign-in completes, so
            // fireAuth.uid names the signed-in account.
            fireAuth.signInWithEmailAndPassword(email, pass).addOnCompleteListener {
                if (it.isSuccessful) {
                    val map = mutableMapOf<String, String>()
                    map["name"] = name
                    map["image"] = "$imageUser"
                    map["userName"] = userName
                    // The document id is the account uid, and set replaces any existing document
                    // with just these three fields.
                    firestore.collection("users").document(fireAuth.uid!!)
                            .set(map).addOnSuccessListener {
                                // Preferences are updated only after Firestore accepts the write,
                                // so the local and remote profiles match. commit writes
                                // synchronously.
                                getSharedPreferencesEditor().putString("userImage", "$imageUser")
                                        .putString("name", name).putString("userName", userName).commit()
                                val currentUser = fireAuth.currentUser!!
                                // The verification mail is sent without waiting for its result,
                                // and then the screen closes.
                                currentUser.sendEmailVerification()
                                showToast("الرجاء قم بالدخول الى الحساب الخاص بك لتوثيق الحساب")
                                finish()
                                waitDialog.dismiss()
                            }.addOnFailureListener {
                                showToast("$it")
                                waitDialog.dismiss()
                            }
                } else {
                    showToast("${it.exception}")
                    waitDialog.dismiss()
                }
            }
        }.addOnFailureListener {
            showToast("$it")
            waitDialog.dismiss()
        }

    }

    // Long toast, used for both the success notice and raw error text.
    internal fun showToast(message: String) =
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}

/*
 * A dialog that creates an email/password account or, after the sign-in row is tapped, signs in to
 * an existing one. The same button serves both modes, and the mode is chosen by the button's
 * current text. Input is checked by testAllDataGroup before Firebase Auth is called, and a wait
 * dialog covers the request. The fragment is itself the completion listener, so onComplete closes
 * the wait dialog, stores the user record and hands control back to the host listener.
 */
package com.dravezo.anasmugally.DialogsFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.dravezo.anasmugally.DialogWait
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.R
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Created through getDialog. The listener gets the Google button click, and after a
 * successful email sign-in or account creation it gets a synthetic view click.
 */
class DialogSignInWithFirebase(private val onClickListener: View.OnClickListener? = null) :
    DialogFragment(), View.OnClickListener, OnCompleteListener<AuthResult> {

    /**
     * Set each time showDialogWait runs and dismissed in onComplete, so it stays null until the
     * first auth request is made.
     */
    private var dialogWait: DialogWait? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system after a configuration change or process restore: what the caller handed in is gone.
        if (savedInstanceState != null) dismiss()
    }

    companion object {

        fun getDialog(onClickListener: View.OnClickListener): DialogSignInWithFirebase {
            return DialogSignInWithFirebase(onClickListener)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_dialog_sign_in_with_firebase,
            container, false
        )
    }

    /**
     * All three clickable views send their clicks to this fragment's onClick, which dispatches on
     * view id.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.btn_create_new_account_with_email_and_password)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btn_sing_in_with_google)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.lay_sign_in)
            .setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_create_new_account_with_email_and_password -> {
                val userName =
                    requireView().findViewById<EditText>(R.id.text_name_user)
                        .text.toString().trim()
                val userEmail =
                    requireView().findViewById<EditText>(R.id.text_email_user)
                        .text.toString().trim()
                val userPassword =
                    requireView().findViewById<EditText>(R.id.text_password_user)
                        .text.toString().trim()
                val userTryPassword =
                    requireView().findViewById<EditText>(R.id.text_try_password_user)
                        .text.toString().trim()
                // The button text is the only record of the mode, because clicking lay_sign_in
                // relabels the button with the sign_in string.
                val showSignIn = requireView()
                    .findViewById<TextView>(R.id.btn_create_new_account_with_email_and_password)

                if (showSignIn.text == getString(R.string.sign_in)) {
                    // Sign-in passes null for the name and the repeated password, so
                    // testAllDataGroup skips those two checks.
                    if (testAllDataGroup(null, userEmail, userPassword, null)) {
                        FirebaseAuth.getInstance()
                            .signInWithEmailAndPassword(userEmail, userPassword)
                            .addOnCompleteListener(
                                this
                            )
                        // Shown right after the request is started, and closed by onComplete when
                        // the task finishes, whether it succeeds or fails.
                        showDialogWait()
                    }
                } else {
                    if (testAllDataGroup(userName, userEmail, userPassword, userTryPassword)) {
                        FirebaseAuth.getInstance()
                            .createUserWithEmailAndPassword(userEmail, userPassword)
                            .addOnCompleteListener(
                                this
                            )
                        showDialogWait()
                    }
                }
            }
            R.id.btn_sing_in_with_google -> {
                // Needs a listener here. The host receives the Google button view itself and runs
                // that flow after this dialog closes.
                onClickListener!!.onClick(v)
                dismiss()
            }
            // Switches to sign-in mode by hiding the name and repeated-password fields and
            // relabelling the button. The row hides itself, so no control leads back to account
            // creation.
            R.id.lay_sign_in -> {

                requireView().findViewById<TextView>(R.id.text_show_message).text =
                    requireContext().getString(R.string.sign_in_with_your_account)
                requireView().findViewById<EditText>(R.id.text_name_user).visibility = View.GONE
                requireView().findViewById<EditText>(R.id.text_try_password_user).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.btn_create_new_account_with_email_and_password).text =
                    getString(R.string.sign_in)

                requireView().findViewById<LinearLayout>(R.id.lay_sign_in).visibility = View.GONE

            }
        }
    }

    /**
     * Builds a new DialogWait on each call and shows it on the activity's fragment manager, so it
     * is not a child of this dialog.
     */
    private fun showDialogWait() {
        dialogWait =
            DialogWait.getDialog(textTitle = getString(R.string.please_wait))
        dialogWait!!.show(requireActivity().supportFragmentManager, "")

    }

    /**
     * Runs the checks in a fixed order, and the first failure shows its toast and returns false.
     * Inputs arrive already trimmed. For example, email "ab@" passes because only "@" is required,
     * while password "1234" fails because its length is under 5.
     */
    private fun testAllDataGroup(
        userName: String?,
        userEmail: String,
        userPassword: String,
        userTryPassword: String?
    ): Boolean {
        if (userName != null && userName.length < 3) {
            Toast.makeText(
                requireContext(), getString(R.string.name_is_short),
                Toast.LENGTH_LONG
            ).show()
            return false
        }
        if (!userEmail.contains("@")) {
            Toast.makeText(
                requireContext(), getString(R.string.email_is_error),
                Toast.LENGTH_LONG
            ).show()
            return false
        }
        if (userPassword.length < 5) {
            Toast.makeText(
                requireContext(), getString(R.string.short_pass),
                Toast.LENGTH_LONG
            ).show()
            return false
        }
        if (userTryPassword != null) {
            if (userPassword != userTryPassword) {
                Toast.makeText(
                    requireContext(), getString(R.string.password_not_same),
                    Toast.LENGTH_LONG
                ).show()
                return false
            }
        }

        return true
    }

    /**
     * Stores the signed-in user as SignInWithGoogle does (users/{uid} and prefs), so that updates
     * of the document work and the next start keeps the session. The name is the one typed when
     * creating the account, else the local one.
     */
    private fun putMeInUsers() {
        val user = SplashScreen.getUser(requireContext())
        // An empty name field, which is always the case after switching to sign-in mode, falls
        // back to the locally stored name.
        val name = requireView().findViewById<EditText>(R.id.text_name_user).text.toString().trim()
            .ifEmpty { user.name }
        var userName = FirebaseAuth.getInstance().currentUser!!.email!!.split("@")[0]
        for (s in arrayOf(".", "@", "-")) userName = userName.replace(s, "_")
        val preferences = requireContext().getSharedPreferences(SplashScreen.SHARED_PREFERENCES_NAME, 0)
        // commit writes synchronously, so the name and user name are stored before the
        // asynchronous token lookup begins.
        preferences.edit().putString(SplashScreen.KEY_NAME, name)
            .putString(SplashScreen.KEY_USER_NAME, userName).commit()
        // The Firestore write waits for the messaging token. If the token is never delivered, only
        // the local preferences get updated.
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            preferences.edit().putString(SplashScreen.KEY_TOKEN_FIREBASE, token).commit()
            // set replaces the whole users/{uid} document with this map, and the timestamp is
            // filled in by the server.
            FirebaseFirestore.getInstance().collection(SplashScreen.PATH_USERS_FIREBASE)
                .document(user.uid).set(
                    hashMapOf(
                        "name" to name, "image" to user.image, "userName" to userName,
                        "uid" to user.uid, "token" to token, "countryPath" to user.countryPath,
                        SplashScreen.KEY_TIMESTAMP_FIREBASE to FieldValue.serverTimestamp()
                    )
                )
        }
    }

    /**
     * Either way the wait dialog is closed first. On failure the dialog stays open with the
     * exception text in a toast, so the user can retry. A result that comes after this instance
     * was closed with its screen (rebuilt, or destroyed) has no dialog or screen left to show it.
     */
    override fun onComplete(task: Task<AuthResult>) {
        if (!isAdded) return
        dialogWait?.dismiss()
        if (task.isSuccessful) {
            putMeInUsers()
            Toast.makeText(requireContext(), getString(R.string.successful_sign_in), Toast.LENGTH_LONG).show()
            dismiss()
            val listener = onClickListener!!
            // A bare view made only to carry an id, because the host listener tells the cases
            // apart by view id alone.
            val clickBtnSignIn = View(requireContext())
            // The host shows the signed-in profile
            clickBtnSignIn.id = R.id.lay_info_user
            listener.onClick(clickBtnSignIn)

        } else {
            // The message shows the exception's string form, with both its class and its message.
            Toast.makeText(
                requireContext(), getString(R.string.error) + " " + task.exception,
                Toast.LENGTH_LONG
            ).show()

        }
    }
}

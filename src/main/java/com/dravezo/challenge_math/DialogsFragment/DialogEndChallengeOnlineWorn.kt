package com.dravezo.challenge_math.DialogsFragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.dravezo.anasmugally.OperatorWithMyAppAd
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClick
import com.dravezo.challenge_math.R

/**
 * Create only through getDialog, which fills the lateinit fields; they are read in onViewCreated,
 * so showing an instance without them throws UninitializedPropertyAccessException. The system's
 * rebuild (configuration change, process restore) has none of them, so onCreate closes it then.
 */
class DialogEndChallengeOnlineWorn : DialogFragment(), View.OnClickListener {
    private lateinit var challengeData: UserThisApp
    private lateinit var challengeOwnerDevice: UserThisApp
    private var degree2 = 0
    private var degree1 = 0
    var degree = 0F
        private set

    private var challengeIsFriend = false

    private lateinit var onButtonDialogClick: OnButtonDialogClick

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement OnButtonDialogClick, or this cast throws
        // ClassCastException.
        onButtonDialogClick=context as OnButtonDialogClick
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system after a configuration change or process restore: what the caller handed in is gone.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dialog_end_challenge_online_worn, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        OperatorWithMyAppAd.getInstance(requireContext()).setAdToViewGroup(requireView().findViewById(R.id.view_ad))
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // The exit button only becomes usable after a short delay
        val btnExit = requireView().findViewById<Button>(R.id.btn_exit)
        btnExit.isEnabled=false
        val handler=Handler()
        // Handler() binds to the calling thread's looper, here the main thread. The block runs
        // 1500 ms later and finds the button again in the view, if the view is still there.
        handler.postDelayed({
            val btnExit = view?.findViewById<Button>(R.id.btn_exit)
            btnExit?.isEnabled=true
        },1500)
        // Back press and outside taps cannot close the dialog, so it closes only through the
        // buttons.
        isCancelable = false
        setDetailsChallenges()

        requireView().findViewById<Button>(R.id.btn_exit).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_try_challenge).setOnClickListener(this)
        // Players who are already friends get no add-friend button. Otherwise the image gets the
        // shared click listener.
        if (challengeIsFriend) {
            requireView().findViewById<ImageView>(R.id.image_add_friend).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.image_add_friend).setOnClickListener(this)
        }


    }

    private fun setDetailsChallenges() {
        // The image is stored as text and parsed with toInt(), so a non-numeric value throws
        // NumberFormatException.
        SplashScreen.changeImageChallenge(activity!!,requireView().findViewById(R.id.image_challenge_one),challengeData.image.toInt())
        SplashScreen.changeImageChallenge(activity!!,requireView().findViewById(R.id.image_challenge_two),challengeOwnerDevice.image.toInt())

        requireView().findViewById<TextView>(R.id.name_challenge_one).text = challengeData.name
        requireView().findViewById<TextView>(R.id.name_challenge_two).text = challengeOwnerDevice.name

        SplashScreen.changeImageCountry(activity!!,requireView().findViewById(R.id.image_country_challenge_one),challengeData.countryPath)
        SplashScreen.changeImageCountry(activity!!,requireView().findViewById(R.id.image_country_challenge_two),challengeOwnerDevice.countryPath)

        requireView().findViewById<TextView>(R.id.text_country_name_challenge_one).text =
            SplashScreen.getNameCountry(context!!, challengeData.countryPath)
        requireView().findViewById<TextView>(R.id.text_country_name_challenge_two).text =
            SplashScreen.getNameCountry(context!!, challengeOwnerDevice.countryPath)

        // degree1 goes on the owner-device row ("two") and degree2 on the challengeData row
        // ("one").
        requireView().findViewById<TextView>(R.id.degree_challenge_two).text = degree1.toString()
        requireView().findViewById<TextView>(R.id.degree_challenge_one).text = degree2.toString()

        // "..." is the lost degree placeholder, ".." the required degree placeholder
        var textShowDegree = requireView().findViewById<TextView>(R.id.text_show_degree).text.toString()
        // "..." must be replaced before "..". Otherwise ".." would take the first two dots of
        // "...". For example, "lost ..." would become "lost <count>." with one dot left over.
        textShowDegree = textShowDegree.replace("...", SplashScreen.cutDegree(degree))
            .replace("..", SplashScreen.COUNT_DEGREE_FOR_PLAY_ONLINE_OR_BTN_HELP.toString())

        requireView().findViewById<TextView>(R.id.text_show_degree).text = textShowDegree


    }

    /**
     * Every click that is not exit reports its own view (btn_try_challenge or image_add_friend) to
     * the host. Exit dismisses first, then reports btn_exit.
     */
    override fun onClick(v: View) {
        if (v.id== R.id.btn_exit){
            dismiss()
            onButtonDialogClick.onClickButton(requireView().findViewById(R.id.btn_exit))
        }else{
            onButtonDialogClick.onClickButton(v)
        }

    }


    companion object {
        fun getDialog(
            challengeData: UserThisApp, challengeOwnerDevice: UserThisApp,
            degree: Float, degree1: Int, degree2: Int, challengeIsFriend: Boolean
        ): DialogEndChallengeOnlineWorn {
            val dialogNewChallenge = DialogEndChallengeOnlineWorn()
            dialogNewChallenge.challengeData = challengeData
            dialogNewChallenge.challengeIsFriend = challengeIsFriend
            dialogNewChallenge.challengeOwnerDevice = challengeOwnerDevice
            dialogNewChallenge.degree = degree
            dialogNewChallenge.degree1 = degree1
            dialogNewChallenge.degree2 = degree2

            return dialogNewChallenge
        }


    }
}

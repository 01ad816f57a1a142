/*
 * Shows the end-of-match result for an online challenge: the device owner's picture, name, flag,
 * country name and score on side "one", the opponent's on side "two", and a summary sentence built
 * from the layout's own text. Every value arrives through the constructor, usually via getDialog.
 * The host activity must implement OnButtonDialogClick: onAttach keeps it, and each of the three
 * clickable views reports back to it through onClick. onAttach runs first, then onCreate closes a
 * system-rebuilt instance, onCreateView inflates the layout, and onActivityCreated fills the views
 * and wires the listeners.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.content.Context
import android.content.SharedPreferences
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
 * Implements View.OnClickListener so that one onClick serves the exit button, the try-again button
 * and the add-friend image.
 */
class DialogEndChallengeOnlineCurrent : DialogFragment, View.OnClickListener {


    /**
     * Supplies everything drawn in the views whose ids end in "one"; challengeData supplies the
     * "two" side.
     */
    val challengeOwnerDevice: UserThisApp
    val challengeData: UserThisApp
    /**
     * Formatted by SplashScreen.cutDegree and put in place of "..." in text_show_degree.
     */
    val degree: Float
    /**
     * Shown as plain whole numbers in degree_challenge_one and degree_challenge_two.
     */
    val degree1: Int
    val degree2: Int
    /**
     * Put into the summary text through Float.toString, so 5f appears as "5.0".
     */
    val countDegreeIfCurrent: Float
    /**
     * When true, the add-friend image is hidden and gets no listener.
     */
    val challengeIsFriend: Boolean


    constructor(
        challengeOwnerDevice: UserThisApp,
        challengeData: UserThisApp,
        degree: Float,
        degree1: Int,
        degree2: Int,
        challengeIsFriend: Boolean,
        countDegreeIfCurrent: Float
    ) : super() {
        this.challengeOwnerDevice = challengeOwnerDevice
        this.challengeData = challengeData
        this.degree = degree
        this.degree1 = degree1
        this.degree2 = degree2
        this.challengeIsFriend = challengeIsFriend
        this.countDegreeIfCurrent = countDegreeIfCurrent
    }

    // For the system's rebuild after a configuration change or process restore; onCreate then closes it.
    constructor() : this(UserThisApp(), UserThisApp(), 0F, 0, 0, false, 0F)


    companion object {
        // Passes every argument straight to the full constructor, in the same order.
        fun getDialog(
            challengeOwnerDevice: UserThisApp,
            challengeData: UserThisApp,
            degree: Float,
            degree1: Int,
            degree2: Int,
            challengeIsFriend: Boolean,
            countDegreeIfCurrent: Float
        ): DialogEndChallengeOnlineCurrent {
            return DialogEndChallengeOnlineCurrent(
                challengeOwnerDevice,
                challengeData,
                degree,
                degree1,
                degree2,
                challengeIsFriend,
                countDegreeIfCurrent
            )
        }

    }

    /**
     * Resolved on first use, so it needs the fragment to be attached to an activity at that
     * moment.
     */
    private val sharedPreferences: SharedPreferences
            by lazy { requireActivity().getSharedPreferences("challenge_app", Context.MODE_PRIVATE) }

    /**
     * Each read calls edit() again and returns a fresh Editor, so changes made through two
     * separate reads are not batched together.
     */
    private val sharedPreferencesEditor: SharedPreferences.Editor
        get() = sharedPreferences.edit()

    private lateinit var onButtonDialogClick: OnButtonDialogClick


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement OnButtonDialogClick, otherwise this cast throws
        // ClassCastException when the dialog attaches.
        onButtonDialogClick = context as OnButtonDialogClick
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

        return inflater.inflate(
            R.layout.fragment_dialog_end_challenge_online_current,
            container, false
        )

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Fills the view_ad container with an ad from the shared OperatorWithMyAppAd instance.
        OperatorWithMyAppAd.getInstance(requireContext()).setAdToViewGroup(requireView().findViewById(R.id.view_ad))


        // Making the window background transparent lets only the inflated layout show.
        // isCancelable set to false means Back and outside touches do not close the dialog, so it
        // closes only through the buttons.
        val window = requireDialog().window!!
        window.setBackgroundDrawableResource(android.R.color.transparent)
        this.isCancelable = false

        // the exit button is enabled only after a short delay, if the dialog's view is still there
        requireView().findViewById<Button>(R.id.btn_exit).isEnabled = false
        // The Handler is bound to the main thread's looper, so the exit button is enabled again
        // 1500 ms later.
        Handler().postDelayed({
            view?.findViewById<Button>(R.id.btn_exit)?.isEnabled = true
        }, 1500L)

        // Runs before the listeners are wired, so the views already show both players' data by the
        // time a click can arrive.
        setDetailsChallenges()
        requireView().findViewById<Button>(R.id.btn_exit).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_try_challenge).setOnClickListener(this)

        if (challengeIsFriend)
            requireView().findViewById<ImageView>(R.id.image_add_friend).visibility = View.GONE
        else
            requireView().findViewById<ImageView>(R.id.image_add_friend).setOnClickListener(this)

    }

    private fun setDetailsChallenges() {

        SplashScreen.changeImageChallenge(
            requireActivity(),
            requireView().findViewById(R.id.image_challenge_one),
            this.challengeOwnerDevice.image.toInt()
        )
        SplashScreen.changeImageChallenge(
            requireActivity(),
            requireView().findViewById(R.id.image_challenge_two),
            this.challengeData.image.toInt()
        )

        requireView().findViewById<TextView>(R.id.name_challenge_one).text =
            this.challengeOwnerDevice.name
        requireView().findViewById<TextView>(R.id.name_challenge_two).text =
            this.challengeData.name


        SplashScreen.changeImageCountry(
            requireActivity(),
            requireView().findViewById(R.id.image_country_challenge_one),
            this.challengeOwnerDevice.countryPath
        )
        SplashScreen.changeImageCountry(
            requireActivity(),
            requireView().findViewById(R.id.image_country_challenge_two),
            this.challengeData.countryPath
        )


        requireView().findViewById<TextView>(R.id.text_country_name_challenge_one).text =
            SplashScreen.getNameCountry(
                requireContext(),
                this.challengeOwnerDevice.countryPath
            )
        requireView().findViewById<TextView>(R.id.text_country_name_challenge_two).text =
            SplashScreen.getNameCountry(
                requireContext(),
                this.challengeData.countryPath
            )

        requireView().findViewById<TextView>(R.id.degree_challenge_one).text = this.degree1.toString()
        requireView().findViewById<TextView>(R.id.degree_challenge_two).text = this.degree2.toString()

        var textShowDegree: String = requireView().findViewById<TextView>(R.id.text_show_degree).text.toString()
        // "..." has to be replaced before "..", or ".." would take the first two dots. For
        // example, "Score ... of .." becomes "Score X of .." and then "Score X of 10.0" when
        // countDegreeIfCurrent is 10f.
        textShowDegree = textShowDegree.replace("...", SplashScreen.cutDegree(this.degree))
        textShowDegree = textShowDegree.replace("..", this.countDegreeIfCurrent.toString())

        requireView().findViewById<TextView>(R.id.text_show_degree).text = textShowDegree

    }

    override fun onClick(v: View) {

        // Exit closes the dialog and then passes the exit button to the host. Try-again and
        // add-friend are passed on unchanged, and the host tells them apart by view id.
        if (v.id == R.id.btn_exit) {
            this.dismiss()
            this.onButtonDialogClick.onClickButton(requireView().findViewById<Button>(R.id.btn_exit))
        } else {
            this.onButtonDialogClick.onClickButton(v)
        }
    }


}

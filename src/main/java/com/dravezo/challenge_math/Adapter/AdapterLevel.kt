/*
 * Binds a list of numbered level cells in which every position up to openLevel is playable and
 * every later one is locked. Open cells show their 1-based number and pass the 0-based position to
 * the supplied listener. Locked cells show the image button instead of a number, play an error
 * sound and pop up a message dialog when tapped. Each cell replays a scale animation every time it
 * is attached to the window.
 */
package com.dravezo.challenge_math.Adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.challenge_math.Activity.MainActivity
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.DialogsFragment.DialogShowMessage
import com.dravezo.challenge_math.MyInterface.OnIntResultClickListener
import com.dravezo.challenge_math.R

class AdapterLevel(
    itemCount: Int, private var openLevel: Int,
    private var onClickViewLevelListener: OnIntResultClickListener
) :
    RecyclerView.Adapter<LevelViewHolder>()
{

    /**
     * Fixed at construction; getItemCount unwraps it with !!.
     */
    private var itemCount: Int? = itemCount

    /**
     * Captured from the parent in onCreateViewHolder and reused by the attach and bind calls. The
     * locked-cell dialog casts it to MainActivity, so the list must be hosted in that activity.
     */
    private var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_level, null)
        return LevelViewHolder(view)
    }

    override fun getItemCount(): Int = itemCount!!


    override fun onViewAttachedToWindow(holder: LevelViewHolder) {
        holder.view!!.startAnimation(
            AnimationUtils.loadAnimation(
                context!!,
                R.anim.scale_card_level
            )
        )
        super.onViewAttachedToWindow(holder)
    }

    override fun onBindViewHolder(holder: LevelViewHolder, position: Int) {
        // With openLevel 2, positions 0 to 2 are open and labelled 1 to 3, and position 3 onward
        // is locked.
        if (position > openLevel) {
            holder.view!!.setOnClickListener {
                val message = DialogShowMessage.showMessage(context!!.getString(R.string.please_solution_after_level))
                message.show((context as MainActivity).supportFragmentManager, null)
                SplashScreen.soundWhenClickButton(context!!, R.raw.sound_error_input)
            }
            holder.imageButton!!.visibility = View.VISIBLE
            holder.textShowLevel!!.visibility = View.GONE
        } else {
            holder.view!!.setOnClickListener {
                SplashScreen.soundWhenClickButton(context!!, R.raw.sound_button_click)
                onClickViewLevelListener.onClick(position)
            }
            holder.textShowLevel!!.typeface = Typeface.createFromAsset(context!!.assets, "font/font_level.ttf")
            holder.textShowLevel!!.visibility = View.VISIBLE
            holder.textShowLevel!!.text = (position + 1).toString()
            holder.imageButton!!.visibility = View.GONE
        }
    }

    /**
     * Only stores the new threshold. Cells that are already bound keep their open or locked state
     * until they are bound again, for example after the caller makes a notify call.
     */
    fun setOpenLevel(openLevel: Int) {
        this.openLevel = openLevel
    }

}

/*
 * A list row with one button whose click goes to the listener given at construction; every bind
 * reattaches that same listener, so recycled rows always call it.
 */
package com.dravezo.challenge_math.RecyclerViewItems

import android.view.View
import android.widget.Button

import com.dravezo.challenge_math.R
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

class ItemShowOther(private val onClickListener: View.OnClickListener):Item() {
    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.containerView.findViewById<Button>(R.id.btn_show_other).setOnClickListener(onClickListener)
    }

    override fun getLayout(): Int=R.layout.view_show_other
}

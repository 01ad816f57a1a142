/*
 * Holds a level row's number text and lock-or-open image. Both views are found once in init, when
 * the holder is created.
 */
package com.dravezo.challenge_math.Adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dravezo.challenge_math.R

class LevelViewHolder(var view: View) : RecyclerView.ViewHolder(view) {

    var textShowLevel : TextView
    var imageButton : ImageView

    init {

        textShowLevel = view.findViewById(R.id.text_number_level)
        imageButton = view.findViewById(R.id.image_lock_or_open)

    }

}

/*
 * Casts the row root to RelativeLayout and takes child 0 as the ImageView. Any other root type or
 * child order throws when the holder is created.
 */
package com.dravezo.challenge_math.Adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView

class MyViewHolderImageUser(v : View) : RecyclerView.ViewHolder(v) {

    var imageView = (v as RelativeLayout)[0] as ImageView


}

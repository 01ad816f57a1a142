/*
 * Shows a fixed number of selectable user pictures, with the item position doubling as the picture
 * index. Rows are built in code rather than inflated, and MyViewHolderImageUser depends on that
 * structure.
 */
package com.dravezo.challenge_math.Adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.dravezo.challenge_math.Activity.SplashScreen

class ImageUserAdapter(private val context: Context, private val onClick: (position: Int) -> Unit) : RecyclerView.Adapter<MyViewHolderImageUser>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolderImageUser {

        // Builds a RelativeLayout with 30 px padding on each side and one centered ImageView of
        // 150 by 150 px as child 0.
        val view = RelativeLayout(context)

        view.setPadding(30, 30, 30, 30)

        ImageView(view.context)
            .apply {

                layoutParams = RelativeLayout.LayoutParams(150, 150).apply {

                    addRule(RelativeLayout.CENTER_IN_PARENT)

                }
            }
            .also {

                view.addView(it)

            }
        return MyViewHolderImageUser(view)
    }


    override fun onBindViewHolder(holder: MyViewHolderImageUser, position: Int) {

        holder.imageView.apply {

            // The position itself is the image index, and the same position is passed to onClick.
            SplashScreen.changeImageChallenge(context, this, position)

            setOnClickListener {

                onClick(position)

            }

        }
    }

    override fun getItemCount(): Int {

        // The count is fixed by SplashScreen.COUNT_IMAGE_USERS, not by any data list.
        return SplashScreen.COUNT_IMAGE_USERS
    }

}

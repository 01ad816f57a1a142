/*
 * A bare RecyclerView holder that only keeps the row view as v.
 */
package com.dravezo.challenge_math.Adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ViewHolderChallengePlayer(val v: View) :RecyclerView.ViewHolder(v) {
}

/*
 * Click callback that passes an integer position to its handler.
 */
package com.dravezo.challenge_math.MyInterface

interface OnIntResultClickListener {
    fun onClick(position: Int)
}

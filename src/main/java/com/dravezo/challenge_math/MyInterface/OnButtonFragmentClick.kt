/*
 * Callback with a single argument-free onClick, for fragment button presses.
 */
package com.dravezo.challenge_math.MyInterface

interface OnButtonFragmentClick {
    fun onClick()
}

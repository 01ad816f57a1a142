/*
 * Callback for an ended wait, taking an optional from value that defaults to null.
 */
package com.dravezo.challenge_math.MyInterface

interface OnTimeWaitEndListener {
    fun onTimeWaitEnd(from : Int? = null)
}

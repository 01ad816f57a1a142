/*
 * Single-method callback that receives the clicked View, which may be null.
 */
package com.dravezo.challenge_math.MyInterface

import android.view.View

interface OnButtonDialogClick {
    fun onClickButton(v: View?)
}

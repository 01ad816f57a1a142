package com.dravezo.challenge_math.MyInterface

/*
 * when you want user select value and u return full name and image
 */
interface OnButtonDialogClickResultValues {
    /**
     * nameUser may be null, and the image comes as an Int, not a String.
     */
    fun onClick(nameUser: String?, imageUser: Int)
}

package com.dravezo.challenge_math.MyInterface

interface OnDocumentDeleteListener {
    /*
       Event when document delete success
     */
    fun onDeleteSuccessful()
    /**
     * The failure arrives as a String, so callers cannot inspect the exception type.
     */
    fun onDeleteFailure(exception : String)
}

package com.dravezo.anasmugally

/**
 * The wait dialog of the ads and sign-in code is the app's WaitDialog (text, timeout, listener).
 */
typealias DialogWait = com.dravezo.challenge_math.DialogsFragment.WaitDialog

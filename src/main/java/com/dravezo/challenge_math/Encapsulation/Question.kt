/*
 * Five string fields, q and a1 to a4, all defaulting to empty, so every argument may be omitted.
 */
package com.dravezo.challenge_math.Encapsulation

data class Question(
    val q: String = "",
    val a1 : String  = "",
    val a2: String = "",
    val a3 : String  = "",
    val a4: String = ""
)

/*
 * Serializable pair of question and answer strings; both properties are var, so they can be
 * reassigned.
 */
package com.dravezo.challenge_math.Encapsulation

import java.io.Serializable

data class LevelQuestion(
    var question: String,
    var answer: String
): Serializable

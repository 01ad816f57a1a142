/*
 * Holds a mutable user profile of strings, marked Serializable for Java object serialization.
 */
package com.dravezo.challenge_math.Encapsulation.User

import java.io.Serializable

/**
 * image defaults to "0" while every other field defaults to empty.
 */
data class UserThisApp(
    var token: String="",
    var uid: String="",
    var image: String="0",
    var name: String="",
    var userName: String="",
    var countryPath:String=""
): Serializable

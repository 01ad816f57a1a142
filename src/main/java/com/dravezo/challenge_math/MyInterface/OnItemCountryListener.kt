/*
 * Click callback that passes a nullable country string to its handler.
 */
package com.dravezo.challenge_math.MyInterface

interface OnItemCountryListener {
    fun onClick(country: String?)
}

/*
 * Serializable value holding a country name and image path, both defaulting to empty strings.
 */
package com.dravezo.challenge_math.Encapsulation

import java.io.Serializable

data class CountryThisApp(
    val nameCountry: String = "",
    val imagePathCountry: String = "",
): Serializable

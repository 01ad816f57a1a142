/*
 * Callback that reports a change by an item's position.
 */
package com.dravezo.challenge_math.Adapter

interface OnChangeItem {

    fun onChange(position: Int)
}

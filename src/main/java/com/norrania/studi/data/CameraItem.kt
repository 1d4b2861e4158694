/*
 * Pairs a text label with an Int icon value, compared by value.
 */
package com.norrania.studi.data

data class CameraItem(val label: String, val iconRes: Int)

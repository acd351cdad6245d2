/*
 * Small helpers that trim strings, turn ARGB Longs into Compose Colors and build new lists with
 * matching items changed or dropped; the list helpers return new lists and leave the receiver as
 * it was.
 */
package com.example.notesai.util

import androidx.compose.ui.graphics.Color

/**
 * String Extensions
 */
fun String.truncate(maxLength: Int, suffix: String = "..."): String {
    // The suffix is added after the cut, so "abcdef".truncate(3) gives "abc...", which is longer
    // than maxLength.
    return if (length > maxLength) {
        substring(0, maxLength) + suffix
    } else {
        this
    }
}

/**
 * Color Extensions
 */
fun Long.toColor(): Color = Color(this)

fun Color.withAlpha(alpha: Float): Color = copy(alpha = alpha)

/**
 * List Extensions
 */
fun <T> List<T>.replaceWhere(predicate: (T) -> Boolean, transform: (T) -> T): List<T> {
    return map { if (predicate(it)) transform(it) else it }
}

fun <T> List<T>.removeWhere(predicate: (T) -> Boolean): List<T> {
    return filterNot(predicate)
}

/**
 * Behaves the same as replaceWhere: each matching element is transformed in place and the order is
 * kept.
 */
fun <T> List<T>.updateWhere(predicate: (T) -> Boolean, transform: (T) -> T): List<T> {
    return map { if (predicate(it)) transform(it) else it }
}

/*
 * One styled range from start to exclusive end; a flag absent from the JSON decodes as false.
 */
package com.example.notesai.presentation.screens.note.editor

import kotlinx.serialization.Serializable

@Serializable
data class SpanDto(
    val start: Int,
    val end: Int,
    val bold: Boolean = false,
    val italic: Boolean = false,
    val underline: Boolean = false
)

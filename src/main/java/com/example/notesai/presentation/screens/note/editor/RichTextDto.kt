/*
 * Stored JSON shape: the plain text and its styled ranges.
 */
package com.example.notesai.presentation.screens.note.editor

import kotlinx.serialization.Serializable

@Serializable
data class RichTextDto(
    val text: String,
    val spans: List<SpanDto>
)

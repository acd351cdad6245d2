/*
 * Holds one note's fields in a data class that kotlinx.serialization can encode and decode.
 */
package com.example.notesai.data.model

import kotlinx.serialization.Serializable

/**
 * When decoding, only description and content may be missing, and they fall back to empty strings.
 */
@Serializable
data class SerializableNote(
    val id: String,
    val categoryId: String,
    val title: String,
    val description: String = "",
    val content: String = "",
    val timestamp: Long,
    val isArchived: Boolean,
    val isDeleted: Boolean,
    val isPinned: Boolean
)

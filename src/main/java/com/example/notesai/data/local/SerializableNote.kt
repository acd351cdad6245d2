/*
 * Serializable record of one note: category, text, timestamp, and archived, deleted and pinned
 * flags.
 */
package com.example.notesai.data.local

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent when decoding.
 */
@Serializable
data class SerializableNote(
    val id: String,
    val categoryId: String,
    val title: String,
    val description: String = "",
    val content: String = "",
    val timestamp: Long,
    val isArchived: Boolean = false,
    val isDeleted: Boolean = false,
    val isPinned: Boolean = false
)

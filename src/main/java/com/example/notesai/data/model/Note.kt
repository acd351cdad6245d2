package com.example.notesai.data.model

import kotlinx.serialization.Serializable
import java.util.UUID

/**
 * A note inside a category. Archived and deleted notes stay in the list and are filtered by the
 * screens that show them.
 */
@Serializable
data class Note(
    val id: String = UUID.randomUUID().toString(),
    val categoryId: String,
    val title: String,
    val description: String = "",
    val content: String = "",
    val timestamp: Long = System.currentTimeMillis(),
    val isPinned: Boolean = false,
    val isArchived: Boolean = false,
    val isDeleted: Boolean = false,
    val updatedAt: Long = System.currentTimeMillis()
)

package com.example.notesai.data.model

import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Omitted id or timestamp means a fresh UUID and current time; pass both to keep a chat's
 * identity.
 */
@Serializable // Important for JSON serialization
data class ChatHistory(
    val id: String = UUID.randomUUID().toString(), // Unique ID for each chat instance
    val categoryId: String?,
    val categoryName: String,
    val messages: List<SerializableChatMessage>, // Use a serializable version of ChatMessage
    val lastMessagePreview: String,
    val customTitle: String? = null,
    val timestamp: Long = System.currentTimeMillis(), // Defaults to creation time
    val isDeleted: Boolean = false
)

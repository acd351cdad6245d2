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

/**
 * Field-for-field copy; a round trip through toChatMessage keeps id, message, isUser and timestamp
 * unchanged.
 */
fun ChatMessage.toSerializable(): SerializableChatMessage {
    return SerializableChatMessage(
        id = this.id,
        message = this.message,
        isUser = this.isUser,
        timestamp = this.timestamp
    )
}

fun SerializableChatMessage.toChatMessage(): ChatMessage {
    return ChatMessage(
        id = this.id,
        message = this.message,
        isUser = this.isUser,
        timestamp = this.timestamp
    )
}

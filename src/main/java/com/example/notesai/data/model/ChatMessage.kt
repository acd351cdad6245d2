package com.example.notesai.data.model

import java.util.UUID

/**
 * One message of the AI chat; toSerializable and toChatMessage convert it for storage.
 */
data class ChatMessage(
    val id: String = UUID.randomUUID().toString(),
    val message: String,
    val isUser: Boolean,
    val timestamp: Long = System.currentTimeMillis()
)

/*
 * Chat message record for kotlinx.serialization; every field must be present when decoding.
 */
package com.example.notesai.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SerializableChatMessage(
    val id: String,
    val message: String,
    val isUser: Boolean,
    val timestamp: Long
)

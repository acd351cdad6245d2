@file:JvmName("ChatHistoryKt")

package com.example.notesai.data.model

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

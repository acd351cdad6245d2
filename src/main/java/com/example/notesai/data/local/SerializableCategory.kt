/*
 * Serializable flat form of a category: colours are stored as Long, and isDeleted and isPinned
 * fall back to false when absent.
 */
package com.example.notesai.data.local

import kotlinx.serialization.Serializable

@Serializable
data class SerializableCategory(
    val id: String,
    val name: String,
    val gradientStart: Long,
    val gradientEnd: Long,
    val timestamp: Long,
    val isDeleted: Boolean = false,
    val isPinned: Boolean = false
)

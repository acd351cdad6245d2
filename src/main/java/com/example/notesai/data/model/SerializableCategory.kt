/*
 * Category data in a form kotlinx.serialization can encode; missing deleted or pinned flags decode
 * as false.
 */
package com.example.notesai.data.model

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

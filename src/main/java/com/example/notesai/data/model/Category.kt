/*
 * Holds one serializable category record whose id and both timestamps default to a fresh random
 * UUID and the current time.
 */
package com.example.notesai.data.model

import kotlinx.serialization.Serializable
import java.util.UUID

/**
 * Decoding input that lacks id or timestamps fills them with new defaults, while copy() keeps
 * existing values unless given new ones.
 */
@Serializable
data class Category(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val gradientStart: Long,
    val gradientEnd: Long,
    val timestamp: Long = System.currentTimeMillis(),
    val isDeleted: Boolean = false,
    val isPinned: Boolean = false,
    val updatedAt: Long = System.currentTimeMillis()
)

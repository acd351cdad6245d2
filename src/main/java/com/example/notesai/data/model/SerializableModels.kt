/*
 * Copies categories and notes field by field into and out of their serializable forms.
 */
package com.example.notesai.data.model

// Extension functions to convert between models
fun Category.toSerializable() = SerializableCategory(id, name, gradientStart, gradientEnd, timestamp, isDeleted, isPinned)
fun Note.toSerializable() = SerializableNote(id, categoryId, title, description, content, timestamp, isArchived, isDeleted, isPinned)
fun SerializableCategory.toCategory() = Category(id, name, gradientStart, gradientEnd, timestamp, isDeleted, isPinned)
/**
 * Positional arguments: the flag order must match Note's constructor, not SerializableNote's.
 */
fun SerializableNote.toNote() = Note(id, categoryId, title, description, content, timestamp, isPinned, isArchived, isDeleted)

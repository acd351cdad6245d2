/*
 * Models a file import outcome as either parsed text with its name, type and word count, or an
 * error message, letting callers branch with an exhaustive when.
 */
package com.example.notesai.util

/**
 * Result of file import/parsing operation
 */
sealed class FileParseResult {
    data class Success(
        val content: String,
        val fileName: String,
        val fileType: String,
        val wordCount: Int
    ) : FileParseResult()
    
    data class Error(val message: String) : FileParseResult()
}

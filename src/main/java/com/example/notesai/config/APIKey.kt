/*
 * Holds the Gemini API key as a compile-time string constant.
 */
package com.example.notesai.config

object APIKey {
    const val GEMINI_API_KEY = "YOUR_GEMINI_API_KEY"
}

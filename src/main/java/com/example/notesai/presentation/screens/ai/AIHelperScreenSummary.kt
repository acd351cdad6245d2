/*
 * Builds an Indonesian summary prompt from a parsed upload, sends it to a Gemini model, and
 * appends the user request and the model's reply to the chat list. Shared MutableState values
 * carry the UI state: isGeneratingSummary is set for the duration, errorMessage receives failures,
 * and uploadedFile is cleared at the end. The conversation is saved only after a reply is
 * appended.
 */
package com.example.notesai.presentation.screens.ai

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import com.example.notesai.data.local.DataStoreManager
import com.example.notesai.data.model.Category
import com.example.notesai.data.model.ChatMessage
import com.example.notesai.util.FileParseResult
import com.google.ai.client.generativeai.GenerativeModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

private suspend fun summarizeUploadedFile(
    fileResult: FileParseResult.Success,
    scrollState: ScrollState,
    generativeModel: GenerativeModel,
    isGeneratingSummary: MutableState<Boolean>,
    chatMessages: MutableState<List<ChatMessage>>,
    scope: CoroutineScope,
    dataStoreManager: DataStoreManager,
    currentChatId: MutableState<String>,
    selectedCategory: MutableState<Category?>,
    errorMessage: MutableState<String?>,
    uploadedFile: MutableState<FileParseResult.Success?>
) {
    // Set before the try so the finally block always resets it, even on cancellation.
    isGeneratingSummary.value = true
    
    try {
        // The whole parsed content is embedded, and the prompt asks for a markdown summary of at
        // most 300 words.
        val summaryPrompt = """
                                        Buatkan ringkasan dari dokumen berikut dalam bahasa Indonesia:
                                        
                                        Judul File: ${fileResult.fileName}
                                        Tipe: ${fileResult.fileType}
                                        Jumlah Kata: ${fileResult.wordCount}
                                        
                                        Konten:
                                        ${fileResult.content}
                                        
                                        Buat ringkasan yang:
                                        1. Mencakup poin-poin utama
                                        2. Terstruktur dengan baik (gunakan markdown)
                                        3. Mudah dipahami
                                        4. Maksimal 300 kata
                                        """.trimIndent()
        
        // Add user message
        chatMessages.value = chatMessages.value + ChatMessage(
            message = "📄 Upload file: ${fileResult.fileName}\n\nMohon buatkan ringkasan dari file ini.",
            isUser = true
        )
        
        // Scroll to bottom
        delay(100)
        // The short delay before this lets the new message be laid out, so maxValue includes it.
        scrollState.animateScrollTo(scrollState.maxValue)
        
        // Generate summary with AI
        val response = generativeModel.generateContent(summaryPrompt)
        // A null text still yields an AI bubble with this fixed message rather than an error.
        val summary = response.text ?: "Gagal membuat ringkasan"
        
        // Add AI response
        chatMessages.value = chatMessages.value + ChatMessage(
            message = summary,
            isUser = false
        )
        
        // Save chat history
        saveChatHistory(scope, chatMessages, dataStoreManager, currentChatId, selectedCategory)
        
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation propagates instead of being reported as a summary
        // error.
        throw e
    } catch (e: Exception) {
        // The user message added earlier stays in the list, but history is not saved on this path.
        errorMessage.value = "⚠️ Gagal membuat ringkasan: ${e.message}"
    } finally {
        isGeneratingSummary.value = false
        // Cleared on success, failure and cancellation alike.
        uploadedFile.value = null // Clear uploaded file after summary
    }
}

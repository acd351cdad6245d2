/*
 * Turns one parsed file into a chat exchange. It appends a user message naming the file, asks the
 * generative model for an Indonesian summary, and appends the reply as an AI message. The prompt
 * is built from the file's name, type, word count and full content. The shared Compose states
 * connect it to the UI: isGeneratingSummary covers the whole run, chatMessages is replaced by a
 * new list on each append, errorMessage receives failures, and uploadedFile is cleared at the end.
 * invoke must run in a coroutine; the scope field is only passed on to saveChatHistory.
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

// Fungsi generate summary untuk file
internal class SummarizeUploadedFile (
    private val fileResult: FileParseResult.Success,
    private val scrollState: ScrollState,
    private val generativeModel: GenerativeModel,
    private val isGeneratingSummary: MutableState<Boolean>,
    private val chatMessages: MutableState<List<ChatMessage>>,
    private val scope: CoroutineScope,
    private val dataStoreManager: DataStoreManager,
    private val currentChatId: MutableState<String>,
    private val selectedCategory: MutableState<Category?>,
    private val errorMessage: MutableState<String>,
    private val uploadedFile: MutableState<FileParseResult.Success?>
) {
    suspend operator fun invoke() {
        // The flag is set before the try block, so the finally block resets it on every path out.
        isGeneratingSummary.value = true

        try {
            // The whole file content is placed inside the prompt unshortened; the 300-word limit
            // applies only to the requested summary.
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

            // The short pause lets the new message be laid out before maxValue is read, so the
            // scroll reaches it.
            delay(100)
            scrollState.animateScrollTo(scrollState.maxValue)

            // Generate summary
            val response = generativeModel.generateContent(summaryPrompt)
            // A null text gives a fixed failure string, which is added as a normal AI message and
            // not treated as an error.
            val summary = response.text ?: "Gagal membuat ringkasan"

            // Add AI response
            chatMessages.value = chatMessages.value + ChatMessage(
                message = summary,
                isUser = false
            )

            // It is called only after the reply is appended, so it receives the list with both new
            // messages.
            saveChatHistory(scope, chatMessages, dataStoreManager, currentChatId, selectedCategory)

        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops as cancelled and is not shown as an
            // error; the finally block still runs.
            throw e
        } catch (e: Exception) {
            // Any exception but a cancellation, including one from scrolling or saving, ends up
            // here. The user message already added stays in the list.
            errorMessage.value = "⚠️ Gagal membuat ringkasan: ${e.message}"
        } finally {
            // The finally block runs on success, failure and cancellation alike.
            isGeneratingSummary.value = false
            // Clearing the uploaded file ends this run's hold on it whatever the outcome.
            uploadedFile.value = null
        }
    }
}

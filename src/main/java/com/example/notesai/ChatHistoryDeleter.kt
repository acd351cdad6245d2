/*
 * Holds one chat history id and deletes that history through the DataStore manager when run.
 */
package com.example.notesai

import com.example.notesai.data.local.DataStoreManager

class ChatHistoryDeleter(
    private val dataStoreManager: DataStoreManager,
    private val historyId: String
) {
    suspend fun delete() {
        dataStoreManager.deleteChatHistory(historyId)
    }
}

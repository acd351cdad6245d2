/*
 * Holds a history id and a new title, both fixed at construction, and passes them to the DataStore
 * manager's title update.
 */
package com.example.notesai

import com.example.notesai.data.local.DataStoreManager

class ChatHistoryTitleUpdater(
    private val dataStoreManager: DataStoreManager,
    private val historyId: String,
    private val newTitle: String
) {
    suspend fun update() {
        dataStoreManager.updateChatHistoryTitle(historyId, newTitle)
    }
}

/*
 * Writes the whole notes list currently held in Compose state to the DataStore manager on each
 * save call.
 */
package com.example.notesai

import androidx.compose.runtime.MutableState
import com.example.notesai.data.local.DataStoreManager
import com.example.notesai.data.model.Note

class NotesSaver(
    private val dataStoreManager: DataStoreManager,
    private val notesState: MutableState<List<Note>>
) {
    suspend fun save() {
        dataStoreManager.saveNotes(notesState.value)
    }
}

/*
 * Persists the current categories and notes from Compose state through the DataStore manager,
 * writing each list separately.
 */
package com.example.notesai

import androidx.compose.runtime.MutableState
import com.example.notesai.data.local.DataStoreManager
import com.example.notesai.data.model.Category
import com.example.notesai.data.model.Note

class DataSaveObserver(
    private val dataStoreManager: DataStoreManager,
    private val categoriesState: MutableState<List<Category>>,
    private val notesState: MutableState<List<Note>>
) {
    suspend fun save() {
        // An empty list skips its save call, so clearing every category or every note issues no
        // write for that list.
        if (categoriesState.value.isNotEmpty()) {
            dataStoreManager.saveCategories(categoriesState.value)
        }
        if (notesState.value.isNotEmpty()) {
            dataStoreManager.saveNotes(notesState.value)
        }
    }
}

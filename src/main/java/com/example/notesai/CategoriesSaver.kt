/*
 * Writes the whole category list currently held in Compose state to the DataStore manager each
 * time save is called from a coroutine.
 */
package com.example.notesai

import androidx.compose.runtime.MutableState
import com.example.notesai.data.local.DataStoreManager
import com.example.notesai.data.model.Category

class CategoriesSaver(
    private val dataStoreManager: DataStoreManager,
    private val categoriesState: MutableState<List<Category>>
) {
    suspend fun save() {
        dataStoreManager.saveCategories(categoriesState.value)
    }
}

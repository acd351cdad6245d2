/*
 * Copies each emitted category list from a flow into Compose state, but only while the shared
 * loaded flag is still false.
 */
package com.example.notesai

import android.util.Log
import androidx.compose.runtime.MutableState
import com.example.notesai.data.model.Category
import kotlinx.coroutines.flow.FlowCollector

class CategoriesCollector(
    private val isDataLoadedState: MutableState<Boolean>,
    private val categoriesState: MutableState<List<Category>>
) : FlowCollector<List<Category>> {
    suspend override fun emit(loadedCategories: List<Category>) {
        // This collector never sets the flag itself; NotesCollector sets it, and after that every
        // category emission is dropped.
        if (!isDataLoadedState.value) {
            Log.d("NotesApp", "Loading ${loadedCategories.size} categories")
            categoriesState.value = loadedCategories
        }
    }
}

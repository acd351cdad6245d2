/*
 * Copies the first emitted notes list into Compose state, then marks data as loaded, which also
 * stops CategoriesCollector from taking further emissions.
 */
package com.example.notesai

import android.util.Log
import androidx.compose.runtime.MutableState
import com.example.notesai.data.model.Note
import kotlinx.coroutines.flow.FlowCollector

class NotesCollector(
    private val isDataLoadedState: MutableState<Boolean>,
    private val notesState: MutableState<List<Note>>
) : FlowCollector<List<Note>> {
    suspend override fun emit(loadedNotes: List<Note>) {
        // Once the flag is true, every later emission is ignored, including store updates.
        if (!isDataLoadedState.value) {
            Log.d("NotesApp", "Loading ${loadedNotes.size} notes")
            notesState.value = loadedNotes
            isDataLoadedState.value = true
        }
    }
}

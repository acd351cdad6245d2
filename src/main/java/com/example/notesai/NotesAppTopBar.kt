/*
 * Draws the app's top bar from shared Compose state and wires its callbacks back into that state:
 * title, back button, drawer toggle and search field. It draws nothing in full-screen note view or
 * on the ai screen.
 */
package com.example.notesai

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.notesai.data.model.Category
import com.example.notesai.presentation.components.ModernTopBar

class NotesAppTopBar(
    private val showFullScreenNoteState: MutableState<Boolean>,
    private val currentScreenState: MutableState<String>,
    private val selectedCategoryState: MutableState<Category?>,
    private val drawerState: MutableState<Boolean>,
    private val showSearchState: MutableState<Boolean>,
    private val searchQueryState: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        if (!showFullScreenNoteState.value && currentScreenState.value != "ai") {
            ModernTopBar(
                when (currentScreenState.value) {
                    "starred" -> "Berbintang"
                    "archive" -> "Arsip"
                    "trash" -> "Sampah"
                    "main" -> selectedCategoryState.value?.name ?: "NotesAI"
                    else -> "NotesAI"
                },
                selectedCategoryState.value != null && currentScreenState.value == "main",
                { selectedCategoryState.value = null },
                { drawerState.value = !drawerState.value },
                {
                    showSearchState.value = !showSearchState.value
                    // Closing search also empties the query, so reopening starts blank.
                    if (!showSearchState.value) {
                        searchQueryState.value = ""
                    }
                },
                searchQueryState.value,
                { searchQueryState.value = it },
                showSearchState.value
            )
        }
    }
}

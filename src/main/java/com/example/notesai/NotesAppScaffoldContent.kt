/*
 * Renders the app body from caller-owned state holders: a full-screen note editor when one is
 * open, otherwise one screen picked by a route string, with the category and note dialogs drawn
 * over either. Every edit replaces the whole notes or categories list with a mapped or filtered
 * copy that matches items by id, so readers of those holders recompose. Deleting and archiving set
 * flags on the item. Only the trash screen's permanent actions remove items from the lists.
 * Screens get plain data and lambdas, except the AI screen, which is handed two holders directly.
 */
package com.example.notesai

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.example.notesai.data.model.Category
import com.example.notesai.data.model.Note
import com.example.notesai.presentation.dialogs.CategoryDialog
import com.example.notesai.presentation.dialogs.NoteDialog
import com.example.notesai.presentation.screens.ai.AIHelperScreen
import com.example.notesai.presentation.screens.archive.ArchiveScreen
import com.example.notesai.presentation.screens.main.MainScreen
import com.example.notesai.presentation.screens.note.EditableFullScreenNoteView
import com.example.notesai.presentation.screens.starred.StarredNotesScreen
import com.example.notesai.presentation.screens.trash.TrashScreen

/**
 * The class keeps no state of its own. All thirteen constructor parameters are MutableState
 * holders from the caller, so every write here is seen by any other code reading the same holders.
 */
internal class NotesAppScaffoldContent(private val showFullScreenNote: MutableState<Boolean>, private val fullScreenNote: MutableState<Note?>, private val notes: MutableState<List<Note>>, private val currentScreen: MutableState<String>, private val categories: MutableState<List<Category>>, private val selectedCategory: MutableState<Category?>, private val searchQuery: MutableState<String>, private val editingNote: MutableState<Note?>, private val showNoteDialog: MutableState<Boolean>, private val showAIDrawer: MutableState<Boolean>, private val showCategoryDialog: MutableState<Boolean>, private val aiSelectedCategory: MutableState<Category?>, private val currentChatId: MutableState<String?>) {
    /**
     * The invoke operator lets an instance be called like a composable lambda that takes the
     * scaffold's inner padding.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // The Box lets the dialogs at the end draw on top of whichever branch is shown.
        Box(modifier = Modifier.fillMaxSize()) {
            // Both conditions must hold. If the flag is true but the note is null, the route
            // screen shows instead. onBack, onDelete and onArchive clear fullScreenNote only after
            // the list update, which reads its id through !!. Clearing it first would throw.
            if (showFullScreenNote.value && fullScreenNote.value != null) {
                // onSave stamps updatedAt only on the list entry, while the local copy gets just
                // the new title and content. onPinToggle flips the flag in both places, so a note
                // with isPinned false shows true in the list and in the editor.
                EditableFullScreenNoteView(
                    note = fullScreenNote.value!!,
                    onBack = { showFullScreenNote.value = false; fullScreenNote.value = null },
                    onSave = { title, content ->
                        notes.value = notes.value.map { if (it.id == fullScreenNote.value!!.id) it.copy(title = title, content = content, updatedAt = System.currentTimeMillis()) else it }
                        fullScreenNote.value = fullScreenNote.value!!.copy(title = title, content = content)
                    },
                    onDelete = { notes.value = notes.value.map { if (it.id == fullScreenNote.value!!.id) it.copy(isDeleted = true) else it }; showFullScreenNote.value = false; fullScreenNote.value = null },
                    onArchive = { notes.value = notes.value.map { if (it.id == fullScreenNote.value!!.id) it.copy(isArchived = true) else it }; showFullScreenNote.value = false; fullScreenNote.value = null },
                    onPinToggle = { notes.value = notes.value.map { if (it.id == fullScreenNote.value!!.id) it.copy(isPinned = !it.isPinned) else it }; fullScreenNote.value = fullScreenNote.value!!.copy(isPinned = !fullScreenNote.value!!.isPinned) }
                )
            } else {
                // The scaffold padding is applied only here. The full-screen editor fills the Box
                // without it.
                Column(modifier = Modifier.padding(padding).fillMaxSize()) {
                    // A route value that matches no branch leaves the column empty. Deleting a
                    // category in main flags it and every note with that categoryId, then clears
                    // the selection. Trash restore clears both isArchived and isDeleted, so a note
                    // deleted from the archive comes back unarchived. Category restore does the
                    // same for every note in that category, including notes deleted on their own
                    // earlier. Permanent category deletion drops the category and all of its
                    // notes.
                    when (currentScreen.value) {
                        "main" -> { MainScreen(categories = sortCategories(categories.value), notes = notes.value, selectedCategory = selectedCategory.value, searchQuery = searchQuery.value, onCategoryClick = { selectedCategory.value = it }, onNoteClick = { fullScreenNote.value = it; showFullScreenNote.value = true }, onPinToggle = { note -> notes.value = notes.value.map { if (it.id == note.id) it.copy(isPinned = !it.isPinned) else it } }, onCategoryDelete = { cat -> categories.value = categories.value.map { if (it.id == cat.id) it.copy(isDeleted = true) else it }; notes.value = notes.value.map { if (it.categoryId == cat.id) it.copy(isDeleted = true) else it }; selectedCategory.value = null }, onCategoryEdit = { cat, name, start, end -> categories.value = categories.value.map { if (it.id == cat.id) it.copy(name = name, gradientStart = start, gradientEnd = end, updatedAt = System.currentTimeMillis()) else it } }, onCategoryPin = { cat -> categories.value = categories.value.map { if (it.id == cat.id) it.copy(isPinned = !it.isPinned) else it } }, onNoteEdit = { editingNote.value = it; showNoteDialog.value = true }, onNoteDelete = { note -> notes.value = notes.value.map { if (it.id == note.id) it.copy(isDeleted = true) else it } }) }
                        "archive" -> { ArchiveScreen(notes = notes.value.filter { it.isArchived && !it.isDeleted }, categories = categories.value.filter { !it.isDeleted }, searchQuery = searchQuery.value, onNoteRestore = { note -> notes.value = notes.value.map { if (it.id == note.id) it.copy(isArchived = false) else it } }, onNoteDelete = { note -> notes.value = notes.value.map { if (it.id == note.id) it.copy(isDeleted = true) else it } }) }
                        "starred" -> { StarredNotesScreen(notes = notes.value, categories = categories.value.filter { !it.isDeleted }, searchQuery = searchQuery.value, onNoteClick = { fullScreenNote.value = it; showFullScreenNote.value = true }, onUnstar = { note -> notes.value = notes.value.map { if (it.id == note.id) it.copy(isPinned = false) else it } }) }
                        "ai" -> { AIHelperScreen(categories = categories.value.filter { !it.isDeleted }, notes = notes.value.filter { !it.isDeleted }, onOpenDrawer = { showAIDrawer.value = true }, selectedCategory = aiSelectedCategory, currentChatId = currentChatId) }
                        "trash" -> { TrashScreen(deletedNotes = notes.value.filter { it.isDeleted }, deletedCategories = categories.value, searchQuery = searchQuery.value, onNoteRestore = { note -> notes.value = notes.value.map { if (it.id == note.id) it.copy(isArchived = false, isDeleted = false) else it } }, onNoteDeletePermanent = { note -> notes.value = notes.value.filter { it.id != note.id } }, onCategoryRestore = { cat -> categories.value = categories.value.map { if (it.id == cat.id) it.copy(isDeleted = false) else it }; notes.value = notes.value.map { if (it.categoryId == cat.id) it.copy(isArchived = false, isDeleted = false) else it } }, onCategoryDeletePermanent = { cat -> categories.value = categories.value.filter { it.id != cat.id }; notes.value = notes.value.filter { it.categoryId != cat.id } }) }
                    }
                }
            }
            // A new category is built from the name and the two gradient values. Its other fields
            // take the model's defaults, and it is appended to the end of the list.
            if (showCategoryDialog.value) { CategoryDialog(onDismiss = { showCategoryDialog.value = false }, onSave = { name, start, end -> categories.value = categories.value + Category(name = name, gradientStart = start, gradientEnd = end); showCategoryDialog.value = false }) }
            // The dialog appears only while a category is selected, because new notes take its id.
            // A null editingNote means create, which adds a Note with empty content. Otherwise the
            // dialog edits the title and description and stamps updatedAt. onDelete is passed only
            // when editing. Save and delete both close the dialog and reset editingNote.
            if (showNoteDialog.value && selectedCategory.value != null) { NoteDialog(categoryId = selectedCategory.value!!.id, note = editingNote.value, onDismiss = { showNoteDialog.value = false; editingNote.value = null }, onSave = { title, desc -> if (editingNote.value != null) { notes.value = notes.value.map { if (it.id == editingNote.value!!.id) it.copy(title = title, description = desc, updatedAt = System.currentTimeMillis()) else it } } else { notes.value = notes.value + Note(categoryId = selectedCategory.value!!.id, title = title, description = desc, content = "") }; showNoteDialog.value = false; editingNote.value = null }, onDelete = if (editingNote.value != null) { { notes.value = notes.value.map { if (it.id == editingNote.value!!.id) it.copy(isDeleted = true) else it }; showNoteDialog.value = false; editingNote.value = null } } else null) }
        }
    }
}

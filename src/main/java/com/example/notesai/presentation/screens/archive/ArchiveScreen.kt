package com.example.notesai.presentation.screens.archive

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Unarchive
import androidx.compose.runtime.Composable
import com.example.notesai.data.model.Category
import com.example.notesai.data.model.Note
import com.example.notesai.presentation.components.EmptyState
import com.example.notesai.presentation.components.ListItemAction
import com.example.notesai.presentation.components.NoteListItem
import com.example.notesai.presentation.components.matchesQuery
import com.example.notesai.util.AppColors

/**
 * Archived notes (the caller passes only those), each with restore and delete.
 */
@Composable
fun ArchiveScreen(
    notes: List<Note>,
    categories: List<Category>,
    searchQuery: String,
    onNoteRestore: (Note) -> Unit,
    onNoteDelete: (Note) -> Unit
) {
    val shown = notes.filter { it.matchesQuery(searchQuery) }
    if (shown.isEmpty()) {
        EmptyState(Icons.Default.Archive, "Arsip kosong", "Catatan yang diarsipkan muncul di sini")
        return
    }
    LazyColumn {
        items(shown, key = { it.id }) { note ->
            NoteListItem(
                title = note.title,
                subtitle = categories.find { it.id == note.categoryId }?.name ?: "",
                actions = listOf(
                    ListItemAction(Icons.Default.Unarchive, "Pulihkan", AppColors.primary) { onNoteRestore(note) },
                    ListItemAction(Icons.Default.Delete, "Hapus", AppColors.error) { onNoteDelete(note) }
                )
            )
        }
    }
}

package com.example.notesai.presentation.screens.starred

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.runtime.Composable
import com.example.notesai.data.model.Category
import com.example.notesai.data.model.Note
import com.example.notesai.presentation.components.EmptyState
import com.example.notesai.presentation.components.ListItemAction
import com.example.notesai.presentation.components.NoteListItem
import com.example.notesai.presentation.components.matchesQuery
import com.example.notesai.util.AppColors

/**
 * Pinned notes that are not deleted; tapping one opens it, the star button unpins it.
 */
@Composable
fun StarredNotesScreen(
    notes: List<Note>,
    categories: List<Category>,
    searchQuery: String,
    onNoteClick: (Note) -> Unit,
    onUnstar: (Note) -> Unit
) {
    val shown = notes.filter { it.isPinned && !it.isDeleted && it.matchesQuery(searchQuery) }
    if (shown.isEmpty()) {
        EmptyState(Icons.Default.StarBorder, "Belum ada catatan berbintang", "Sematkan catatan agar muncul di sini")
        return
    }
    LazyColumn {
        items(shown, key = { it.id }) { note ->
            NoteListItem(
                title = note.title,
                subtitle = categories.find { it.id == note.categoryId }?.name ?: "",
                actions = listOf(ListItemAction(Icons.Default.Star, "Hapus bintang", AppColors.primary) { onUnstar(note) }),
                onClick = { onNoteClick(note) }
            )
        }
    }
}

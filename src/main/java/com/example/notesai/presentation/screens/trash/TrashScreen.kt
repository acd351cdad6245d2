package com.example.notesai.presentation.screens.trash

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.notesai.data.model.Category
import com.example.notesai.data.model.Note
import com.example.notesai.presentation.components.EmptyState
import com.example.notesai.presentation.components.ListItemAction
import com.example.notesai.presentation.components.NoteListItem
import com.example.notesai.presentation.components.matchesQuery
import com.example.notesai.util.AppColors

/**
 * Deleted categories (of all the categories passed in) above the deleted notes, each with restore
 * and permanent delete.
 */
@Composable
fun TrashScreen(
    deletedNotes: List<Note>,
    deletedCategories: List<Category>,
    searchQuery: String,
    onNoteRestore: (Note) -> Unit,
    onNoteDeletePermanent: (Note) -> Unit,
    onCategoryRestore: (Category) -> Unit,
    onCategoryDeletePermanent: (Category) -> Unit
) {
    val categories = deletedCategories.filter { it.isDeleted && it.name.contains(searchQuery, ignoreCase = true) }
    val notes = deletedNotes.filter { it.matchesQuery(searchQuery) }
    if (categories.isEmpty() && notes.isEmpty()) {
        EmptyState(Icons.Default.DeleteOutline, "Sampah kosong", "Catatan dan kategori yang dihapus muncul di sini")
        return
    }
    LazyColumn {
        if (categories.isNotEmpty()) {
            item { SectionTitle("Kategori") }
            items(categories, key = { it.id }) { category ->
                NoteListItem(
                    title = category.name,
                    subtitle = "Kategori",
                    actions = listOf(
                        ListItemAction(Icons.Default.Restore, "Pulihkan", AppColors.primary) { onCategoryRestore(category) },
                        ListItemAction(Icons.Default.DeleteForever, "Hapus permanen", AppColors.error) { onCategoryDeletePermanent(category) }
                    )
                )
            }
        }
        if (notes.isNotEmpty()) {
            item { SectionTitle("Catatan") }
            items(notes, key = { it.id }) { note ->
                NoteListItem(
                    title = note.title,
                    subtitle = deletedCategories.find { it.id == note.categoryId }?.name ?: "",
                    actions = listOf(
                        ListItemAction(Icons.Default.Restore, "Pulihkan", AppColors.primary) { onNoteRestore(note) },
                        ListItemAction(Icons.Default.DeleteForever, "Hapus permanen", AppColors.error) { onNoteDeletePermanent(note) }
                    )
                )
            }
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(text, modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp), color = AppColors.onSurfaceVariant, fontWeight = FontWeight.Bold)
}

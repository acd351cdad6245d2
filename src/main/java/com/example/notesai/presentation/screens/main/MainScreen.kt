/*
 * Renders the notes home screen as one of two views, chosen by selectedCategory: with no category
 * selected it shows categories in a two-column staggered grid, and with one selected it shows that
 * category's notes. Both views filter the lists passed in against searchQuery and fall back to
 * EmptyState when nothing remains. The composable holds no state of its own. Every click, edit,
 * pin and delete goes to the caller's lambdas with the affected Category or Note, so changes
 * appear only when the caller passes updated lists.
 */
package com.example.notesai.presentation.screens.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Create
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.notesai.data.model.Category
import com.example.notesai.data.model.Note
import com.example.notesai.presentation.components.EmptyState

// This screen only renders: category grid → notes grid → empty states.
@Composable
fun MainScreen(
    categories: List<Category>,
    notes: List<Note>,
    selectedCategory: Category?,
    searchQuery: String,
    onCategoryClick: (Category) -> Unit,
    onNoteClick: (Note) -> Unit,
    onPinToggle: (Note) -> Unit,
    onCategoryDelete: (Category) -> Unit,
    onCategoryEdit: (Category, String, Long, Long) -> Unit,
    onCategoryPin: (Category) -> Unit,
    onNoteEdit: (Note) -> Unit = {},
    onNoteDelete: (Note) -> Unit = {}
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A null selection means the category level. Any non-null Category switches to its notes,
        // matched by comparing each note's categoryId with the category's id.
        if (selectedCategory == null) {
            // ── Category grid ─────────────────────────────────────
            if (categories.isEmpty()) {
                // This message shows only when the category list itself is empty, before any
                // search runs, so no query can produce it.
                EmptyState(
                    icon = Icons.Default.Create,
                    title = "Buat kategori pertama Anda",
                    subtitle = "Tekan tombol + untuk memulai"
                )
            } else {
                // Filter categories: match by category name OR any note content inside the category
                val filteredCategories = if (searchQuery.isBlank()) categories
                else categories.filter { cat ->
                    cat.name.contains(searchQuery, ignoreCase = true) ||
                    notes.any { note ->
                        note.categoryId == cat.id && !note.isDeleted && !note.isArchived &&
                        (note.title.contains(searchQuery, ignoreCase = true) ||
                         note.description.contains(searchQuery, ignoreCase = true) ||
                         note.content.contains(searchQuery, ignoreCase = true))
                    }
                }

                // This is reached only for a non-blank query that matches no category name and no
                // live, unarchived note. A blank or whitespace-only query keeps the full list.
                if (filteredCategories.isEmpty()) {
                    EmptyState(
                        icon = Icons.Default.Search,
                        title = "Kategori tidak ditemukan",
                        subtitle = "Coba kata kunci lain"
                    )
                } else {
                    // The grid has two fixed columns, 16dp of padding on the sides and top, and
                    // 100dp below the last row.
                    LazyVerticalStaggeredGrid(
                        columns = StaggeredGridCells.Fixed(2),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(
                            start = 16.dp, end = 16.dp, top = 16.dp, bottom = 100.dp
                        ),
                        verticalItemSpacing = 12.dp,
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Each card scans all notes for its category and excludes only deleted
                        // ones, so archived notes still count and can appear among the previews,
                        // even though the search above skips them. For example, timestamps 5, 9, 2
                        // and 7 give previews ordered 9, 7, 5.
                        items(filteredCategories) { category ->
                            CategoryCard(
                                category   = category,
                                onClick    = { onCategoryClick(category) },
                                onEdit     = { newName, gradientStart, gradientEnd ->
                                                 onCategoryEdit(category, newName, gradientStart, gradientEnd) },
                                onDelete   = { onCategoryDelete(category) },
                                onPinToggle = { onCategoryPin(category) },
                                noteCount  = notes.count { it.categoryId == category.id && !it.isDeleted },
                                recentNotes = notes.filter { it.categoryId == category.id && !it.isDeleted }
                                    .sortedByDescending { it.timestamp }.take(3)
                            )
                        }
                    }
                }
            }
        } else {
            // ── Note grid ─────────────────────────────────────────
            val filteredNotes = notes
                .filter { note ->
                    note.categoryId == selectedCategory.id &&
                    !note.isDeleted &&
                    !note.isArchived &&
                    (searchQuery.isEmpty() ||
                            note.title.contains(searchQuery, ignoreCase = true) ||
                            note.content.contains(searchQuery, ignoreCase = true))
                }
                .sortedWith(compareByDescending<Note> { it.isPinned }.thenByDescending { it.timestamp })

            // Notes matched title or content only, not description as the category search does.
            // The check is isEmpty, so a query of spaces still filters. The sort puts pinned notes
            // first, because true ranks above false in descending order, then newest first: pinned
            // 3, unpinned 8 and pinned 6 become pinned 6, pinned 3, unpinned 8.
            if (filteredNotes.isEmpty()) {
                // Whether searchQuery is empty decides the wording, telling an empty category
                // apart from a search with no hits.
                EmptyState(
                    icon = Icons.Default.Add,
                    title = if (searchQuery.isEmpty()) "Belum ada catatan" else "Tidak ada hasil",
                    subtitle = if (searchQuery.isEmpty()) "Tekan tombol + untuk membuat catatan" else "Coba kata kunci lain"
                )
            } else {
                LazyVerticalStaggeredGrid(
                    columns = StaggeredGridCells.Fixed(2),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(
                        start = 16.dp, end = 16.dp, top = 16.dp, bottom = 100.dp
                    ),
                    verticalItemSpacing = 12.dp,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Each callback captures its own note, so the caller receives the exact Note
                    // shown on that card.
                    items(filteredNotes) { note ->
                        NoteCard(
                            note     = note,
                            onClick  = { onNoteClick(note) },
                            onEdit   = { onNoteEdit(note) },
                            onPin    = { onPinToggle(note) },
                            onDelete = { onNoteDelete(note) },
                            modifier = Modifier
                        )
                    }
                }
            }
        }
    }
}

package com.example.notesai.presentation.screens.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.notesai.data.model.Category
import com.example.notesai.data.model.Note
import com.example.notesai.presentation.dialogs.CategoryDialog
import com.example.notesai.util.AppColors

/**
 * A category on its gradient with its note count and newest note titles. The menu edits the name
 * and colour through CategoryDialog, pins or unpins, and deletes.
 */
@Composable
fun CategoryCard(
    category: Category,
    onClick: () -> Unit,
    onEdit: (String, Long, Long) -> Unit,
    onDelete: () -> Unit,
    onPinToggle: () -> Unit,
    noteCount: Int,
    recentNotes: List<Note>
) {
    var showMenu by remember { mutableStateOf(false) }
    var showEditDialog by remember { mutableStateOf(false) }

    Card(onClick = onClick, shape = RoundedCornerShape(16.dp)) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Brush.linearGradient(listOf(Color(category.gradientStart), Color(category.gradientEnd))))
        ) {
            Column(
                modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 4.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (category.isPinned) {
                        Icon(Icons.Default.PushPin, contentDescription = "Disematkan", tint = Color.White, modifier = Modifier.size(16.dp))
                    }
                    Text(
                        category.name,
                        modifier = Modifier.weight(1f).padding(start = 4.dp),
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                    Box {
                        IconButton(onClick = { showMenu = true }) {
                            Icon(Icons.Default.MoreVert, contentDescription = "Menu kategori", tint = Color.White)
                        }
                        DropdownMenu(
                            expanded = showMenu,
                            onDismissRequest = { showMenu = false },
                            modifier = Modifier.background(AppColors.surfaceElevated)
                        ) {
                            DropdownMenuItem(
                                text = { Text("Edit", color = AppColors.onSurface) },
                                onClick = { showMenu = false; showEditDialog = true }
                            )
                            DropdownMenuItem(
                                text = { Text(if (category.isPinned) "Lepas Sematan" else "Sematkan", color = AppColors.onSurface) },
                                onClick = { showMenu = false; onPinToggle() }
                            )
                            DropdownMenuItem(
                                text = { Text("Hapus", color = AppColors.error) },
                                onClick = { showMenu = false; onDelete() }
                            )
                        }
                    }
                }
                Text("$noteCount catatan", color = Color.White.copy(alpha = 0.85f), fontSize = 13.sp)
                recentNotes.forEach { note ->
                    Text(
                        "• ${note.title}",
                        color = Color.White.copy(alpha = 0.9f),
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }

    if (showEditDialog) {
        CategoryDialog(
            onDismiss = { showEditDialog = false },
            onSave = { name, start, end ->
                onEdit(name, start, end)
                showEditDialog = false
            }
        )
    }
}

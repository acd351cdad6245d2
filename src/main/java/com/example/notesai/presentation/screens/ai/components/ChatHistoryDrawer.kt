package com.example.notesai.presentation.screens.ai.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.notesai.data.model.Category
import com.example.notesai.data.model.ChatHistory
import com.example.notesai.data.model.Note
import com.example.notesai.util.AppColors

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Renders a full-screen dimmed overlay with a 320dp panel pinned to the start edge. A tap on the
 * overlay calls onDismiss. The panel's own clickable has an empty handler and no indication, so
 * taps inside it are consumed and do not fall through to the overlay. The drawer does not filter
 * histories by selectedCategory itself. It only shows the selected category's name and reports a
 * new choice through onCategorySelected. The caller decides what chatHistories contains for that
 * category.
 */
@Composable
fun ChatHistoryDrawer(
    chatHistories: List<ChatHistory>,
    categories: List<Category>,
    notes: List<Note>,
    selectedCategory: Category?,
    onDismiss: () -> Unit,
    onHistoryClick: (ChatHistory) -> Unit,
    onDeleteHistory: (String) -> Unit,
    onCategorySelected: (Category?) -> Unit,
    onNewChat: () -> Unit,
    onEditHistoryTitle: (String, String) -> Unit = { _, _ -> }
) {
    // State untuk UI
    var showCategoryDropdown by remember { mutableStateOf(false) }
    // The search text lives only in this composable's remembered state. Each keystroke recomposes
    // the drawer and reruns the filter and grouping below. The text is reset when the drawer
    // leaves composition.
    var searchQuery by remember { mutableStateOf("") }

    // Kategori yang punya catatan aktif
    val categoriesWithNotes = categories.filter { category ->
        notes.any { it.categoryId == category.id && !it.isArchived && !it.isDeleted }
    }

    // Filter dan group histori
    val filteredHistories = chatHistories
        .filter { !it.isDeleted }
        .filter { history ->
            if (searchQuery.isBlank()) true
            else {
                // The match is case-insensitive and checks only the last message preview and the
                // stored category name. A custom title is not searched, so typing part of a
                // renamed title finds nothing unless the text also appears in those two fields.
                // For example, "Resep" matches a history whose preview is "resep nasi goreng".
                history.lastMessagePreview.contains(searchQuery, ignoreCase = true) ||
                history.categoryName.contains(searchQuery, ignoreCase = true)
            }
        }
    // Grouping runs on the already filtered list, so search results keep their date headers. An
    // empty result gives an empty map, but that case shows the empty state instead of the list.
    val groupedHistories = groupHistoriesByDate(filteredHistories)

    // Background overlay
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.5f))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onDismiss
            )
    ) {
        // Drawer Panel
        Surface(
            modifier = Modifier
                .fillMaxHeight()
                .width(320.dp)
                .align(Alignment.CenterStart)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {}
                ),
            color = AppColors.surface,
            shadowElevation = 12.dp
        ) {
            // Children stack top to bottom: header, new-chat button, category selector, search
            // field, then either the empty state or the list. The list fills whatever height is
            // left below the fixed controls.
            Column(modifier = Modifier.fillMaxSize()) {
                // Header
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "Riwayat Chat",
                        style = MaterialTheme.typography.titleMedium,
                        color = AppColors.onSurface,
                        fontWeight = FontWeight.Bold
                    )
                    // Both this button and a tap on the dimmed area call the same onDismiss.
                    // Closing works the same way from either place.
                    IconButton(onClick = onDismiss) {
                        Icon(
                            Icons.Default.Close,
                            contentDescription = "Tutup",
                            tint = AppColors.onSurfaceVariant
                        )
                    }
                }

                // Chat baru
                Button(
                    onClick = onNewChat,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = AppColors.primary),
                    shape = RoundedCornerShape(8.dp)
                ) {
                    Text("Chat Baru", fontSize = 13.sp)
                }

                Spacer(modifier = Modifier.height(8.dp))

                // Pilihan kategori
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp)
                ) {
                    // The selector surface and the DropdownMenu share the same Box. Because of
                    // this, the menu is anchored just below the selector when showCategoryDropdown
                    // becomes true.
                    Surface(
                        onClick = { showCategoryDropdown = true },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        color = AppColors.surfaceVariant
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Shows the name of whatever category the caller passes in, even one
                            // absent from the dropdown list. A null value shows the all-categories
                            // label.
                            Text(
                                selectedCategory?.name ?: "Semua Kategori",
                                modifier = Modifier.weight(1f),
                                color = AppColors.onSurface,
                                fontSize = 13.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                            Icon(
                                Icons.Default.ArrowDropDown,
                                contentDescription = null,
                                tint = AppColors.onSurfaceVariant
                            )
                        }
                    }
                    DropdownMenu(
                        expanded = showCategoryDropdown,
                        onDismissRequest = { showCategoryDropdown = false },
                        modifier = Modifier.background(AppColors.surfaceElevated)
                    ) {
                        // Choosing this entry reports null, which the caller treats as no category
                        // filter. Each entry also closes the menu by clearing the local flag.
                        DropdownMenuItem(
                            text = { Text("Semua Kategori", color = AppColors.onSurface, fontSize = 13.sp) },
                            onClick = {
                                onCategorySelected(null)
                                showCategoryDropdown = false
                            }
                        )
                        // Only categories with at least one note that is neither archived nor
                        // deleted get an entry. Empty categories cannot be picked here.
                        categoriesWithNotes.forEach { category ->
                            val noteCount = notes.count {
                                // Uses the same predicate as categoriesWithNotes, so every listed
                                // count is at least 1. With two active notes and one archived note
                                // in a category, the label reads "Name (2)".
                                it.categoryId == category.id && !it.isArchived && !it.isDeleted
                            }
                            DropdownMenuItem(
                                text = {
                                    Text(
                                        "${category.name} ($noteCount)",
                                        color = AppColors.onSurface,
                                        fontSize = 13.sp
                                    )
                                },
                                onClick = {
                                    onCategorySelected(category)
                                    showCategoryDropdown = false
                                }
                            )
                        }
                    }
                }

                // Pencarian
                OutlinedTextField(
                    value = searchQuery,
                    onValueChange = { searchQuery = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    placeholder = { Text("Cari riwayat...", fontSize = 13.sp) },
                    leadingIcon = {
                        Icon(
                            Icons.Default.Search,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = AppColors.onSurfaceVariant
                        )
                    },
                    singleLine = true,
                    shape = RoundedCornerShape(8.dp)
                )

                // Daftar histori
                if (filteredHistories.isEmpty()) {
                    // Used both when no histories exist and when the search removed every match.
                    // The component picks its wording from searchQuery. Clearing from there resets
                    // the drawer's own query, which restores the full list on the next
                    // recomposition.
                    EmptyHistoryState(
                        searchQuery = searchQuery,
                        onClearSearch = { searchQuery = "" }
                    )
                } else {
                    // Only reached when at least one history passed the filter, so every group
                    // here has at least one item.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // Each date group emits one header item followed by its histories. Map
                        // iteration follows the order built by groupHistoriesByDate, newest group
                        // first. No item keys are given, so rows are tracked by position.
                        groupedHistories.forEach { (dateGroup, histories) ->
                            item { DateGroupHeader(dateGroup) }
                            // Each row gets callbacks closed over its own history. Delete and edit
                            // report history.id, while a click passes the whole ChatHistory
                            // object.
                            items(histories) { history ->
                                CompactChatHistoryItem(
                                    history = history,
                                    onClick = { onHistoryClick(history) },
                                    onDelete = { onDeleteHistory(history.id) },
                                    onEdit = { newTitle -> onEditHistoryTitle(history.id, newTitle) }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws a group label followed by a thin divider that takes the rest of the row's width through
 * weight(1f).
 */
@Composable
private fun DateGroupHeader(dateGroup: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Text(
            text = dateGroup,
            style = MaterialTheme.typography.labelSmall,
            color = AppColors.onSurfaceVariant,
            fontWeight = FontWeight.Bold,
            fontSize = 11.sp
        )
        HorizontalDivider(
            modifier = Modifier.weight(1f),
            color = AppColors.divider.copy(alpha = 0.5f)
        )
    }
}

/**
 * Draws one history row as a clickable card with a title, category badge, message count and time,
 * plus an overflow menu. The menu leads to two dialogs: one confirms deletion and one edits the
 * title with a length limit and a markdown preview. All menu and dialog flags are local to this
 * item, so opening a dialog on one row does not affect other rows.
 */
@Composable
internal fun CompactChatHistoryItem(
    history: ChatHistory,
    onClick: () -> Unit,
    onDelete: () -> Unit,
    onEdit: (String) -> Unit
) {
    // These three flags are independent. The menu handlers clear showMenu while setting one dialog
    // flag, so only one of the menu or a dialog is opened from it at a time.
    var showMenu by remember { mutableStateOf(false) }
    var showDeleteConfirm by remember { mutableStateOf(false) }
    var showEditDialog by remember { mutableStateOf(false) }
    // The formatter is remembered so it is not rebuilt on every recomposition. It prints only
    // 24-hour time, such as "14:05". The day is conveyed by the group header above the row.
    val dateFormat = remember { SimpleDateFormat("HH:mm", Locale("id", "ID")) }
    // This single limit drives four things: the initial truncation of the edit text, the input
    // cap, the counter text and the warning colors.
    val maxTitleLength = 30

    // The Box wraps both the card and the DropdownMenu so the menu anchors to this row rather than
    // to the list.
    Box(modifier = Modifier.fillMaxWidth()) {
        Card(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = AppColors.surfaceVariant)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Icon
                    Box(
                        contentAlignment = Alignment.Center,
                        modifier = Modifier
                            .size(32.dp)
                            .background(AppColors.primary.copy(alpha = 0.15f), CircleShape)
                    ) {
                        Icon(
                            Icons.Default.Chat,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = AppColors.primary
                        )
                    }

                    // weight(1f) lets the text column shrink before the trailing menu button does,
                    // so long titles are ellipsized instead of pushing the button off the row.
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                        // Judul - prioritaskan customTitle jika ada
                        Text(
                            text = buildAnnotatedString {
                                // Gunakan appendInlineMarkdown untuk judul juga agar markdown di judul ter-render
                                val displayTitle = history.customTitle ?: history.lastMessagePreview
                                // Prefers customTitle and falls back to the last message preview
                                // when customTitle is null. Markdown markers are turned into
                                // styles before the one-line ellipsis is applied, so "**Plan**"
                                // shows as bold "Plan" without asterisks.
                                appendInlineMarkdown(displayTitle)
                            },
                            style = MaterialTheme.typography.bodySmall,
                            color = AppColors.onSurface,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )

                        // Info row
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Badge kategori
                            Surface(
                                shape = RoundedCornerShape(4.dp),
                                color = AppColors.primary.copy(alpha = 0.1f)
                            ) {
                                Row(
                                    modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(2.dp)
                                ) {
                                    // Shows the category name stored on the history itself, not a
                                    // lookup in the drawer's category list.
                                    Text(
                                        text = history.categoryName,
                                        style = MaterialTheme.typography.labelSmall,
                                        fontSize = 10.sp,
                                        color = AppColors.primary,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                        fontWeight = FontWeight.Medium
                                    )
                                }
                            }

                            Text("•", color = AppColors.onSurfaceTertiary, fontSize = 9.sp)

                            // Pesan count
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(2.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    Icons.Default.ChatBubbleOutline,
                                    contentDescription = null,
                                    modifier = Modifier.size(9.dp),
                                    tint = AppColors.onSurfaceTertiary
                                )
                                // The number is the size of the full messages list of this
                                // history.
                                Text(
                                    history.messages.size.toString(),
                                    color = AppColors.onSurfaceTertiary,
                                    fontSize = 10.sp
                                )
                            }
                            Text("•", color = AppColors.onSurfaceTertiary, fontSize = 9.sp)
                            // Waktu
                            Text(
                                dateFormat.format(Date(history.timestamp)),
                                color = AppColors.onSurfaceTertiary,
                                fontSize = 10.sp
                            )
                        }
                    }
                }

                // Menu button
                IconButton(
                    onClick = { showMenu = true },
                    modifier = Modifier.size(28.dp)
                ) {
                    Icon(
                        Icons.Default.MoreVert,
                        contentDescription = "Menu",
                        modifier = Modifier.size(16.dp),
                        tint = AppColors.onSurfaceVariant
                    )
                }
            }
        }

        // Anchored to the Box around the card, so the menu opens over this row when the MoreVert
        // button sets showMenu.
        DropdownMenu(
            expanded = showMenu,
            onDismissRequest = { showMenu = false },
            modifier = Modifier.background(AppColors.surfaceElevated)
        ) {
            // Closes the menu first and then opens the edit dialog, so the two never show
            // together.
            DropdownMenuItem(
                text = { Text("Edit Judul", color = AppColors.onSurface, fontSize = 13.sp) },
                onClick = {
                    showMenu = false
                    showEditDialog = true
                }
            )
            HorizontalDivider(color = AppColors.divider)
            // Opens the confirmation dialog instead of deleting at once. The actual delete happens
            // only after the dialog's confirm button is pressed.
            DropdownMenuItem(
                text = { Text("Hapus Chat", color = AppColors.error, fontSize = 13.sp) },
                onClick = {
                    showDeleteConfirm = true
                    showMenu = false
                }
            )
        }
    }

    // Dialog Konfirmasi Hapus
    if (showDeleteConfirm) {
        // Confirming calls onDelete, which the drawer maps to onDeleteHistory with this history's
        // id. The dialog then closes. Dismissing or pressing Batal only clears the flag.
        AlertDialog(
            onDismissRequest = { showDeleteConfirm = false },
            containerColor = AppColors.surfaceElevated,
            shape = RoundedCornerShape(16.dp),
            confirmButton = {
                Button(
                    onClick = {
                        onDelete()
                        showDeleteConfirm = false
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = AppColors.error),
                    shape = RoundedCornerShape(8.dp)
                ) { Text("Hapus") }
            },
            dismissButton = { TextButton(onClick = { showDeleteConfirm = false }) { Text("Batal") } },
            icon = { Icon(Icons.Default.Delete, contentDescription = null, tint = AppColors.error) },
            title = { Text("Hapus Chat?", fontWeight = FontWeight.SemiBold) },
            text = { Text("Histori chat ini akan dihapus permanen.") }
        )
    }

    // Edit Dialog dengan fitur markdown dan batas karakter
    if (showEditDialog) {
        // State untuk edit dialog - menyimpan judul custom jika ada, atau judul asli
        var editTitle by remember {
            // remember sits inside the if block, so this state exists only while the dialog is
            // shown. Each time the dialog reopens, it restarts from the current title. The seed is
            // cut to the limit, so a 45-character preview opens with its first 30 characters.
            mutableStateOf((history.customTitle ?: history.lastMessagePreview).take(maxTitleLength))
        }

        // The dialog writes nothing itself. A title reaches the caller only through onEdit when
        // Simpan is pressed with non-blank text.
        AlertDialog(
            onDismissRequest = { showEditDialog = false },
            containerColor = AppColors.surfaceElevated,
            shape = RoundedCornerShape(16.dp),
            confirmButton = {
                Button(
                    onClick = {
                        if (editTitle.isNotBlank()) {
                            // The saved value is trimmed, so "  Plan  " is sent as "Plan". Blank
                            // input neither calls onEdit nor closes the dialog, and the button is
                            // also disabled in that case.
                            onEdit(editTitle.trim())
                            showEditDialog = false
                        }
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = AppColors.primary,
                        disabledContainerColor = AppColors.onSurfaceVariant.copy(alpha = 0.3f)
                    ),
                    shape = RoundedCornerShape(8.dp),
                    enabled = editTitle.isNotBlank() && editTitle.trim().isNotEmpty()
                ) { Text("Simpan") }
            },
            dismissButton = { TextButton(onClick = { showEditDialog = false }) { Text("Batal") } },
            icon = { Icon(Icons.Default.Edit, contentDescription = null, tint = AppColors.primary) },
            title = { Text("Edit Judul", fontWeight = FontWeight.SemiBold) },
            text = {
                Column {
                    // Info maksimal karakter
                    Text(
                        "Maks $maxTitleLength karakter • Gunakan markdown",
                        color = AppColors.onSurfaceVariant,
                        fontSize = 11.sp
                    )

                    Spacer(modifier = Modifier.height(12.dp))

                    // Text Field dengan batas karakter
                    OutlinedTextField(
                        value = editTitle,
                        onValueChange = {
                            // Batasi input sesuai maxTitleLength
                            if (it.length <= maxTitleLength) {
                                // Any change that would exceed the limit is rejected whole rather
                                // than truncated. Pasting text that would make 32 characters
                                // leaves the field unchanged. Since length cannot pass 30, the
                                // counter and border switch to the error color exactly when the
                                // length reaches 30.
                                editTitle = it
                            }
                        },
                        label = { Text("Judul custom") },
                        placeholder = { Text("Masukkan judul") },
                        textStyle = MaterialTheme.typography.bodyMedium.copy(
                            fontSize = 13.sp
                        ),
                        singleLine = true,
                        supportingText = {
                            Text(
                                "${editTitle.length}/$maxTitleLength",
                                style = MaterialTheme.typography.labelSmall,
                                color = if (editTitle.length >= maxTitleLength) AppColors.error else Color.Gray
                            )
                        },
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedBorderColor = if (editTitle.length >= maxTitleLength) AppColors.error else AppColors.primary,
                            unfocusedBorderColor = if (editTitle.length >= maxTitleLength) AppColors.error.copy(alpha = 0.5f) else Color.Gray,
                            cursorColor = AppColors.primary
                        ),
                        shape = RoundedCornerShape(8.dp)
                    )

                    // Preview markdown
                    if (editTitle.isNotBlank()) {
                        // The preview appears only for non-blank text. It uses the same markdown
                        // renderer as the row title, so what is shown here matches the list.
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            "Preview:",
                            color = AppColors.onSurfaceTertiary,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        Surface(
                            color = AppColors.surfaceVariant,
                            shape = RoundedCornerShape(6.dp)
                        ) {
                            Text(
                                buildAnnotatedString {
                                    // Renders the raw edit text with inline markdown. For "**a**
                                    // b" the preview shows a bold "a" followed by " b".
                                    appendInlineMarkdown(editTitle)
                                },
                                style = MaterialTheme.typography.bodySmall,
                                fontSize = 12.sp,
                                color = AppColors.onSurface,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp)
                            )
                        }
                    }
                }
            }
        )
    }
}

/**
 * Chooses icon and wording by whether searchQuery is non-empty. With a query it reports that
 * nothing was found and offers a button to clear it. Without one it shows the no-history-yet
 * message.
 */
@Composable
internal fun EmptyHistoryState(
    searchQuery: String,
    onClearSearch: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Icon(
            if (searchQuery.isNotEmpty()) Icons.Default.SearchOff else Icons.Default.ChatBubbleOutline,
            null,
            modifier = Modifier.size(56.dp),
            tint = AppColors.onSurfaceVariant.copy(alpha = 0.4f)
        )
        Spacer(modifier = Modifier.height(12.dp))
        Text(
            if (searchQuery.isNotEmpty()) "Tidak ditemukan" else "Belum ada riwayat",
            style = MaterialTheme.typography.titleMedium,
            color = AppColors.onSurfaceVariant,
            fontWeight = FontWeight.SemiBold,
            fontSize = 16.sp
        )
        Spacer(modifier = Modifier.height(6.dp))
        Text(
            if (searchQuery.isNotEmpty()) "Coba kata kunci lain" else "Mulai chat dengan AI",
            style = MaterialTheme.typography.bodySmall,
            color = AppColors.onSurfaceTertiary,
            fontSize = 12.sp
        )

        // The clear button appears only in the search case. onClearSearch is supplied by the
        // drawer and empties its query.
        if (searchQuery.isNotEmpty()) {
            Spacer(modifier = Modifier.height(16.dp))
            Button(
                onClick = onClearSearch,
                colors = ButtonDefaults.buttonColors(containerColor = AppColors.primary),
                shape = RoundedCornerShape(8.dp),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
            ) {
                Text("Hapus Pencarian", fontSize = 12.sp)
            }
        }
    }
}

/**
 * Sorts histories newest first and buckets them by day relative to midnight today in the device's
 * default time zone. The returned map is a groupBy result, which keeps keys in first-seen order.
 * Because the input is sorted, the groups come out in the order today, yesterday, this week,
 * older, and empty buckets are left out entirely.
 */
private fun groupHistoriesByDate(histories: List<ChatHistory>): Map<String, List<ChatHistory>> {
    val calendar = Calendar.getInstance()
    // Clearing the hour, minute, second and millisecond fields moves the calendar to 00:00:00.000
    // today. That instant is the lower bound of the today bucket.
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    val todayStart = calendar.timeInMillis
    // Stepping DAY_OF_YEAR back by one lands on midnight yesterday. Calendar.add carries across
    // month and year boundaries, so on 1 January this reaches 31 December.
    calendar.add(Calendar.DAY_OF_YEAR, -1)
    val yesterdayStart = calendar.timeInMillis
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    // Six more days back from yesterday's midnight gives midnight seven days before today. If
    // today starts at T, the week bucket covers T-7 days up to T-1 day.
    calendar.add(Calendar.DAY_OF_YEAR, -6)
    val weekStart = calendar.timeInMillis

    // Each history falls into the first matching bucket, checked from newest bound to oldest. A
    // chat three days old is below yesterdayStart but at or above weekStart, so it lands in the
    // this-week group. A timestamp later than now still counts as today.
    return histories.sortedByDescending { it.timestamp }.groupBy { history ->
        when {
            history.timestamp >= todayStart -> "Hari Ini"
            history.timestamp >= yesterdayStart -> "Kemarin"
            history.timestamp >= weekStart -> "Minggu Ini"
            else -> "Lebih Lama"
        }
    }
}

/**
 * Menambahkan teks dengan markdown inline (**bold**, `code`, *italic*, ~~strikethrough~~)
 * sebagai teks bergaya.
 */
internal fun AnnotatedString.Builder.appendInlineMarkdown(text: String) {
    // start is inclusive and end is exclusive, matching String.substring. content is the first
    // capture group with the markers removed. applier writes that content with its style.
    data class Match(val start: Int, val end: Int, val content: String, val applier: (String) -> Unit)

    // List order matters. Stable sorting keeps this order for matches that start at the same
    // index, so an earlier pattern wins ties. The italic pattern forbids asterisks inside, so on
    // "**x**" it only matches "*x*" from index 1. The bold match from index 0 then shadows it.
    val patterns: List<Pair<Regex, (String) -> Unit>> = listOf(
        Regex("\\*\\*(.+?)\\*\\*") to { content: String ->
            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(content) }
        },
        Regex("`(.+?)`") to { content: String ->
            withStyle(SpanStyle(fontFamily = FontFamily.Monospace, background = AppColors.primary.copy(alpha = 0.15f))) {
                append(content)
            }
        },
        Regex("\\*([^*]+?)\\*") to { content: String ->
            withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { append(content) }
        },
        Regex("~~(.+?)~~") to { content: String ->
            withStyle(SpanStyle(textDecoration = TextDecoration.LineThrough)) { append(content) }
        }
    )

    // Every pattern scans the whole text independently. Matches from different patterns may
    // therefore overlap and are resolved in the next step.
    val matches = mutableListOf<Match>()
    patterns.forEach { (regex, applier) ->
        regex.findAll(text).forEach { m ->
            matches.add(Match(m.range.first, m.range.last + 1, m.groupValues[1], applier))
        }
    }

    // Ambil match yang tidak tumpang tindih, urut dari posisi paling awal
    val selectedMatches = matches.sortedBy { it.start }.fold(mutableListOf<Match>()) { acc, m ->
        if (acc.isEmpty() || m.start >= acc.last().end) {
            // Earliest start wins, and any later match beginning before the last kept end is
            // dropped. Nested markup is not styled twice. In "**a *b***" the bold span is kept,
            // and the inner asterisks are appended as plain characters inside it.
            acc.add(m)
        }
        // The accumulator is returned each step so fold carries the same list forward.
        acc
    }

    // lastIndex marks the first character not yet written. It starts at the beginning of the text
    // and jumps past each styled span.
    var lastIndex = 0
    selectedMatches.forEach { m ->
        if (m.start > lastIndex) {
            // Text between the previous span and this one is written unstyled. Unmatched markers
            // such as a lone "**" are kept as literal characters.
            append(text.substring(lastIndex, m.start))
        }
        // Writes only the inner content under its style and skips the marker characters. For "hi
        // **yo**", the output is "hi " plain followed by a bold "yo".
        m.applier(m.content)
        lastIndex = m.end
    }

    // Writes any tail after the last span. With no matches at all, lastIndex is still at the
    // start, so the whole text is appended unstyled. An empty string appends nothing.
    if (lastIndex < text.length) {
        append(text.substring(lastIndex))
    }
}

/*
 * Renders the body of a chat-history drawer as a Compose function object. It stacks a header with
 * the chat count and a close button, a search field, a category filter dropdown, and either a
 * date-grouped chat list or an empty state. All data comes in through constructor parameters, and
 * every user action goes back out through callbacks, so the class keeps no state of its own. The
 * search text and the dropdown's open flag are MutableState objects supplied by the caller, so
 * writing to them here changes the caller's state and triggers recomposition. The code only
 * displays the lists it is given and never filters them by the query or category itself.
 */
package com.example.notesai.presentation.screens.ai.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowDropUp
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.notesai.data.model.Category
import com.example.notesai.data.model.ChatHistory
import com.example.notesai.data.model.Note
import com.example.notesai.util.AppColors

/**
 * Drawer content extracted from ChatHistoryDrawer
 */
private class ChatHistoryDrawerContent(
    private val filteredHistories: List<ChatHistory>,
    private val groupedHistories: Map<String, List<ChatHistory>>,
    private val onHistoryClick: (ChatHistory) -> Unit,
    private val onDeleteHistory: (String) -> Unit,
    private val onEditHistoryTitle: (String, String) -> Unit,
    private val onDismiss: () -> Unit,
    private val searchQuery: MutableState<String>,
    private val showCategoryDropdown: MutableState<Boolean>,
    private val selectedCategory: Category?,
    private val onCategorySelected: (Category?) -> Unit,
    private val onNewChat: () -> Unit,
    private val categoriesWithNotes: List<Category>,
    private val notes: List<Note>
) : @Composable () -> Unit {
    
    /**
     * Because the class implements the composable function type, an instance can be called like a
     * composable lambda. The constructor values are fixed per instance, while searchQuery and
     * showCategoryDropdown are read through .value on each composition, so changes to them
     * recompose this body.
     */
    @Composable
    override fun invoke() {
        // The outer column fills the drawer. The header surface, category filter, divider and list
        // stack from top to bottom, and the list or empty state sits below everything else.
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // Compact drawer header
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = AppColors.primary.copy(alpha = 0.05f)
            ) {
                // Holds the title row and the search field 6dp apart. The search field writes
                // every keystroke straight into searchQuery.value, so the caller sees each edit at
                // once and can rebuild its filtered lists from it.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Header row
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // weight(1f) gives the title column all the row width the close button
                        // does not need. This keeps the button pinned to the right edge even when
                        // the title text is short.
                        Column(modifier = Modifier.weight(1f)) {
                            // Fixed title text in the app's own language. It is not taken from any
                            // parameter.
                            Text(
                                text = "Chat Geçmişi",
                                fontSize = 17.sp,
                                fontWeight = FontWeight.Bold,
                                color = AppColors.onSurface
                            )
                            // Shows the size of filteredHistories, not of groupedHistories. For
                            // example, three filtered histories show "3 sohbet". An empty list
                            // shows "0 sohbet" while the empty state appears below.
                            Text(
                                text = "${filteredHistories.size} sohbet",
                                fontSize = 10.sp,
                                color = AppColors.onSurfaceTertiary
                            )
                        }
                        
                        // Trailing group for header actions, spaced 6dp apart. At present the
                        // close button is its only child.
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            // Compact close button
                            IconButton(
                                onClick = onDismiss,
                                modifier = Modifier
                                    .size(32.dp)
                                    .background(
                                        color = AppColors.surfaceVariant,
                                        shape = RoundedCornerShape(6.dp)
                                    )
                            ) {
                                // The 16dp icon sits inside the 32dp button, which has a rounded
                                // surfaceVariant background. Tapping the button calls onDismiss
                                // directly and changes no state in this class.
                                Icon(
                                    imageVector = Icons.Default.Close,
                                    contentDescription = "Kapat",
                                    tint = AppColors.onSurface,
                                    modifier = Modifier.size(16.dp)
                                )
                            }
                        }
                    }

                    // Search field
                    OutlinedTextField(
                        value = searchQuery.value,
                        onValueChange = { searchQuery.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text(text = "Sohbetlerde ara...", fontSize = 12.sp) },
                        leadingIcon = {
                            Icon(
                                imageVector = Icons.Default.Search,
                                contentDescription = null,
                                modifier = Modifier.size(16.dp)
                            )
                        },
                        singleLine = true,
                        shape = RoundedCornerShape(8.dp)
                    )
                }
            }

            // Category filter
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp)
            ) {
                // Small label above the category selector. It uses the tertiary text colour to
                // match the chat count line.
                Text(
                    text = "Kategori",
                    color = AppColors.onSurfaceTertiary,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelSmall
                )

                // Fixed 6dp gap between the label and the selector card.
                Spacer(modifier = Modifier.height(6.dp))

                // The Box anchors the DropdownMenu to the card, so the menu opens at the card's
                // position rather than elsewhere in the drawer. Tapping the card flips
                // showCategoryDropdown. The menu's onDismissRequest and each item's onClick set
                // the flag back to false, and the arrow icon on the card switches between up and
                // down to match.
                Box {
                    // Clickable card that toggles the dropdown
                    Card(
                        onClick = { showCategoryDropdown.value = !showCategoryDropdown.value },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = AppColors.surfaceVariant
                        )
                    ) {
                        // Selected category with dropdown arrow
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 10.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            // Left aligned content
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The tint comes from the selected category's gradientStart. When
                                // no category is selected (null), it falls back to
                                // AppColors.primary.
                                Icon(
                                    imageVector = Icons.Default.Category,
                                    contentDescription = "Kategori",
                                    modifier = Modifier.size(16.dp),
                                    tint = selectedCategory?.let { Color(it.gradientStart) } ?: AppColors.primary
                                )
                                // A null selection shows "Tümü", the all-categories choice.
                                // Otherwise the card shows the selected category's name.
                                Text(
                                    text = selectedCategory?.name ?: "Tümü",
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                            
                            // Small dropdown arrow at far right
                            Icon(
                                imageVector = if (showCategoryDropdown.value) Icons.Default.ArrowDropUp else Icons.Default.ArrowDropDown,
                                contentDescription = "Aç",
                                modifier = Modifier.size(18.dp),
                                tint = AppColors.onSurfaceTertiary
                            )
                        }
                    }
                    
                    // Category dropdown menu
                    DropdownMenu(
                        expanded = showCategoryDropdown.value,
                        onDismissRequest = { showCategoryDropdown.value = false },
                        modifier = Modifier
                            .width(280.dp)
                            .background(AppColors.surfaceElevated)
                    ) {
                        // "Tümü" (All) Option
                        DropdownMenuItem(
                            text = {
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    modifier = Modifier.fillMaxWidth()
                                ) {
                                    // First menu entry, which clears the category filter. On click
                                    // it calls onCategorySelected(null), then onNewChat(), then
                                    // closes the menu. This is the same order the category rows
                                    // below use.
                                    Icon(
                                        imageVector = Icons.Default.List,
                                        contentDescription = null,
                                        modifier = Modifier.size(16.dp),
                                        tint = AppColors.onSurface
                                    )
                                    // Bold only while selectedCategory is null, marking "Tümü" as
                                    // the active choice.
                                    Text(
                                        text = "Tümü",
                                        fontWeight = if (selectedCategory == null) FontWeight.Bold else FontWeight.Normal
                                    )
                                }
                            },
                            onClick = {
                                onCategorySelected(null)
                                onNewChat()
                                showCategoryDropdown.value = false
                            },
                            colors = MenuDefaults.itemColors(
                                textColor = AppColors.onSurface
                            )
                        )
                        
                        // Only Categories with Notes
                        categoriesWithNotes.forEach { category ->
                            DropdownMenuItem(
                                text = {
                                    Row(
                                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                        modifier = Modifier.fillMaxWidth()
                                    ) {
                                        // Rows are built only from categoriesWithNotes. A
                                        // selectedCategory missing from that list still shows on
                                        // the card, but no row in the menu is bolded for it. The
                                        // icon tint uses the same gradientStart colour as the
                                        // card.
                                        Icon(
                                            imageVector = Icons.Default.Category,
                                            contentDescription = null,
                                            modifier = Modifier.size(16.dp),
                                            tint = Color(category.gradientStart)
                                        )
                                        // The bold highlight depends on selectedCategory ==
                                        // category. Whether the current choice is marked therefore
                                        // follows the equals of Category.
                                        Text(
                                            text = category.name,
                                            fontWeight = if (selectedCategory == category) FontWeight.Bold else FontWeight.Normal
                                        )
                                        
                                        // Note count badge
                                        Surface(
                                            color = Color(category.gradientStart).copy(alpha = 0.1f),
                                            shape = RoundedCornerShape(4.dp)
                                        ) {
                                            // The badge count scans the whole notes list for each
                                            // category row each time the menu content composes.
                                            // For example, notes with categoryIds a, a, b give "2"
                                            // on the row for a and "1" on the row for b. A
                                            // category with no matching notes shows "0".
                                            Text(
                                                text = notes.count { it.categoryId == category.id }.toString(),
                                                fontSize = 10.sp,
                                                color = Color(category.gradientStart),
                                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                                            )
                                        }
                                    }
                                },
                                onClick = {
                                    onCategorySelected(category)
                                    onNewChat()
                                    showCategoryDropdown.value = false
                                },
                                colors = MenuDefaults.itemColors(
                                    textColor = AppColors.onSurface
                                )
                            )
                        }
                    }
                }
            }
            
            // Separates the fixed header and filter area from the scrolling chat list.
            HorizontalDivider(color = AppColors.divider)
            
            // Small fixed gap between the divider and the list or empty state.
            Spacer(modifier = Modifier.height(4.dp))
            
            // Chat History List
            if (filteredHistories.isEmpty()) {
                // Chosen only when filteredHistories is empty, whatever groupedHistories holds. It
                // receives the current query text and a clear action that resets searchQuery to
                // the empty string, which also empties the search field above.
                EmptyHistoryState(
                    searchQuery = searchQuery.value,
                    onClearSearch = { searchQuery.value = "" }
                )
            } else {
                // weight(1f) gives the list the height left in the column after the header, filter
                // and divider. The list then scrolls inside the drawer instead of being measured
                // with unbounded height.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentPadding = PaddingValues(8.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // Sections appear in the map's own iteration order, since no sorting happens
                    // here. Each entry emits one header item followed by its chats. The chat items
                    // are keyed by history.id, and LazyColumn needs keys that are unique across
                    // the whole list, so the same id in two groups would make it throw. Each chat
                    // item routes click, delete and title edits to the callbacks with that history
                    // or its id.
                    groupedHistories.forEach { (dateLabel, chats) ->
                        // Date header
                        item {
                            // Date header row. It has no key, so LazyColumn tracks it by its
                            // position in the list. The label text comes straight from the map
                            // key.
                            Text(
                                text = dateLabel,
                                style = MaterialTheme.typography.labelLarge,
                                fontWeight = FontWeight.Bold,
                                color = AppColors.onSurfaceVariant,
                                modifier = Modifier.padding(vertical = 8.dp, horizontal = 8.dp)
                            )
                        }
                        
                        // Chat items
                        items(chats, key = { it.id }) { history ->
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

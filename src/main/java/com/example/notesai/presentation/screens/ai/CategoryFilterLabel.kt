/*
 * Shows which category the AI screen is filtered by, as a small folder icon and a label, both in
 * the app's primary color.
 */
package com.example.notesai.presentation.screens.ai

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.notesai.data.model.Category
import com.example.notesai.util.AppColors

/**
 * Reads selectedCategory.value during composition, so a change to that state recomposes the label;
 * the function never writes to it.
 */
@Composable
internal fun CategoryFilterLabel(selectedCategory: MutableState<Category?>) {
    // Icon and text sit 6 dp apart and are centered vertically, with 12 dp side padding and 8 dp
    // top and bottom padding.
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is decorative: contentDescription is null, so accessibility services skip it
        // and the text carries the meaning.
        Icon(
            imageVector = Icons.Default.Folder,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = AppColors.primary
        )
        // A null category means no filter, and the fixed label "Semua Kategori" is shown;
        // otherwise the category's name is shown.
        Text(
            text = selectedCategory.value?.name ?: "Semua Kategori",
            color = AppColors.primary,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

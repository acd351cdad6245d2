package com.example.notesai.presentation.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Description
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.example.notesai.util.AppColors

/**
 * Switches between the notes screens and the AI helper.
 */
@Composable
fun ModernBottomBar(
    currentScreen: String,
    onNotesClick: () -> Unit,
    onAIClick: () -> Unit
) {
    val colors = NavigationBarItemDefaults.colors(
        selectedIconColor = AppColors.primary,
        selectedTextColor = AppColors.primary,
        indicatorColor = AppColors.primary.copy(alpha = 0.15f),
        unselectedIconColor = AppColors.onSurfaceVariant,
        unselectedTextColor = AppColors.onSurfaceVariant
    )
    NavigationBar(containerColor = AppColors.surface) {
        NavigationBarItem(
            selected = currentScreen != "ai",
            onClick = onNotesClick,
            icon = { Icon(Icons.Default.Description, contentDescription = null) },
            label = { Text("Catatan") },
            colors = colors
        )
        NavigationBarItem(
            selected = currentScreen == "ai",
            onClick = onAIClick,
            icon = { Icon(Icons.Default.AutoAwesome, contentDescription = null) },
            label = { Text("AI") },
            colors = colors
        )
    }
}

package com.example.notesai.presentation.screens.note.components

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Redo
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.FormatBold
import androidx.compose.material.icons.filled.FormatItalic
import androidx.compose.material.icons.filled.FormatUnderlined
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.example.notesai.util.AppColors

/**
 * Floating formatting bar: dragging it reports the drag through onDrag; an active style's button
 * is highlighted, and undo and redo are disabled when there is nothing to undo or redo.
 */
@Composable
fun DraggableMiniMarkdownToolbar(
    modifier: Modifier = Modifier,
    onDrag: (Float, Float) -> Unit,
    isBold: Boolean,
    isItalic: Boolean,
    isUnderline: Boolean,
    canUndo: Boolean,
    canRedo: Boolean,
    onBoldClick: () -> Unit,
    onItalicClick: () -> Unit,
    onUnderlineClick: () -> Unit,
    onUndoClick: () -> Unit,
    onRedoClick: () -> Unit
) {
    Surface(
        modifier = modifier.pointerInput(Unit) {
            detectDragGestures { change, dragAmount ->
                change.consume()
                onDrag(dragAmount.x, dragAmount.y)
            }
        },
        shape = RoundedCornerShape(24.dp),
        color = AppColors.surfaceElevated,
        shadowElevation = 8.dp
    ) {
        Row(modifier = Modifier.padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            ToolbarButton(Icons.Default.FormatBold, "Tebal", isBold, true, onBoldClick)
            ToolbarButton(Icons.Default.FormatItalic, "Miring", isItalic, true, onItalicClick)
            ToolbarButton(Icons.Default.FormatUnderlined, "Garis bawah", isUnderline, true, onUnderlineClick)
            ToolbarButton(Icons.AutoMirrored.Filled.Undo, "Urungkan", false, canUndo, onUndoClick)
            ToolbarButton(Icons.AutoMirrored.Filled.Redo, "Ulangi", false, canRedo, onRedoClick)
        }
    }
}

@Composable
private fun ToolbarButton(icon: ImageVector, description: String, active: Boolean, enabled: Boolean, onClick: () -> Unit) {
    IconButton(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier
            .size(40.dp)
            .background(if (active) AppColors.primary.copy(alpha = 0.2f) else Color.Transparent, RoundedCornerShape(20.dp))
    ) {
        Icon(
            icon,
            contentDescription = description,
            tint = when {
                active -> AppColors.primary
                enabled -> AppColors.onSurface
                else -> AppColors.onSurface.copy(alpha = 0.3f)
            }
        )
    }
}

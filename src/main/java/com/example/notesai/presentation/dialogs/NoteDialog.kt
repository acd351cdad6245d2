/*
 * Shows a create-or-edit dialog for one note and, when a delete callback is given, a second
 * confirmation dialog before deleting. Title and description are held as local Compose state,
 * seeded from the passed note or left empty. Edits stay inside this function until the save button
 * hands both strings to onSave. The caller owns closing: neither save nor delete hides the main
 * dialog here, so the caller must stop composing it, for example when onSave or onDelete runs.
 */
package com.example.notesai.presentation.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.notesai.data.model.Note
import com.example.notesai.util.AppColors

@Composable
fun NoteDialog(
    categoryId: String,
    note: Note? = null,
    onDismiss: () -> Unit,
    onSave: (title: String, description: String) -> Unit,
    onDelete: (() -> Unit)? = null
) {
    // remember has no key, so these fields are seeded only on first composition; if a different
    // note is passed to a dialog that is already showing, the old text stays until the dialog
    // leaves composition.
    var title by remember { mutableStateOf(note?.title ?: "") }
    var description by remember { mutableStateOf(note?.description ?: "") }
    // Controls only the confirmation dialog; the main dialog keeps showing underneath while it is
    // open.
    var showDeleteConfirm by remember { mutableStateOf(false) }

    // ✅ Warna
    val surface = AppColors.surface
    // Shared by both dialogs so the confirmation matches the main dialog's corners and container
    // colour.
    val shape = RoundedCornerShape(16.dp)

    // === Konfirmasi Hapus ===
    if (showDeleteConfirm) {
        // Dismissing by tapping outside or pressing back only clears the flag, so the note is kept
        // and the main dialog stays open.
        AlertDialog(
            onDismissRequest = { showDeleteConfirm = false },
            confirmButton = {
                Button(
                    onClick = {
                        onDelete?.invoke()
                        showDeleteConfirm = false
                    },
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = AppColors.error)
                ) {
                    // Calls onDelete first, then clears the flag; onDelete is never null here in
                    // practice because the trigger icon is only shown when it is non-null.
                    Text("Hapus")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { showDeleteConfirm = false },
                    shape = RoundedCornerShape(12.dp)
                ) {
                    // Cancel in the confirmation only closes the confirmation; the main dialog and
                    // its unsaved edits remain.
                    Text("Batal", color = AppColors.onSurface)
                }
            },
            title = {
                Text("Hapus Catatan?", color = AppColors.onBackground)
            },
            text = {
                Text("Catatan akan dipindahkan ke sampah.", color = AppColors.onSurface)
            },
            shape = shape,
            containerColor = surface
        )
    }

    // === Dialog Utama ===
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Edit versus create is not what decides this: the delete icon depends only on
                // whether the caller supplied onDelete, even when note is non-null.
                if (onDelete != null) {
                    // Opening the confirmation does not delete anything; deletion happens only
                    // through the confirm button above.
                    IconButton(
                        onClick = { showDeleteConfirm = true },
                        modifier = Modifier.size(48.dp)
                    ) {
                        // The content description lets screen readers announce the icon-only
                        // button.
                        Icon(Icons.Default.Delete, contentDescription = "Hapus catatan", tint = AppColors.error)
                    }
                }

                // Takes all spare width in the row, so cancel and save sit at the right end
                // whether or not the delete icon is present.
                Spacer(modifier = Modifier.weight(1f))

                // Calls onDismiss directly; typed changes are discarded because nothing is passed
                // back.
                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier.height(48.dp),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    // Same label as the confirmation's cancel, but this one ends the whole dialog
                    // through onDismiss.
                    Text("Batal", color = AppColors.onSurface)
                }

                // Both enabled and the onClick check use isNotBlank, so a title of only spaces,
                // e.g. "   ", disables saving, while an empty description is allowed.
                Button(
                    onClick = {
                        if (title.isNotBlank()) {
                            // Passes the strings exactly as typed, including leading or trailing
                            // spaces; trimming, if any, is up to the caller.
                            onSave(title, description)
                        }
                    },
                    modifier = Modifier.height(48.dp),
                    enabled = title.isNotBlank(),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = AppColors.primary,
                        disabledContainerColor = AppColors.primary.copy(alpha = 0.5f)
                    )
                ) {
                    // While disabled, the button keeps the primary colour at half alpha, so it
                    // still looks like the save action.
                    Text("Simpan")
                }
            }
        },
        title = {
            Text(
                text = if (note == null) "Catatan Baru" else "Edit Catatan",
                color = AppColors.onBackground,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // 🟩 Input Judul
                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = {
                        Text("Judul")
                    },
                    placeholder = {
                        Text("Judul catatan", color = AppColors.onSurface.copy(0.6f))
                    },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = AppColors.onBackground,
                        unfocusedTextColor = AppColors.onSurface,
                        focusedContainerColor = AppColors.surfaceVariant,
                        unfocusedContainerColor = AppColors.surfaceVariant,
                        cursorColor = AppColors.primary,
                        focusedBorderColor = AppColors.primary,
                        unfocusedBorderColor = Color.Transparent
                    )
                )

                // 🟦 Input Deskripsi
                OutlinedTextField(
                    value = description,
                    onValueChange = { description = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 120.dp, max = 200.dp),
                    label = {
                        Text("Deskripsi")
                    },
                    placeholder = {
                        Text("Deskripsi singkat (opsional)", color = AppColors.onSurface.copy(0.6f))
                    },
                    maxLines = 8,
                    shape = RoundedCornerShape(12.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = AppColors.onBackground,
                        unfocusedTextColor = AppColors.onSurface,
                        focusedContainerColor = AppColors.surfaceVariant,
                        unfocusedContainerColor = AppColors.surfaceVariant,
                        cursorColor = AppColors.primary,
                        focusedBorderColor = AppColors.primary,
                        unfocusedBorderColor = Color.Transparent
                    )
                )
            }
        },
        shape = shape,
        containerColor = surface
    )
}

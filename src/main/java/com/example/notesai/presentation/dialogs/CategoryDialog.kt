/*
 * Shows a dialog for creating a category, where the user types a name and picks one color gradient
 * from a swatch grid. Two remembered values, the name text and the selected swatch index, control
 * whether the save button is enabled and which swatch shows a check mark. Swatches come from
 * Constants.categoryColors, four to a row, and tapping one stores its list index. On save, the
 * name and that entry's two Long color values go to onSave. The dialog keeps no visibility state
 * of its own, so the caller must hide it after either callback.
 */
package com.example.notesai.presentation.dialogs

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.notesai.util.AppColors
import com.example.notesai.util.Constants

/**
 * Composable that is shown while the caller wants it; onSave receives the name, then the first and
 * second values of the chosen gradient pair.
 */
@Composable
fun CategoryDialog(
    onDismiss: () -> Unit,
    onSave: (String, Long, Long) -> Unit
) {
    // Starts empty, so the save button is disabled until the user types something that is not
    // blank.
    var name by remember { mutableStateOf("") }
    // Index into Constants.categoryColors; starting at 0 preselects the first entry, so a save
    // without tapping any swatch uses that gradient.
    var selectedGradient by remember { mutableStateOf(0) }

    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = AppColors.surface,
        shape = RoundedCornerShape(16.dp),
        confirmButton = {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Cancel calls the same onDismiss as tapping outside the dialog, so the caller
                // treats both the same way.
                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier.height(48.dp),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Text("Batal", color = AppColors.onSurface)
                }
                // The isNotBlank check inside onClick repeats the enabled condition. The name is
                // passed untrimmed: "  Kerja " arrives with its spaces, while "   " keeps the
                // button disabled.
                Button(
                    onClick = {
                        if (name.isNotBlank()) {
                            // Each entry is a pair of Long colors, read as ARGB by Color(Long)
                            // when the swatch is drawn below.
                            val gradient = Constants.categoryColors[selectedGradient]
                            onSave(name, gradient.first, gradient.second)
                        }
                    },
                    modifier = Modifier.height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = AppColors.primary,
                        disabledContainerColor = AppColors.primary.copy(alpha = 0.5f)
                    ),
                    enabled = name.isNotBlank()
                ) {
                    Text("Simpan")
                }
            }
        },
        title = { Text("Tambah Kategori Baru") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                // Writes every keystroke into name, which recomposes the dialog and re-evaluates
                // the save button's enabled state.
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Nama Kategori") },
                    placeholder = { Text("Contoh: Pribadi", color = AppColors.onSurface.copy(0.6f)) },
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

                // Adds to the Column's 16dp spacing, so the gap between the field and the label is
                // 16 + 8 + 16 = 40dp.
                Spacer(modifier = Modifier.height(8.dp))

                Text(
                    "Pilih Warna:",
                    style = MaterialTheme.typography.bodyMedium,
                    color = AppColors.onSurface,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )

                // Adds up the same way, giving 40dp between the label and the first swatch row.
                Spacer(modifier = Modifier.height(8.dp))

                // Color swatches laid out four per row
                Constants.categoryColors.chunked(4).forEach { colorRow ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // indexOf returns the first matching position, so if two entries held
                        // equal pairs, tapping either would select and highlight only the first.
                        colorRow.forEach { gradient ->
                            val index = Constants.categoryColors.indexOf(gradient)
                            val isSelected = selectedGradient == index

                            // weight(1f) divides each row's width among the swatches it actually
                            // has. With six colors, the second row has two swatches, and each
                            // takes half the width, so they are larger than those in the full row.
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .aspectRatio(1f)
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(
                                        brush = Brush.linearGradient(
                                            colors = listOf(
                                                Color(gradient.first),
                                                Color(gradient.second)
                                            )
                                        )
                                    )
                                    .clickable { selectedGradient = index },
                                contentAlignment = Alignment.Center
                            ) {
                                // The qualified name picks the top-level AnimatedVisibility
                                // instead of the RowScope extension that the enclosing Row puts in
                                // scope.
                                androidx.compose.animation.AnimatedVisibility(
                                    visible = isSelected,
                                    enter = scaleIn(
                                        animationSpec = spring(
                                            dampingRatio = Spring.DampingRatioMediumBouncy,
                                            stiffness = Spring.StiffnessMedium
                                        )
                                    ) + fadeIn(),
                                    exit = scaleOut(
                                        animationSpec = spring(
                                            dampingRatio = Spring.DampingRatioMediumBouncy,
                                            stiffness = Spring.StiffnessMedium
                                        )
                                    ) + fadeOut()
                                ) {
                                    // Shown only on the swatch whose index equals
                                    // selectedGradient. When the selection moves, the old check
                                    // springs out while the new one springs in.
                                    Icon(
                                        Icons.Default.Check,
                                        contentDescription = "Terpilih",
                                        tint = Color.White,
                                        modifier = Modifier.size(24.dp)
                                    )
                                }
                            }
                        }
                    }
                    // Sits inside the Column after every row, including the last, so rows are 16 +
                    // 12 + 16 = 44dp apart and the grid ends with an extra 12dp.
                    Spacer(modifier = Modifier.height(12.dp))
                }
            }
        }
    )
}

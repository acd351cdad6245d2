/*
 * Shows a right-aligned "count/max" counter for a title being edited, coloured by how close the
 * title's length is to maxTitleLength.
 */
package com.example.notesai.presentation.screens.ai.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.example.notesai.util.AppColors

@Composable
private fun TitleCounter(
    editTitle: MutableState<String>,
    maxTitleLength: Int
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top
    ) {
        // Reading editTitle.value here means the counter updates whenever the title changes; the
        // length is counted in UTF-16 chars.
        val count = editTitle.value.length
        Text(
            text = "$count/$maxTitleLength",
            color = when {
                count >= maxTitleLength -> AppColors.error
                // The warning band covers the last five characters before the limit. For example,
                // with maxTitleLength 50, counts 45 to 49 use primary, while 50 and above already
                // matched error. The bold check uses the same threshold, so counts at or over the
                // limit are bold too.
                count >= maxTitleLength - 5 -> AppColors.primary
                else -> AppColors.onSurfaceTertiary
            },
            fontSize = 10.sp,
            fontWeight = if (count >= maxTitleLength - 5) FontWeight.Bold else FontWeight.Normal
        )
    }
}

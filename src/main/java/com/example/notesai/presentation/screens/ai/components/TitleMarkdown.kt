/*
 * Shows the edited title as a one-line preview that uses an inline markdown style and ends in an
 * ellipsis when too long.
 */
package com.example.notesai.presentation.screens.ai.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun TitleMarkdown(
    editTitle: MutableState<String>
) {
    // A new builder is filled from the current title on every recomposition, so the preview always
    // matches editTitle.value.
    val builder = AnnotatedString.Builder()
    builder.appendInlineMarkdown(editTitle.value)
    val annotatedString = builder.toAnnotatedString()

    Text(
        text = annotatedString,
        modifier = Modifier.padding(8.dp),
        fontSize = 12.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}

/*
 * Builds the scrollable edit view of one note: a title field bound to the caller's title state, a
 * "last modified" line formatted from note.timestamp, a divider, then the content field driven by
 * RichEditorState. All the state is passed in and owned by the caller: title, isContentFocused,
 * the scroll state, the focus and bring-into-view requesters, and the coroutine scope. The content
 * field reports its focus into isContentFocused. It asks to be scrolled into view when it gains
 * focus and after every edit; since bringIntoView suspends, each request is launched in the given
 * scope.
 */
package com.example.notesai.presentation.screens.note

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imeNestedScroll
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.notesai.data.model.Note
import com.example.notesai.presentation.screens.note.editor.RichEditorState
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Function untuk menampilkan Full-screen Note Content dengan Rich Text Format
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun EditableFullScreenNoteContent(
    paddingValues: PaddingValues,
    scrollState: ScrollState,
    dateFormat: SimpleDateFormat,
    note: Note,
    editorState: RichEditorState,
    focusRequester: FocusRequester,
    bringIntoViewRequester: BringIntoViewRequester,
    scope: CoroutineScope,
    title : MutableState<String>,
    isContentFocused : MutableState<Boolean>
) {
    // Modifier order matters. paddingValues is applied before verticalScroll, so the scroll
    // viewport sits inside the outer insets. The horizontal and IME bottom paddings come after it,
    // so they pad the scrolled content instead. The bottom padding equals the current keyboard
    // height, so a 300dp keyboard adds 300dp of scrollable room and the last lines can rise above
    // it. imeNestedScroll needs the ExperimentalLayoutApi opt-in.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                paddingValues
            )
            .imeNestedScroll()
            .verticalScroll(scrollState)
            .padding(horizontal = 20.dp)
            .padding(bottom = WindowInsets.ime.asPaddingValues().calculateBottomPadding()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each edit is written straight into title.value, so the caller sees the new title right
        // away. The decoration box draws the placeholder under the inner field only while the
        // title is empty.
        BasicTextField(
            value = title.value,
            onValueChange = { title.value = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            textStyle = MaterialTheme.typography.headlineLarge.copy(
                color = MaterialTheme.colorScheme.onBackground,
                fontWeight = FontWeight.Bold
            ),
            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
            decorationBox = { innerTextField ->
                if (title.value.isEmpty()) {
                    // The placeholder uses plain headlineLarge at 30% opacity, while the typed
                    // title uses bold headlineLarge.
                    Text(
                        "Judul Catatan",
                        style = MaterialTheme.typography.headlineLarge,
                        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.3f)
                    )
                }
                innerTextField()
            }
        )

        Spacer(modifier = Modifier.height(12.dp))
        // Date(long) reads note.timestamp as epoch milliseconds. The line shows the note's stored
        // timestamp and does not change while the user types.
        Text(
            text = "Terakhir diubah: ${
                dateFormat.format(
                    Date(
                        note.timestamp
                    )
                )
            }",
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
            style = MaterialTheme.typography.bodySmall
        )
        HorizontalDivider(modifier = Modifier.padding(vertical = 20.dp))

        // 3. TEXTFIELD KONTEN DENGAN FORMAT
        BasicTextField(
            value = editorState.value,
            onValueChange = {
                editorState.onValueChange(it)

                // Tampilkan field konten sambil menulis
                scope.launch {
                    // Launched on every keystroke, so each edit starts its own coroutine that
                    // scrolls the content field's bounds into view.
                    bringIntoViewRequester.bringIntoView()
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = 400.dp)
                .focusRequester(focusRequester)
                .bringIntoViewRequester(bringIntoViewRequester)
                .onFocusChanged { state ->
                    isContentFocused.value = state.isFocused // Deteksi fokus konten
                    // Losing focus only updates isContentFocused. Gaining focus also scrolls the
                    // field into view.
                    if (state.isFocused) {
                        scope.launch {
                            bringIntoViewRequester.bringIntoView()
                        }
                    }
                },
            textStyle = MaterialTheme.typography.bodyLarge.copy(
                color = MaterialTheme.colorScheme.onBackground,
                lineHeight = 28.sp
            ),
            cursorBrush = SolidColor(Color(0xFFA855F7)),
            decorationBox = { innerTextField ->
                if (editorState.value.annotatedString.text.isEmpty()) {
                    // Emptiness is checked on the plain text of the annotated string. A value
                    // holding only styling but no characters still shows the placeholder.
                    Text(
                        "Mulai menulis catatanmu...",
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.3f)
                    )
                }
                innerTextField()
            }
        )

        // Spacer besar di bawah konten
        Spacer(modifier = Modifier.height(180.dp))
    }
}

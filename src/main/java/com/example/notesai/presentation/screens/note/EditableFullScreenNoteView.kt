/*
 * Shows one note full screen for editing its title and rich-text body, with a top bar and a
 * draggable formatting toolbar that is shown only while the body has focus. The body is parsed
 * from the note's JSON content into a RichEditorState, and saveNote turns it back into JSON when
 * the back button is pressed and when the screen's lifecycle reaches ON_STOP. The toolbar position
 * is stored as a free pixel offset that drags add to, and it is clamped only when placed, against
 * screen size, padding, keyboard height and the toolbar's measured size. The top bar and the
 * private helpers work on the same title and editor state objects that the main composable
 * creates.
 */
package com.example.notesai.presentation.screens.note

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.notesai.data.model.Note
import com.example.notesai.presentation.screens.note.components.DraggableMiniMarkdownToolbar
import com.example.notesai.presentation.screens.note.editor.AnnotatedStringSerializer
import com.example.notesai.presentation.screens.note.editor.RichEditorState
import com.example.notesai.util.AppColors
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.roundToInt

@Composable
fun EditableFullScreenNoteView(
    note: Note,
    onBack: () -> Unit,
    onSave: (String, String) -> Unit,
    onArchive: () -> Unit,
    onDelete: () -> Unit,
    onPinToggle: () -> Unit
) {
    // Because the key is the note id, a new title passed for the same id is not picked up; the
    // user's edits are kept instead.
    val title = remember(note.id) { mutableStateOf(note.title) }
    // Not keyed on the note, and handed to the content composable; the toolbar below is composed
    // only while it is true.
    val isContentFocused = remember { mutableStateOf(false) }
    // The editor and the title are rebuilt only when the note id changes.
    val editorState = remember(note.id) {
        RichEditorState(AnnotatedStringSerializer.fromJson(note.content))
    }
    // The same requester is given to the content and used by ensureFocus, so toolbar buttons can
    // send focus back to that editor.
    val focusRequester = remember { FocusRequester() }
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    val scrollState = rememberScrollState()
    val coroutineScope = rememberCoroutineScope()
    val keyboardController = LocalSoftwareKeyboardController.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // Saves whenever the screen stops, such as when the app is backgrounded. The observer is
    // removed on dispose and registered again if the lifecycle owner, the note or onSave changes.
    DisposableEffect(lifecycleOwner, note.id, onSave) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) {
                // The observer is rebuilt whenever the note id changes, so it always saves the
                // title and editor state of the note that is currently shown.
                saveNote(onSave, editorState, title)
            }
        }

        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Remembered once, with an Indonesian locale, so month names come out in Indonesian.
    val dateFormat = remember { SimpleDateFormat("dd MMMM yyyy, HH:mm", Locale("id", "ID")) }
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    // Screen size and padding are turned into pixels so they can be compared with drag deltas and
    // the measured toolbar size, which are both in pixels.
    val screenWidth = with(density) { configuration.screenWidthDp.dp.toPx() }
    val screenHeight = with(density) { configuration.screenHeightDp.dp.toPx() }
    val padding = with(density) { 16.dp.toPx() }
    // Bottom inset of the keyboard in pixels, which is 0 while it is hidden; it shrinks the area
    // the toolbar may sit in.
    val imeBottom = WindowInsets.ime.getBottom(density).toFloat()

    // Stays Size.Zero until the toolbar is first measured, so the first placement clamps as if the
    // toolbar had no size.
    val toolbarSize = remember { mutableStateOf(Size.Zero) }
    // Starts at the left padding and 60% down the screen, for example (32, 1200) for a 2000px
    // screen at density 2. It has no key, so it is kept across recompositions.
    val toolbarOffsetPx = remember {
        mutableStateOf(Offset(padding, screenHeight * 0.6f))
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Zero content insets mean the Scaffold adds no system padding itself; the top bar handles
        // the status bar with statusBarsPadding.
        Scaffold(
            topBar = {
                NoteTopBar(
                    onSave,
                    editorState,
                    onBack,
                    title,
                    onPinToggle,
                    onArchive,
                    onDelete,
                    note
                )
            },
            contentWindowInsets = WindowInsets(0, 0, 0, 0)
        ) { paddingValues ->

            EditableFullScreenNoteContent(
                paddingValues, scrollState, dateFormat, note, editorState, focusRequester,
                bringIntoViewRequester, coroutineScope, title, isContentFocused
            )
        }

        if (isContentFocused.value) {
            // Bold, italic and underline first restore editor focus and the keyboard before
            // toggling; undo and redo act on the state without doing so.
            DraggableMiniMarkdownToolbar(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .offset {
                        // Keep the toolbar on screen and above the keyboard
                        val maxX = (screenWidth - toolbarSize.value.width - padding)
                            .coerceAtLeast(padding)
                        // For a 2000px screen, an 800px keyboard and a 100px toolbar, maxY is
                        // 1100, so a stored y of 1200 is drawn at 1100. The coerceAtLeast keeps
                        // max no smaller than padding, which coerceIn requires.
                        val maxY = (screenHeight - imeBottom - toolbarSize.value.height)
                            .coerceAtLeast(padding)

                        // Only the drawn position is clamped and the stored offset is left as it
                        // is, so when the keyboard hides the toolbar moves back to where it was
                        // dragged.
                        IntOffset(
                            x = toolbarOffsetPx.value.x.coerceIn(padding, maxX).roundToInt(),
                            y = toolbarOffsetPx.value.y.coerceIn(padding, maxY).roundToInt()
                        )
                    }
                    .onSizeChanged {
                        // Feeds the measured size back into the clamp in the offset block above.
                        toolbarSize.value = Size(it.width.toFloat(), it.height.toFloat())
                    },
                onDrag = { dragX, dragY ->
                    moveToolbar(toolbarOffsetPx, dragX, dragY)
                },
                isBold = editorState.isBoldActive,
                isItalic = editorState.isItalicActive,
                isUnderline = editorState.isUnderlineActive,
                canUndo = editorState.canUndo(),
                canRedo = editorState.canRedo(),
                onBoldClick = {
                    ensureFocus(focusRequester, keyboardController)
                    editorState.toggleBold()
                },
                onItalicClick = {
                    ensureFocus(focusRequester, keyboardController)
                    editorState.toggleItalic()
                },
                onUnderlineClick = {
                    ensureFocus(focusRequester, keyboardController)
                    editorState.toggleUnderline()
                },
                onUndoClick = { editorState.undo() },
                onRedoClick = { editorState.redo() },
            )
        }
    }
}

/**
 * Back saves the note first; pin shows the note's pin state. Archive and delete leave the saving to
 * their callers.
 */
@Composable
private fun NoteTopBar(
    onSave: (String, String) -> Unit,
    editorState: RichEditorState,
    onBack: () -> Unit,
    title: MutableState<String>,
    onPinToggle: () -> Unit,
    onArchive: () -> Unit,
    onDelete: () -> Unit,
    note: Note
) {
    Surface(color = AppColors.surface, shadowElevation = 4.dp) {
        Row(
            modifier = Modifier.fillMaxWidth().statusBarsPadding().height(64.dp).padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Saving runs before onBack, so the current text is handed to onSave before the caller
            // leaves the screen.
            IconButton(onClick = {
                saveNote(onSave, editorState, title)
                onBack()
            }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Kembali", tint = AppColors.onSurface)
            }
            Spacer(modifier = Modifier.weight(1f))
            // The icon follows the isPinned of the note parameter, so it changes only when the
            // caller passes an updated note.
            IconButton(onClick = onPinToggle) {
                Icon(
                    if (note.isPinned) Icons.Filled.PushPin else Icons.Outlined.PushPin,
                    contentDescription = if (note.isPinned) "Lepas sematan" else "Sematkan",
                    tint = if (note.isPinned) AppColors.primary else AppColors.onSurface
                )
            }
            IconButton(onClick = onArchive) {
                Icon(Icons.Default.Archive, contentDescription = "Arsipkan", tint = AppColors.onSurface)
            }
            IconButton(onClick = onDelete) {
                Icon(Icons.Default.Delete, contentDescription = "Hapus", tint = AppColors.error)
            }
        }
    }
}

/**
 * If no keyboard controller is available, only focus is requested.
 */
private fun ensureFocus(
    focusRequester: FocusRequester,
    keyboardController: SoftwareKeyboardController?
) {
    focusRequester.requestFocus()
    keyboardController?.show()
}

private fun saveNote(
    onSave: (String, String) -> Unit,
    editorState: RichEditorState,
    title: MutableState<String>
) {
    // A blank title skips the save entirely, body included; for example, a title of "  " with
    // edited text calls onSave not at all.
    if (title.value.isNotBlank()) {
        // The whole annotated string, styles included, is serialized, so the saved content is JSON
        // and not plain text.
        onSave(title.value, AnnotatedStringSerializer.toJson(editorState.value.annotatedString))
    }
}

private fun moveToolbar(
    offsetPx: MutableState<Offset>,
    dragAmountX: Float,
    dragAmountY: Float
) {
    // Adds the raw drag deltas with no bounds. The stored offset can go past the screen edges, and
    // the placement code clamps it when drawing.
    offsetPx.value = offsetPx.value.copy(
        x = offsetPx.value.x + dragAmountX,
        y = offsetPx.value.y + dragAmountY
    )
}

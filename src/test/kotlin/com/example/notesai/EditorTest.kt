/*
 * Tests the note editor at three levels. First, a full app flow where typed markdown becomes a
 * bold span that is saved and shown again. Second, EditableFullScreenNoteView hosted on its own to
 * check it follows a swapped note and saves under it. Third, unit tests of RichEditorState and
 * AnnotatedStringSerializer. RichEditorState is driven only through onValueChange with whole
 * TextFieldValues, the form a text field reports edits in, and through its toggle, undo and redo
 * methods. Saved content is the serializer's JSON, so the checks decode it with fromJson before
 * comparing text and spans.
 */
package com.example.notesai

import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextDecoration
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.notesai.data.model.Category
import com.example.notesai.data.model.Note
import com.example.notesai.presentation.screens.note.EditableFullScreenNoteView
import com.example.notesai.presentation.screens.note.editor.AnnotatedStringSerializer
import com.example.notesai.presentation.screens.note.editor.RichEditorState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * These styles are compared by equality with the spans the editor produces, so each must set only
 * its one property.
 */
private val BOLD = SpanStyle(fontWeight = FontWeight.Bold)
private val ITALIC = SpanStyle(fontStyle = FontStyle.Italic)

@RunWith(AndroidJUnit4::class)
class EditorTest {
    private val compose = appRule()

    // Seeds one category holding a single note for the editor flow.
    @get:Rule
    val rules = withStore(
        compose,
        listOf(Category(id = "c-work", name = "Kerja", gradientStart = 0xFF2196F3, gradientEnd = 0xFF03A9F4)),
        listOf(Note(id = "n-1", categoryId = "c-work", title = "Laporan"))
    )

    @Test
    fun typedMarkdownIsStyledSavedAndReopened() {
        compose.waitForText("Kerja")
        compose.onNodeWithText("Kerja").performClick()
        compose.onNodeWithText("Laporan").performClick()
        // Field 0 is the title and field 1 is the content.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Laporan Q1")
        // The input is typed in two steps. The first closes **naik** into bold and removes its
        // markers. The second must then continue as unstyled text.
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("hasil **naik**")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput(" tajam")
        compose.onNodeWithContentDescription("Tebal").assertExists()
        // Undo is enabled after the edits, and redo stays disabled because nothing has been
        // undone.
        compose.onNodeWithContentDescription("Urungkan").assertIsEnabled()
        compose.onNodeWithContentDescription("Ulangi").assertIsNotEnabled()
        // Leaving the editor saves the note, and the list then shows the new title.
        compose.click("Kembali")
        compose.waitForText("Laporan Q1")

        // The stored content is JSON whose decoded text has no asterisks left.
        val stored = AnnotatedStringSerializer.fromJson(stored().second.single().content)
        assertEquals("hasil naik tajam", stored.text)
        compose.onNodeWithText("Laporan Q1").performClick()
        val shown = compose.onAllNodes(hasSetTextAction())[1].fetchSemanticsNode().config[SemanticsProperties.EditableText]
        assertEquals("hasil naik tajam", shown.text)
        // "hasil " is 6 characters, so bold covers naik at 6..10, and " tajam" stays outside the
        // span after reopening.
        assertEquals(listOf(AnnotatedString.Range(BOLD, 6, 10)), shown.spanStyles)
    }

    @Test
    fun anotherNoteInTheOpenEditorShowsAndSavesItsOwnTitleAndContent() {
        // Holds the note being shown. Replacing it later puts another note into the same open
        // editor.
        val shown = mutableStateOf(Note(id = "n-a", categoryId = "c-work", title = "Satu"))
        val saved = mutableListOf<String>()
        // setContent must run on the UI thread, and it replaces the app's screen with the editor
        // alone.
        compose.runOnUiThread {
            compose.activity.setContent {
                val note = shown.value
                // The save callback records the note id, the title and the decoded text, so the
                // test can tell which note each save belonged to.
                EditableFullScreenNoteView(note, {}, { title, content -> saved += "${note.id} $title ${AnnotatedStringSerializer.fromJson(content).text}" }, {}, {}, {})
            }
        }
        compose.waitForText("Satu")
        // After the swap, both the title and the content fields must show the new note rather than
        // the first note's text.
        shown.value = Note(id = "n-b", categoryId = "c-work", title = "Dua", content = "isi dua")
        compose.waitForText("isi dua")
        compose.onAllNodes(hasSetTextAction())[0].assertTextEquals("Dua")
        // Moving the activity to CREATED stops it, and this is expected to trigger exactly one
        // save, for n-b with its own title and content, and none for n-a.
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        assertEquals(listOf("n-b Dua isi dua"), saved)
    }
}

class RichEditorStateTest {
    /**
     * Appends text at the end and places the cursor after it, which is the value a text field
     * sends when the user types at the end.
     */
    private fun typed(state: RichEditorState, text: String) =
        state.onValueChange(TextFieldValue(state.value.text + text, TextRange(state.value.text.length + text.length)))

    @Test
    fun markdownMarkersTurnIntoStylesOnlyWhenClosed() {
        val state = RichEditorState(AnnotatedString(""))
        // A bold marker that is still open stays as literal text, so "a **bc*" is kept as typed.
        typed(state, "a **b")
        typed(state, "c*")
        assertEquals("a **bc*", state.value.text)
        // The final * closes the bold. The four markers are removed, "bc" becomes bold at 2..4,
        // and the cursor moves back to 4 to match the shorter text.
        typed(state, "*")
        assertEquals("a bc", state.value.text)
        assertEquals(listOf(AnnotatedString.Range(BOLD, 2, 4)), state.value.annotatedString.spanStyles)
        assertEquals(TextRange(4), state.value.selection)
        // Single asterisks produce italic, which puts d at 5..6 in "a bc d".
        typed(state, " *d*")
        assertEquals("a bc d", state.value.text)
        assertTrue(state.value.annotatedString.spanStyles.contains(AnnotatedString.Range(ITALIC, 5, 6)))
        // Markers separated by a newline do not form a style and stay as text.
        typed(state, " **\n**")
        assertEquals("a bc d **\n**", state.value.text)
    }

    @Test
    fun spansShiftGrowAndShrinkWithEdits() {
        // Bold starts on "cd" at 2..4. Inserting X before it shifts the span to 3..5, and
        // inserting Y inside it grows the span to 3..6.
        val state = RichEditorState(AnnotatedString("abcdef", listOf(AnnotatedString.Range(BOLD, 2, 4))))
        state.onValueChange(TextFieldValue("Xabcdef", TextRange(1)))
        assertEquals(listOf(AnnotatedString.Range(BOLD, 3, 5)), state.value.annotatedString.spanStyles)
        state.onValueChange(TextFieldValue("XabcYdef", TextRange(5)))
        assertEquals(listOf(AnnotatedString.Range(BOLD, 3, 6)), state.value.annotatedString.spanStyles)
        // Only d of the styled text survives this edit, so the span shrinks to 3..4.
        state.onValueChange(TextFieldValue("XabdEF", TextRange(4)))
        assertEquals(listOf(AnnotatedString.Range(BOLD, 3, 4)), state.value.annotatedString.spanStyles)
        // Once every styled character is gone, the span is dropped rather than kept at zero
        // length.
        state.onValueChange(TextFieldValue("Xab", TextRange(3)))
        assertTrue(state.value.annotatedString.spanStyles.isEmpty())
    }

    @Test
    fun togglesStyleSelectionOrTypingAndUndoRedo() {
        val state = RichEditorState(AnnotatedString("hello world"))
        // The selection is set through onValueChange with unchanged text, so the toggle applies to
        // "world" at 6..11.
        state.onValueChange(state.value.copy(selection = TextRange(6, 11)))
        assertFalse(state.isUnderlineActive)
        state.toggleUnderline()
        assertEquals(TextDecoration.Underline, state.value.annotatedString.spanStyles.single().item.textDecoration)
        state.onValueChange(state.value.copy(selection = TextRange(6, 11)))
        assertTrue(state.isUnderlineActive)
        // Toggling over a fully underlined selection removes the underline.
        state.toggleUnderline()
        assertTrue(state.value.annotatedString.spanStyles.isEmpty())

        val bold = RichEditorState(AnnotatedString("hello world", listOf(AnnotatedString.Range(BOLD, 0, 11))))
        bold.onValueChange(bold.value.copy(selection = TextRange(2, 4)))
        // Toggling bold on 2..4 inside a bold span splits it into 0..2 and 4..11.
        bold.toggleBold()
        assertEquals(listOf(AnnotatedString.Range(BOLD, 0, 2), AnnotatedString.Range(BOLD, 4, 11)), bold.value.annotatedString.spanStyles)

        val typing = RichEditorState(AnnotatedString("ab"))
        // With a collapsed cursor, the toggle arms a style for typing: "cd" becomes italic at
        // 2..4, and after toggling off, "e" is typed plain.
        typing.toggleItalic()
        assertTrue(typing.isItalicActive)
        typed(typing, "cd")
        assertEquals(listOf(AnnotatedString.Range(ITALIC, 2, 4)), typing.value.annotatedString.spanStyles)
        typing.toggleItalic()
        typed(typing, "e")
        assertEquals(listOf(AnnotatedString.Range(ITALIC, 2, 4)), typing.value.annotatedString.spanStyles)

        // Each typed call is one undo step, so undo removes only "e".
        typing.undo()
        assertEquals("abcd", typing.value.text)
        assertTrue(typing.canRedo())
        typing.redo()
        assertEquals("abcde", typing.value.text)
        // A new edit after a redo clears the redo history.
        typed(typing, "f")
        assertFalse(typing.canRedo())
        // Ten undos is more than the number of edits made, so undo stops at the initial "ab" and
        // canUndo turns false.
        repeat(10) { typing.undo() }
        assertEquals("ab", typing.value.text)
        assertFalse(typing.canUndo())
    }
}

class AnnotatedStringSerializerTest {
    @Test
    fun roundTripKeepsTextAndStylesAndOtherTextLoadsPlain() {
        val value = AnnotatedString(
            "tebal miring garis",
            listOf(
                AnnotatedString.Range(BOLD, 0, 5),
                AnnotatedString.Range(ITALIC, 6, 12),
                AnnotatedString.Range(SpanStyle(textDecoration = TextDecoration.Underline), 13, 18)
            )
        )
        // A toJson and fromJson round trip must give back an equal AnnotatedString, with all three
        // styles and their ranges.
        assertEquals(value, AnnotatedStringSerializer.fromJson(AnnotatedStringSerializer.toJson(value)))
        // Text that is not the serializer's JSON loads as plain text unchanged, and its markdown
        // is not parsed. This applies to JSON without a string text field too.
        assertEquals(AnnotatedString("catatan lama **biasa**"), AnnotatedStringSerializer.fromJson("catatan lama **biasa**"))
        assertEquals(AnnotatedString("{\"text\":1}"), AnnotatedStringSerializer.fromJson("{\"text\":1}"))
    }
}

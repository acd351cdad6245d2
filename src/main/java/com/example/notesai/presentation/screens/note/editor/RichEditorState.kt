package com.example.notesai.presentation.screens.note.editor

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextDecoration
import kotlin.math.min

@Stable
class RichEditorState(
    initial: AnnotatedString
) {
    /**
     * The cursor starts at the end of the initial text.
     */
    var value by mutableStateOf(
        TextFieldValue(
            annotatedString = initial,
            selection = TextRange(initial.length)
        )
    )

    /**
     * Both stacks hold whole values and have no size limit.
     */
    private val undoStack = mutableStateListOf<TextFieldValue>()
    private val redoStack = mutableStateListOf<TextFieldValue>()
    /**
     * activeStyles is not part of snapshots, and undo and redo leave it as is.
     */
    private val activeStyles = mutableStateListOf<SpanStyle>()

    /**
     * Any new edit discards redo history.
     */
    private fun snapshot() {
        undoStack.add(value)
        redoStack.clear()
    }

    fun canUndo(): Boolean = undoStack.isNotEmpty()

    fun canRedo(): Boolean = redoStack.isNotEmpty()

    fun undo() {
        if (!canUndo()) return
        redoStack.add(value)
        value = undoStack.removeAt(undoStack.lastIndex)
    }

    fun redo() {
        if (!canRedo()) return
        undoStack.add(value)
        value = redoStack.removeAt(redoStack.lastIndex)
    }

    fun onValueChange(newValue: TextFieldValue) {
        val old = value

        // text unchanged: only selection / composition update
        if (newValue.text == old.text) {
            // Selection-only changes keep the current spans and push no undo step, so moving the
            // cursor never clears redo history.
            value = old.copy(
                selection = newValue.selection,
                composition = newValue.composition
            )
            return
        }

        // The snapshot is the value before both span mapping and markdown conversion, so one undo
        // reverts the keystroke and any conversion it triggered.
        snapshot()

        // 1) Keep existing annotated spans aligned with text edits
        //    and append active typing styles only to newly inserted text.
        var next = buildPreservingSpans(old, newValue)

        // 2) On an insertion only, auto-apply markdown shortcuts and strip the markers:
        //    **text** -> bold, *text* -> italic
        if (newValue.text.length > old.text.length) next = autoConvertMarkdown(next)

        value = next
    }

    /**
     * Build a new TextFieldValue from `newValue` while preserving spans aligned
     * with the edited text. Spans are shifted/expanded according to the replaced
     * range. Active typing styles are applied only to inserted text.
     */
    private fun buildPreservingSpans(
        old: TextFieldValue,
        newValue: TextFieldValue
    ): TextFieldValue {
        val builder = AnnotatedString.Builder(newValue.text)

        val oldText = old.text
        val newText = newValue.text

        val oldLen = oldText.length
        val newLen = newText.length
        val delta = newLen - oldLen

        // find first changed position
        var changeStart = 0
        val maxCommon = min(oldLen, newLen)
        // The edit is located by the common prefix only, not by the cursor. An insertion into a
        // run of equal characters is therefore placed at the end of that run: for "aa" -> "aaa",
        // changeStart is 2 wherever the key was pressed.
        while (changeStart < maxCommon && oldText.getOrNull(changeStart) == newText.getOrNull(changeStart)) {
            changeStart++
        }

        // If oldText was replaced by newText, the replaced block in old ends at:
        // start + max(0, oldReplacedLen - newReplacedLen)
        val changeEnd = changeStart + maxOf(0, -delta)

        // Keep / adjust existing spans aligned with the edited text.
        old.annotatedString.spanStyles.forEach { range ->
            var start = range.start
            var end = range.end

            // The edit is modeled as removing old [changeStart, changeEnd) and inserting delta
            // characters there. For "hello" -> "helo", changeStart is 3, changeEnd is 4 and delta
            // is -1, so a span [0,5) becomes [0,4). A pure insertion has changeEnd == changeStart:
            // a span ending exactly there is not extended, while one spanning it grows.
            if (end <= changeStart) {
                // before edit -> unchanged
            } else if (start >= changeEnd) {
                // after edit -> shift by delta
                start += delta
                end += delta
            } else if (start < changeStart && end > changeEnd) {
                // span covers the whole edited block -> resize by delta
                end += delta
            } else if (start < changeStart && end in (changeStart + 1)..changeEnd) {
                // span ends inside replaced area -> truncate to left part
                end = changeStart
            } else if (start in changeStart until changeEnd && end >= changeEnd) {
                // span starts inside replaced area -> start right from inserted region
                start = changeStart
                end += delta
            } else {
                // overlap fully inside replaced region -> ignore
                return@forEach
            }

            start = start.coerceIn(0, newLen)
            end = end.coerceIn(0, newLen)
            if (start < end) {
                builder.addStyle(range.item, start, end)
            }
        }

        // Apply active typing styles only for inserted text when the change is an insertion (or replacement
        // with insertion). This preserves expected behavior: new typed text gets active styles,
        // but deletions/backspace do not inherit styles.
        if (delta > 0 && activeStyles.isNotEmpty()) {
            val insertStart = changeStart
            // Inserted text is taken as [changeStart, changeStart + delta). A same-length
            // replacement has delta 0 and gets no typing styles.
            val insertEnd = (changeStart + delta).coerceIn(0, newLen)
            if (insertStart < insertEnd) {
                activeStyles.forEach { style ->
                    builder.addStyle(style, insertStart, insertEnd)
                }
            }
        }

        // Selection and composition come from the field; only the spans are rebuilt.
        return TextFieldValue(
            annotatedString = builder.toAnnotatedString(),
            selection = newValue.selection,
            composition = newValue.composition
        )
    }

    // ---------- formatting ----------

    fun toggleBold() {
        toggleStyle(SpanStyle(fontWeight = FontWeight.Bold))
    }

    fun toggleItalic() {
        toggleStyle(SpanStyle(fontStyle = FontStyle.Italic))
    }

    fun toggleUnderline() {
        toggleStyle(SpanStyle(textDecoration = TextDecoration.Underline))
    }

    private fun toggleStyle(style: SpanStyle) {
        val sel = value.selection.normalized()
        // Only a change to the text's spans pushes a snapshot; typing styles are not part of one.
        if (!sel.collapsed) {
            snapshot()
            applyStyleToSelection(style)
        } else {
            toggleTypingStyle(style)
        }
    }

    private fun toggleTypingStyle(style: SpanStyle) {
        val i = activeStyles.indexOfFirst { it.hasSameStyle(style) }
        if (i >= 0) activeStyles.removeAt(i) else activeStyles.add(style)
    }

    private fun applyStyleToSelection(style: SpanStyle) {
        val sel = value.selection.normalized()
        val start = sel.start
        val end = sel.end
        if (start >= end) return

        val builder = AnnotatedString.Builder(value.text)
        // One span with the same weight, style and decoration covering the whole selection makes
        // this a removal; otherwise the style is added over the selection.
        val wasStyled = value.annotatedString.spanStyles.any { it.start <= start && it.end >= end && it.item.hasSameStyle(style) }

        value.annotatedString.spanStyles.forEach { range ->
            val overlaps = range.start < end && range.end > start
            // A span with the same weight, style and decoration that touches the selection keeps
            // only its parts outside the selection. Bold [0,10) with [2,4) selected leaves bold on
            // [0,2) and [4,10).
            if (overlaps && range.item.hasSameStyle(style)) {
                if (range.start < start) builder.addStyle(range.item, range.start, start)
                if (range.end > end) builder.addStyle(range.item, end, range.end)
                return@forEach
            }
            builder.addStyle(range.item, range.start, range.end)
        }

        if (!wasStyled) builder.addStyle(style, start, end)

        value = value.copy(
            annotatedString = builder.toAnnotatedString(),
            selection = TextRange(end)
        )
    }

    // ---------- markdown auto conversion ----------

    private fun autoConvertMarkdown(v: TextFieldValue): TextFieldValue {
        var cur = v
        // Bold runs first so a closing "**" is consumed before italic looks at a single '*'.
        cur = convertBold(cur)
        cur = convertItalic(cur)
        return cur
    }

    private fun convertBold(v: TextFieldValue): TextFieldValue {
        val text = v.text
        val cursor = v.selection.start
        if (cursor < 2) return v

        if (text.getOrNull(cursor - 1) != '*' || text.getOrNull(cursor - 2) != '*') return v

        // Searching from cursor - 3 lets the opening "**" touch the closing one, but that case has
        // empty content and is rejected below.
        val startMarker = text.lastIndexOf("**", startIndex = cursor - 3)
        if (startMarker == -1) return v

        val contentStart = startMarker + 2
        val contentEnd = cursor - 2
        if (contentEnd <= contentStart) return v

        val content = text.substring(contentStart, contentEnd)
        if (content.contains('\n')) return v

        // Remove closing '**'
        var out = v
        // The closing marker goes first so startMarker stays valid for the second removal.
        out = replaceTextPreserveSpansLocal(out, start = cursor - 2, end = cursor, replacement = "")

        // Remove opening '**'
        out = replaceTextPreserveSpansLocal(out, start = startMarker, end = startMarker + 2, replacement = "")

        // After two deletions, the content now occupies [startMarker, contentEnd - 2).
        val newStart = startMarker
        // "a**bc**" with cursor 7 gives startMarker 1 and content [3,5). The result is "abc" with
        // bold on [1,3) and the cursor at 3.
        val newEnd = contentEnd - 2

        out = addStylePreserve(out, SpanStyle(fontWeight = FontWeight.Bold), newStart, newEnd)

        // Place cursor at the end of the styled content
        return out.copy(selection = TextRange(maxOf(cursor - 4, newEnd)))
    }

    private fun convertItalic(v: TextFieldValue): TextFieldValue {
        val text = v.text
        val cursor = v.selection.start
        if (cursor < 1) return v

        if (text.getOrNull(cursor - 1) != '*') return v
        // Avoid treating '**' as italic
        if (text.getOrNull(cursor - 2) == '*') return v

        val startMarker = text.lastIndexOf('*', startIndex = cursor - 2)
        if (startMarker == -1) return v

        // avoid '**xxx*'
        if (text.getOrNull(startMarker - 1) == '*') return v

        val contentStart = startMarker + 1
        val contentEnd = cursor - 1
        if (contentEnd <= contentStart) return v

        val content = text.substring(contentStart, contentEnd)
        if (content.contains('\n')) return v

        // Remove closing '*'
        var out = v
        out = replaceTextPreserveSpansLocal(out, start = cursor - 1, end = cursor, replacement = "")

        // Remove opening '*'
        out = replaceTextPreserveSpansLocal(out, start = startMarker, end = startMarker + 1, replacement = "")

        val newStart = startMarker
        // "x*ab*" with cursor 5 gives startMarker 1. The result is "xab" with italic on [1,3) and
        // the cursor at 3.
        val newEnd = contentEnd - 1

        out = addStylePreserve(out, SpanStyle(fontStyle = FontStyle.Italic), newStart, newEnd)
        return out.copy(selection = TextRange(maxOf(cursor - 2, newEnd)))
    }

    // ---------- active states ----------

    val isBoldActive: Boolean get() = isStyleActive(fontWeight = FontWeight.Bold)

    val isItalicActive: Boolean get() = isStyleActive(fontStyle = FontStyle.Italic)

    val isUnderlineActive: Boolean get() = isStyleActive(decoration = TextDecoration.Underline)

    private fun isStyleActive(
        fontWeight: FontWeight? = null,
        fontStyle: FontStyle? = null,
        decoration: TextDecoration? = null
    ): Boolean {
        val sel = value.selection

        // With a selection, a style counts as active only when one span covers the whole
        // selection; several adjacent spans do not count. With a collapsed cursor only the typing
        // styles are consulted, not spans at the cursor.
        return if (!sel.collapsed) {
            value.annotatedString.spanStyles.any { range ->
                range.start <= sel.start &&
                        range.end >= sel.end &&
                        (fontWeight == null || range.item.fontWeight == fontWeight) &&
                        (fontStyle == null || range.item.fontStyle == fontStyle) &&
                        (decoration == null || range.item.textDecoration == decoration)
            }
        } else {
            activeStyles.any { style ->
                (fontWeight == null || style.fontWeight == fontWeight) &&
                        (fontStyle == null || style.fontStyle == fontStyle) &&
                        (decoration == null || style.textDecoration == decoration)
            }
        }
    }

    // ---------- text replacement with span preserving (local helper) ----------

    private fun replaceTextPreserveSpansLocal(
        v: TextFieldValue,
        start: Int,
        end: Int,
        replacement: String
    ): TextFieldValue {
        val oldText = v.text
        val s = start.coerceIn(0, oldText.length)
        val e = end.coerceIn(0, oldText.length)
        if (s > e) return v

        val newText = oldText.substring(0, s) + replacement + oldText.substring(e)
        val delta = replacement.length - (e - s)

        val b = AnnotatedString.Builder(newText)

        v.annotatedString.spanStyles.forEach { range ->
            var nStart = range.start
            var nEnd = range.end

            if (nEnd <= s) {
                // keep
            } else if (nStart >= e) {
                // shift
                nStart += delta
                nEnd += delta
            } else if (nStart < s && nEnd > e) {
                // contains replaced block
                nEnd += delta
            } else if (nStart < s && nEnd in (s + 1)..e) {
                // ends inside
                nEnd = s
            } else if (nStart in s until e && nEnd > e) {
                // starts inside, ends after
                nStart = s + replacement.length
                nEnd += delta
            } else {
                return@forEach
            }

            nStart = nStart.coerceIn(0, newText.length)
            nEnd = nEnd.coerceIn(0, newText.length)
            if (nStart < nEnd) b.addStyle(range.item, nStart, nEnd)
        }

        // Selection is carried over unchanged, and callers set it afterwards.
        return v.copy(
            annotatedString = b.toAnnotatedString()
        )
    }

    private fun addStylePreserve(v: TextFieldValue, style: SpanStyle, start: Int, end: Int): TextFieldValue {
        val s = start.coerceIn(0, v.text.length)
        val e = end.coerceIn(0, v.text.length)
        if (s >= e) return v

        val b = AnnotatedString.Builder(v.text)
        // Existing spans are copied as is, so the new style may overlap an equal one.
        v.annotatedString.spanStyles.forEach { range ->
            b.addStyle(range.item, range.start, range.end)
        }
        b.addStyle(style, s, e)

        return v.copy(
            annotatedString = b.toAnnotatedString()
        )
    }
}

// ================= helpers =================

private fun TextRange.normalized(): TextRange =
    if (start <= end) this else TextRange(end, start)

/**
 * Only weight, style and decoration are compared; color, size and other attributes are ignored.
 */
private fun SpanStyle.hasSameStyle(other: SpanStyle): Boolean {
    return this.fontWeight == other.fontWeight &&
            this.fontStyle == other.fontStyle &&
            this.textDecoration == other.textDecoration
}

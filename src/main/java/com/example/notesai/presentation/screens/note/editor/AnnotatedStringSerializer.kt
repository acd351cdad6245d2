/*
 * Converts editor rich text to and from a JSON string made of the plain text plus a list of styled
 * ranges. toJson reduces each span style to three flags, so it keeps only whether a weight, style
 * or decoration is set and not which one. fromJson then rebuilds each flagged range as Bold,
 * Italic or Underline.
 */
package com.example.notesai.presentation.screens.note.editor

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import kotlinx.serialization.json.Json

object AnnotatedStringSerializer {
    fun toJson(value: AnnotatedString): String {
        // Any fontWeight counts as bold, even Normal; likewise any fontStyle becomes italic and
        // any textDecoration becomes underline.
        val spans = value.spanStyles.map { range ->
            SpanDto(
                start = range.start,
                end = range.end,
                bold = range.item.fontWeight != null,
                italic = range.item.fontStyle != null,
                underline = range.item.textDecoration != null
            )
        }
        return Json.encodeToString(RichTextDto.serializer(), RichTextDto(value.text, spans))
    }

    fun fromJson(json: String): AnnotatedString {
        // On any exception, such as malformed JSON, the whole input is shown as plain text.
        return try {
            val dto = Json.decodeFromString<RichTextDto>(RichTextDto.serializer(), json)
            AnnotatedString.Builder(dto.text).apply {
                dto.spans.forEach { span ->
                    addStyle(
                        SpanStyle(
                            fontWeight = if (span.bold) FontWeight.Bold else null,
                            fontStyle = if (span.italic) FontStyle.Italic else null,
                            textDecoration = if (span.underline) TextDecoration.Underline else null
                        ),
                        span.start,
                        span.end
                    )
                }
            }.toAnnotatedString()
        } catch (e: Exception) {
            // Fall back to treating the input as plain text
            AnnotatedString(json)
        }
    }
}

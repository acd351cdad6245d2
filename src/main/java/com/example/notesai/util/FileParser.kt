package com.example.notesai.util

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.text.PDFTextStripper

/**
 * Reads uploaded files into FileParseResult: PDF through PDFBox, plain text as UTF-8.
 */
object FileParser {
    /**
     * PDFBox loads its fonts and glyph lists through this loader, so it must run before any PDF
     * is parsed.
     */
    fun initPDFBox(context: Context) {
        PDFBoxResourceLoader.init(context)
    }

    /**
     * Blocking: call it off the main thread. An unsupported type, an empty file or a read failure
     * gives FileParseResult.Error with a message for the user.
     */
    fun parseFile(context: Context, uri: Uri): FileParseResult {
        val fileName = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
            ?: uri.lastPathSegment ?: "file"
        val mimeType = context.contentResolver.getType(uri)
        val isPdf = mimeType == "application/pdf" || fileName.endsWith(".pdf", ignoreCase = true)
        val isText = mimeType?.startsWith("text/") == true || fileName.endsWith(".txt", ignoreCase = true)
        if (!isPdf && !isText) {
            return FileParseResult.Error("Format file tidak didukung. Pilih file PDF atau teks (.txt).")
        }
        return try {
            val content = context.contentResolver.openInputStream(uri)?.use { input ->
                if (isPdf) PDDocument.load(input).use { PDFTextStripper().getText(it) }
                else input.bufferedReader().readText()
            }?.trim()
            if (content.isNullOrEmpty()) {
                FileParseResult.Error("File kosong atau tidak berisi teks yang bisa dibaca.")
            } else {
                FileParseResult.Success(content, fileName, if (isPdf) "PDF" else "TXT", content.split(Regex("\\s+")).size)
            }
        } catch (e: Exception) {
            FileParseResult.Error("Gagal membaca file: ${e.message}")
        }
    }
}

/*
 * Application subclass that runs FileParser's PDFBox setup once when the process starts.
 */
package com.example.notesai

import android.app.Application
import com.example.notesai.util.FileParser

class NotesAIApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        FileParser.initPDFBox(this)
    }
}

package com.example.notesai

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartTest {
    private val compose = appRule()

    @get:Rule
    val rules = storeThen(compose)

    @Test
    fun launchShowsEmptyMainScreenInDarkTheme() {
        assertTrue(PDFBoxResourceLoader.isReady())
        compose.waitForText("Buat kategori pertama Anda")
        compose.onNodeWithText("NotesAI").assertIsDisplayed()
    }
}

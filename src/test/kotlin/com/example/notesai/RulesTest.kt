/*
 * Checks the app's rules on the JVM: DataStoreManager persistence and chat history, category
 * ordering, inline markdown styling, file parsing, and the main screen's search and note order.
 * Classes run with AndroidJUnit4 use the shared context and DataStore from TestSupport. Each such
 * test either clears the store itself or seeds it through withStore before MainActivity starts,
 * while the other two classes call plain functions.
 */
package com.example.notesai

import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.datastore.preferences.core.edit
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.notesai.data.local.DataStoreManager
import com.example.notesai.data.local.dataStore
import com.example.notesai.data.model.Category
import com.example.notesai.data.model.ChatHistory
import com.example.notesai.data.model.Note
import com.example.notesai.presentation.screens.ai.components.appendInlineMarkdown
import com.example.notesai.util.FileParseResult
import com.example.notesai.util.FileParser
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DataStoreManagerTest {
    /**
     * Built once per test instance over the shared application context, so every read goes through
     * the same DataStore that the edits below change.
     */
    private val manager = DataStoreManager(context)

    @Test
    fun listsRoundTripAndUndecodableValueReadsEmpty() = runBlocking {
        // Clearing first matters because the DataStore outlives single tests; with no stored theme
        // the flow falls back to "dark".
        context.dataStore.edit { it.clear() }
        assertEquals("dark", manager.themeFlow.first())
        manager.saveTheme("light")
        assertEquals("light", manager.themeFlow.first())

        val category = Category(id = "c", name = "Kerja", gradientStart = 1, gradientEnd = 2, timestamp = 5, isDeleted = true, isPinned = true)
        val note = Note(id = "n", categoryId = "c", title = "T", description = "D", content = "C", timestamp = 7, isPinned = true, isArchived = false, isDeleted = true)
        manager.saveCategories(listOf(category))
        manager.saveNotes(listOf(note))
        // updatedAt is set to 0 on both sides, so the check covers every other field and ignores
        // whatever updatedAt the read returns.
        assertEquals(listOf(category.copy(updatedAt = 0)), manager.categoriesFlow.first().map { it.copy(updatedAt = 0) })
        assertEquals(listOf(note.copy(updatedAt = 0)), manager.notesFlow.first().map { it.copy(updatedAt = 0) })

        // Truncated JSON under the categories key must make the categories flow read as empty,
        // while notes stored under their own key still decode.
        context.dataStore.edit { it[DataStoreManager.CATEGORIES_KEY] = "[{\"id\":" }
        assertEquals(emptyList<Category>(), manager.categoriesFlow.first())
        assertEquals(listOf(note.id), manager.notesFlow.first().map { it.id })
    }

    @Test
    fun chatHistoryAddReplacesSameIdRenamesAndSoftDeletes() = runBlocking {
        context.dataStore.edit { it.clear() }
        fun chat(id: String, preview: String, time: Long) = ChatHistory(id = id, categoryId = null, categoryName = "Semua Kategori", messages = emptyList(), lastMessagePreview = preview, timestamp = time)
        manager.addChatHistory(chat("a", "satu", 1))
        manager.addChatHistory(chat("b", "dua", 2))
        manager.addChatHistory(chat("a", "tiga", 3))
        // Adding a second "a" replaces the first entry instead of duplicating it, and the list
        // comes back as a then b.
        assertEquals(listOf("a" to "tiga", "b" to "dua"), manager.chatHistoryFlow.first().map { it.id to it.lastMessagePreview })

        manager.updateChatHistoryTitle("b", "Judul")
        manager.deleteChatHistory("a")
        // After deleting "a" it no longer appears, and the rename shows as customTitle on "b".
        assertEquals(listOf("b" to "Judul"), manager.chatHistoryFlow.first().map { it.id to it.customTitle })
        // Adding "a" again with timestamp 4 brings it back, in front of "b".
        manager.addChatHistory(chat("a", "empat", 4))
        assertEquals(listOf("a", "b"), manager.chatHistoryFlow.first().map { it.id })
    }
}

class SortCategoriesTest {
    @Test
    fun dropsDeletedAndPutsPinnedThenNewestFirst() {
        fun category(id: String, time: Long, pinned: Boolean = false, deleted: Boolean = false) =
            Category(id = id, name = id, gradientStart = 0, gradientEnd = 0, timestamp = time, isPinned = pinned, isDeleted = deleted)
        // Trace: "gone" is dropped although its time 9 is the highest; pinned entries come first,
        // newest first (2 before 0), then the unpinned ones, 3 before 1.
        val sorted = sortCategories(
            listOf(category("old", 1), category("new", 3), category("pinnedOld", 0, pinned = true), category("gone", 9, deleted = true), category("pinnedNew", 2, pinned = true))
        )
        assertEquals(listOf("pinnedNew", "pinnedOld", "new", "old"), sorted.map { it.id })
    }
}

class InlineMarkdownTest {
    /**
     * Runs the inline markdown extension on a fresh builder and returns the styled result with the
     * markers removed.
     */
    private fun render(text: String) = AnnotatedString.Builder().apply { appendInlineMarkdown(text) }.toAnnotatedString()

    @Test
    fun earliestMarkerWinsAndOverlapsStayLiteral() {
        // After "c", " a ", "b", " ", "d" and " " the spans start at 0, 4, 6 and 8.
        val styled = render("*c* a **b** `d` ~~e~~")
        assertEquals("c a b d e", styled.text)
        assertEquals(listOf(0, 4, 6, 8), styled.spanStyles.map { it.start })
        assertEquals(FontStyle.Italic, styled.spanStyles[0].item.fontStyle)
        assertEquals(FontWeight.Bold, styled.spanStyles[1].item.fontWeight)

        // italic *x * starts first, so the bold pair that overlaps it is dropped and stays literal
        val overlapping = render("*x **y* z**")
        assertEquals("x y z**", overlapping.text)
        assertEquals(listOf(0 to 2, 2 to 3), overlapping.spanStyles.map { it.start to it.end })
        // Marker pairs with nothing between them stay as literal text.
        assertEquals("**** ``", render("**** ``").text)
    }
}

@RunWith(AndroidJUnit4::class)
class FileParserTest {
    @Test
    fun textFileCountsWordsAndEmptyOrUnknownFilesAreErrors() {
        // Writes the text to a file of that name under the cache dir and parses it through a file
        // Uri, so the name sets the extension the parser sees.
        fun parse(name: String, text: String) =
            FileParser.parseFile(context, Uri.fromFile(File(context.cacheDir, name).apply { writeText(text) }))
        // The text is trimmed at both ends, the name is kept, the type is TXT, and the count is 3
        // because the space and the newline both split words.
        assertEquals(FileParseResult.Success("satu dua\ntiga", "catatan.txt", "TXT", 3), parse("catatan.txt", "  satu dua\ntiga \n"))
        // A blank txt, an unsupported .csv and a .pdf holding plain text each give an Error with
        // its own message prefix.
        assertTrue((parse("kosong.txt", " \n ") as FileParseResult.Error).message.startsWith("File kosong"))
        assertTrue((parse("data.csv", "a,b") as FileParseResult.Error).message.startsWith("Format file tidak didukung"))
        assertTrue((parse("rusak.pdf", "bukan pdf") as FileParseResult.Error).message.startsWith("Gagal membaca file"))
    }
}

@RunWith(AndroidJUnit4::class)
class MainScreenRulesTest {
    /**
     * Not a rule by itself; it runs inside the chain below.
     */
    private val compose = appRule()
    private val work = Category(id = "c-work", name = "Kerja", gradientStart = 0xFF2196F3, gradientEnd = 0xFF03A9F4)

    /**
     * The chain seeds the store before the activity launches. It holds one category and four
     * notes: one archived, one pinned and older that matches only by description, one newer that
     * matches by content, and one deleted.
     */
    @get:Rule
    val rules = withStore(
        compose,
        listOf(work),
        listOf(
            Note(id = "n-1", categoryId = work.id, title = "Rahasia", content = "arsip", isArchived = true),
            Note(id = "n-2", categoryId = work.id, title = "Lama", description = "anggaran", timestamp = 1, isPinned = true),
            Note(id = "n-3", categoryId = work.id, title = "Baru", content = "anggaran", timestamp = 2),
            Note(id = "n-4", categoryId = work.id, title = "Dihapus", content = "anggaran", isDeleted = true)
        )
    )

    @Test
    fun searchSkipsArchivedMatchesDescriptionInGridButNotInNotes() {
        compose.waitForText("Kerja")
        compose.click("Cari")
        compose.onNode(hasSetTextAction()).performTextInput("arsip")
        // Only the archived note holds "arsip", so finding no category shows that archived notes
        // are not searched.
        compose.waitForText("Kategori tidak ditemukan")
        compose.onNode(hasSetTextAction()).performTextReplacement("anggaran")
        compose.waitForText("Kerja")
        compose.onNodeWithText("Kerja").performClick()
        compose.waitForText("Baru")
        // Inside the category the same query shows "Baru" but not "Lama", whose match is only in
        // its description.
        assertTrue(compose.onAllNodes(androidx.compose.ui.test.hasText("Lama")).fetchSemanticsNodes().isEmpty())
        compose.onNode(hasSetTextAction()).performTextReplacement("")
        compose.waitForText("Lama")
        val lama = compose.onNodeWithText("Lama").fetchSemanticsNode().boundsInRoot
        val baru = compose.onNodeWithText("Baru").fetchSemanticsNode().boundsInRoot
        // With the query cleared, pinned "Lama" sits left of "Baru" although its timestamp 1 is
        // older than 2.
        assertTrue(lama.left < baru.left)
        // Archived and deleted notes are not listed.
        assertTrue(compose.onAllNodes(androidx.compose.ui.test.hasText("Rahasia")).fetchSemanticsNodes().isEmpty())
        assertTrue(compose.onAllNodes(androidx.compose.ui.test.hasText("Dihapus")).fetchSemanticsNodes().isEmpty())
    }
}

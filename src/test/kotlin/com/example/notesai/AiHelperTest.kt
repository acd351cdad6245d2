/*
 * Drives the AI Helper screen end to end under Robolectric. Each test class that talks to the
 * model chains a StandInGemini rule outside the store rule from withStore, so the endpoint
 * property is already set when the app starts and is cleared after it ends. Questions go through
 * ask, which types into the single text field and presses Kirim. Replies are checked on screen and
 * then in the chat history, which chats reads back from DataStoreManager. The tests cover
 * category-scoped answers, a refused key, PDF upload and summary, the history drawer's grouping,
 * search, rename and delete, and copying a reply.
 */
package com.example.notesai

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.edit
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.notesai.data.local.DataStoreManager
import com.example.notesai.data.model.Category
import com.example.notesai.data.model.ChatHistory
import com.example.notesai.data.model.Note
import com.example.notesai.data.model.SerializableChatMessage
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import gemini.GeminiStandInServer
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * The shared fixtures are two categories whose names the tests look up on screen, and one note in
 * each, so a question can match in one category and miss in the other.
 */
private val work = Category(id = "c-work", name = "Kerja", gradientStart = 0xFF2196F3, gradientEnd = 0xFF03A9F4)
private val shop = Category(id = "c-shop", name = "Belanja", gradientStart = 0xFF4CAF50, gradientEnd = 0xFF8BC34A)
/**
 * AiQuestionTest relies on both notes. ChatHistoryTest takes only the first, and FileSummaryTest
 * seeds none.
 */
private val aiNotes = listOf(
    Note(id = "n-report", categoryId = work.id, title = "Laporan bulanan"),
    Note(id = "n-milk", categoryId = shop.id, title = "Susu segar")
)

/** The stand-in Gemini server on 127.0.0.1, with the client's endpoint setting pointed at it. */
class StandInGemini(private val requiredKey: String? = null) : ExternalResource() {
    private lateinit var server: GeminiStandInServer
    override fun before() {
        // Port 0 lets the server bind any free port, and its real address is read back from
        // server.endpoint. A non-null requiredKey is how AiErrorTest gets the app's key refused.
        server = GeminiStandInServer(0, requiredKey).start()
        // The client reads this system property for its endpoint, so it must be set before the app
        // sends its first request. This is why this rule sits outermost in each RuleChain.
        System.setProperty("gemini.endpoint", server.endpoint)
    }
    override fun after() {
        server.stop()
        // Clearing the property stops later test classes from pointing at a server that is already
        // stopped.
        System.clearProperty("gemini.endpoint")
    }
}

/**
 * Builds a saved chat with one question and one answer whose texts embed preview, dated daysAgo
 * whole days before now. For example, daysAgo 3 gives now minus 259,200,000 ms. A null category
 * stores a null id and the name Semua Kategori, which is the same name AiQuestionTest expects for
 * an unscoped chat.
 */
private fun history(id: String, preview: String, daysAgo: Int, category: Category? = null) = ChatHistory(
    id = id,
    categoryId = category?.id,
    categoryName = category?.name ?: "Semua Kategori",
    messages = listOf(
        SerializableChatMessage("$id-q", "tanya $preview", true, 1),
        SerializableChatMessage("$id-a", "jawab $preview", false, 2)
    ),
    lastMessagePreview = preview,
    timestamp = System.currentTimeMillis() - daysAgo * 86_400_000L
)

/**
 * Blocks the test thread to read the current history. It is called inside waitUntil so that saves
 * landing asynchronously are polled for rather than read once.
 */
private fun chats() = runBlocking { DataStoreManager(context).chatHistoryFlow.first() }

/**
 * Waiting for the seeded category Kerja ensures the main screen has loaded before the AI tab is
 * tapped.
 */
private fun AppRule.openAi() {
    waitForText("Kerja")
    onNodeWithText("AI").performClick()
    waitForText("AI Helper")
}

private fun AppRule.ask(question: String) {
    // onNode expects exactly one node with a text-input action, so this helper fails if the screen
    // shows more than one field.
    onNode(hasSetTextAction()).performTextInput(question)
    click("Kirim")
}

@RunWith(AndroidJUnit4::class)
class AiQuestionTest {
    private val compose = appRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StandInGemini()).around(withStore(compose, listOf(work, shop), aiNotes))

    @Test
    fun questionAboutTheNotesGetsReplyAndIsSaved() {
        compose.openAi()
        compose.ask("Mana laporan saya?")
        // substring = true is needed because the reply holds more text than the matched title.
        compose.waitForText("Catatan yang cocok: Laporan bulanan", substring = true)
        compose.onNodeWithText("Mana laporan saya?").assertExists()
        // The question and its answer must end up in one saved chat. With no category chosen, that
        // chat is filed under Semua Kategori.
        compose.waitUntil { chats().singleOrNull()?.messages?.size == 2 }
        assertEquals("Semua Kategori", chats().single().categoryName)

        compose.click("Riwayat Chat")
        // The label Semua Kategori also appears elsewhere on screen, so filtering by click action
        // picks the history entry to reopen.
        compose.onAllNodesWithText("Semua Kategori").filter(hasClickAction()).onFirst().performClick()
        // The scope label carries the note count, and Belanja holds one note.
        compose.onNodeWithText("Belanja (1)").performClick()
        compose.click("Tutup")
        compose.ask("Mana laporan saya?")
        // Scoped to Belanja, only the Susu segar note is searched, so there is no match out of 1.
        compose.waitForText("Tidak ada catatan yang cocok dari 1 catatan.", substring = true)
        // The second exchange is appended to the reopened chat, which makes 4 messages. Its
        // category name changes to Belanja instead of a second chat being created.
        compose.waitUntil { chats().single().messages.size == 4 && chats().single().categoryName == "Belanja" }
    }
}

@RunWith(AndroidJUnit4::class)
class AiErrorTest {
    private val compose = appRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StandInGemini(requiredKey = "kunci-lain")).around(withStore(compose, listOf(work), aiNotes))

    @Test
    fun refusedKeyShowsItsErrorText() {
        compose.openAi()
        compose.ask("Halo")
        // The error text appears in the chat itself, and the next line checks that a failed
        // exchange is not saved to history.
        compose.waitForText("⚠️ API key tidak valid. Silakan hubungi developer.")
        assertTrue(chats().isEmpty())
    }
}

@RunWith(AndroidJUnit4::class)
class FileSummaryTest {
    private val compose = appRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StandInGemini()).around(withStore(compose, listOf(work)))

    /**
     * Tapping Unggah file must start an ACTION_OPEN_DOCUMENT request. The Robolectric shadow
     * captures that request, and the test answers it with RESULT_OK and a file Uri, just as a
     * picker would.
     */
    private fun upload(file: File) {
        compose.click("Unggah file")
        val activity = shadowOf(compose.activity)
        val request = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun uploadedPdfIsSummarisedAndSaved() {
        // Builds a one-page PDF holding a single line of 3 + 3 + 2 = 8 words, which is the count
        // the file card is expected to show.
        val pdf = File(context.cacheDir, "laporan.pdf")
        PDDocument().use { document ->
            val page = PDPage()
            document.addPage(page)
            PDPageContentStream(document, page).use { stream ->
                stream.beginText()
                stream.setFont(PDType1Font.HELVETICA, 12f)
                stream.newLineAtOffset(50f, 700f)
                stream.showText("Penjualan naik tajam. Biaya tetap rendah. Target tercapai.")
                stream.endText()
            }
            document.save(pdf)
        }
        compose.openAi()
        upload(pdf)
        compose.waitForText("PDF • 8 kata")
        // Ringkas requests the summary. The reply is expected to contain the PDF's first sentence,
        // and the user message is expected to name the file.
        compose.onNodeWithText("Ringkas").performClick()
        compose.waitForText("Penjualan naik tajam.", substring = true)
        compose.onNodeWithText("Upload file: laporan.pdf", substring = true).assertExists()
        compose.waitUntil { chats().singleOrNull()?.messages?.size == 2 }

        // A file of three arbitrary bytes with a .png name is refused with the message asking for
        // PDF or .txt.
        upload(File(context.cacheDir, "foto.png").apply { writeBytes(byteArrayOf(1, 2, 3)) })
        compose.waitForText("Format file tidak didukung. Pilih file PDF atau teks (.txt).")
    }
}

@RunWith(AndroidJUnit4::class)
class ChatHistoryTest {
    private val compose = appRule()

    /**
     * Writes four chats straight to the store, dated today (in Kerja), yesterday, three days ago
     * and thirty days ago, so each of the four drawer groups gets one entry.
     */
    private val store = object : ExternalResource() {
        override fun before() = runBlocking {
            DataStoreManager(context).saveChatHistory(
                listOf(
                    history("h-today", "resep kue", 0, work),
                    history("h-yesterday", "daftar belanja", 1),
                    history("h-week", "jadwal rapat", 3),
                    history("h-old", "resep sup", 30)
                )
            )
        }
    }

    @get:Rule
    val rules: RuleChain = withStore(compose, listOf(work), aiNotes.take(1)).around(store)

    @Test
    fun drawerGroupsSearchesLoadsRenamesAndDeletes() {
        compose.openAi()
        compose.click("Riwayat Chat")
        compose.waitForText("Hari Ini")
        compose.onNodeWithText("Kemarin").assertExists()
        // The drawer list only composes visible rows, so later groups exist in the tree only after
        // scrolling. Indices count headers and items together: Hari Ini is 0 and its item is 1,
        // Kemarin is 2 and its item is 3, then Minggu Ini is 4.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(4)
        compose.onNodeWithText("Minggu Ini").assertExists()
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(6)
        compose.onNodeWithText("Lebih Lama").assertExists()
        // Searching for resep keeps only resep kue (today) and resep sup (thirty days ago).
        compose.onNode(hasSetTextAction() and hasText("Cari riwayat...")).performTextInput("resep")
        compose.waitForNoText("jadwal rapat")
        // With two groups left, index 3 reaches the resep sup item, which sits after Hari Ini, its
        // item, and Lebih Lama.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(3)
        compose.onNodeWithText("resep sup").assertExists()
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)

        // Loading a chat shows its saved answer and restores its Kerja scope.
        compose.onNodeWithText("resep kue").performClick()
        compose.waitForText("jawab resep kue")
        compose.onAllNodesWithText("Kerja").fetchSemanticsNodes().let { assertTrue(it.isNotEmpty()) }

        compose.click("Riwayat Chat")
        // Chat Baru clears the open conversation, so the loaded answer must disappear.
        compose.onNodeWithText("Chat Baru").performClick()
        compose.waitForNoText("jawab resep kue")

        compose.click("Riwayat Chat")
        // Menu index 0 belongs to the first entry, the chat from today.
        compose.onAllNodesWithContentDescription("Menu")[0].performClick()
        compose.onNodeWithText("Edit Judul").performClick()
        // Typing 40 characters and then replacing them checks that only the replacement text is
        // kept.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("x".repeat(40))
        compose.onAllNodes(hasSetTextAction()).onLast().performTextReplacement("**Kue** favorit")
        compose.onNodeWithText("Simpan").performClick()
        // The list shows the title without its markdown markers, while the store keeps the
        // markers.
        compose.waitForText("Kue favorit")
        compose.waitUntil { chats().first().customTitle == "**Kue** favorit" }
        // search reads the preview and the category name, not the custom title
        compose.onNode(hasSetTextAction() and hasText("Cari riwayat...")).performTextInput("favorit")
        compose.waitForText("Tidak ditemukan")
        // The category name Kerja finds the renamed chat and drops jadwal rapat, which has no
        // category.
        compose.onNode(hasSetTextAction() and hasText("favorit")).performTextReplacement("Kerja")
        compose.waitForText("Kue favorit")
        compose.waitForNoText("jadwal rapat")

        compose.onAllNodesWithContentDescription("Menu")[0].performClick()
        compose.onNodeWithText("Hapus Chat").performClick()
        compose.onNodeWithText("Hapus").performClick()
        compose.waitForNoText("Kue favorit")
        // Deleting removes only h-today, and the remaining chats keep their stored order.
        compose.waitUntil { chats().map { it.id } == listOf("h-yesterday", "h-week", "h-old") }
    }
}

@RunWith(AndroidJUnit4::class)
class CopyReplyTest {
    private val compose = appRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StandInGemini()).around(withStore(compose, listOf(work), aiNotes))

    @Test
    fun copyPutsPlainReplyOnClipboardAndNoticeHides() {
        compose.openAi()
        compose.ask("Ringkas ini")
        // The expected reply begins with the question echoed after "Pertanyaan:".
        compose.waitForText("Pertanyaan: Ringkas ini", substring = true)
        compose.click("Salin")
        compose.waitForText("Disalin ke clipboard")
        // Reads the clipboard that Robolectric provides. The copied text starts with the reply's
        // plain text.
        val clip = context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(clip.startsWith("Pertanyaan: Ringkas ini"))
        // Advances the test's virtual clock by 2.1 seconds so the notice's timer expires without a
        // real wait.
        compose.mainClock.advanceTimeBy(2_100)
        compose.waitForNoText("Disalin ke clipboard")
    }
}

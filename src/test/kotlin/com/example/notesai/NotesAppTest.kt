/*
 * Drives the main notes app through Compose UI tests under Robolectric, covering categories,
 * notes, search, starred, archive, trash, navigation, theme and persistence. Each class gets its
 * own appRule and a withStore rule seeded with some of the fixtures below. The tests act only
 * through the UI and check results both on screen and in stored(), whose first item holds
 * categories and whose second holds notes. Order on screen is checked by comparing node bounds.
 */
package com.example.notesai

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.notesai.data.local.DataStoreManager
import com.example.notesai.data.model.Category
import com.example.notesai.data.model.Note
import com.example.notesai.util.AppColors
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The fixed timestamps give a known order: shop is newer than work, and report is newer than milk.
 */
private val work = Category(id = "c-work", name = "Kerja", gradientStart = 0xFF2196F3, gradientEnd = 0xFF03A9F4, timestamp = 1_000)
private val shop = Category(id = "c-shop", name = "Belanja", gradientStart = 0xFF4CAF50, gradientEnd = 0xFF8BC34A, timestamp = 2_000)
private val milk = Note(id = "n-milk", categoryId = shop.id, title = "Susu", content = "dua liter", timestamp = 3_000)
private val report = Note(id = "n-report", categoryId = work.id, title = "Laporan", description = "bulanan", timestamp = 4_000)

@RunWith(AndroidJUnit4::class)
class StartTest {
    private val compose = appRule()

    @get:Rule
    val rules = withStore(compose)

    @Test
    fun launchShowsEmptyMainScreenInDarkTheme() {
        compose.waitForText("Buat kategori pertama Anda")
        compose.onNodeWithText("NotesAI").assertIsDisplayed()
        // Launch is expected to have initialised the PDFBox resources and to start in the dark
        // theme when no theme is stored.
        assertTrue(PDFBoxResourceLoader.isReady())
        assertTrue(AppColors.isDark())
    }
}

@RunWith(AndroidJUnit4::class)
class CategoriesTest {
    private val compose = appRule()

    @get:Rule
    val rules = withStore(compose)

    @Test
    fun createEditPinAndDeleteCategories() {
        compose.waitForText("Buat kategori pertama Anda")
        compose.click("Tambah Kategori")
        // Simpan stays disabled for an empty name and for a name of only spaces.
        compose.onNodeWithText("Simpan").assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextInput("   ")
        compose.onNodeWithText("Simpan").assertIsNotEnabled()
        compose.onNodeWithText("Batal").performClick()

        compose.addCategory("Kerja")
        compose.addCategory("Pribadi")
        // newest first, until the older one is pinned
        assertTrue(left("Pribadi") < left("Kerja"))
        compose.cardButton("Kerja", "Menu kategori").performClick()
        compose.onNodeWithText("Sematkan").performClick()
        // waitUntil is used because the reorder follows a store update rather than the click
        // itself.
        compose.waitUntil { left("Kerja") < left("Pribadi") }

        compose.cardButton("Kerja", "Menu kategori").performClick()
        compose.onNodeWithText("Edit").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Kantor")
        compose.onNodeWithText("Simpan").performClick()
        compose.waitForText("Kantor")

        compose.cardButton("Kantor", "Menu kategori").performClick()
        compose.onNodeWithText("Hapus").performClick()
        compose.waitForNoText("Kantor")
        // Deletion is soft: the category stays in the store with isDeleted set, and it keeps its
        // pin.
        compose.waitUntil { stored().first.any { it.name == "Kantor" && it.isDeleted && it.isPinned } }
    }

    /**
     * Returns the x position of a node's bounds, used to compare which card comes first in a row.
     */
    private fun left(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.left
}

@RunWith(AndroidJUnit4::class)
class CategorySearchTest {
    private val compose = appRule()

    @get:Rule
    val rules = withStore(compose, listOf(work, shop), listOf(milk))

    @Test
    fun searchKeepsCategoriesWhoseNameOrNotesMatch() {
        compose.waitForText("Kerja")
        compose.click("Cari")
        // Searching LITER in capitals matches milk's content "dua liter", so the search ignores
        // case and also reads note content. Belanja stays, and Kerja, with no match, is hidden.
        compose.onNode(hasSetTextAction()).performTextInput("LITER")
        compose.waitForNoText("Kerja")
        compose.onNodeWithText("Belanja").assertIsDisplayed()
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("zzz")
        compose.waitForText("Kategori tidak ditemukan")
    }
}

@RunWith(AndroidJUnit4::class)
class NotesTest {
    private val compose = appRule()

    @get:Rule
    val rules = withStore(compose, listOf(work))

    @Test
    fun createEditPinSearchAndDeleteNotes() {
        compose.waitForText("Kerja")
        compose.onNodeWithText("Kerja").performClick()
        compose.waitForText("Belum ada catatan")
        compose.click("Tambah Catatan")
        // Simpan stays disabled until a title is typed. Field 0 is the title and field 1 is the
        // content.
        compose.onNodeWithText("Simpan").assertIsNotEnabled()
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("Rapat")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("jam sembilan")
        compose.onNodeWithText("Simpan").performClick()
        compose.waitForText("jam sembilan")

        compose.click("Tambah Catatan")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("Anggaran")
        compose.onNodeWithText("Simpan").performClick()
        compose.waitForText("Anggaran")
        // The newer Anggaran comes first, at the same height or higher and to the left of Rapat.
        assertTrue(top("Anggaran") <= top("Rapat") && left("Anggaran") < left("Rapat"))
        compose.cardButton("Rapat", "Sematkan").performClick()
        // Pinning Rapat moves it ahead of the newer note.
        compose.waitUntil { left("Rapat") < left("Anggaran") }

        compose.cardButton("Anggaran", "Edit catatan").performClick()
        compose.waitForText("Edit Catatan")
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Anggaran 2025")
        compose.onNodeWithText("Simpan").performClick()
        compose.waitForText("Anggaran 2025")

        compose.click("Cari")
        // The lowercase query rapat matches the title Rapat and hides Anggaran 2025.
        compose.onNode(hasSetTextAction()).performTextInput("rapat")
        compose.waitForNoText("Anggaran 2025")
        compose.click("Tutup pencarian")

        compose.cardButton("Anggaran 2025", "Edit catatan").performClick()
        // Several nodes share this description, and the last one is taken.
        compose.onAllNodesWithContentDescription("Hapus catatan").onLast().performClick()
        compose.waitForText("Hapus Catatan?")
        compose.onNodeWithText("Hapus").performClick()
        compose.waitForNoText("Anggaran 2025")
        compose.onNodeWithText("Rapat").assertIsDisplayed()
    }

    private fun left(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.left
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top
}

@RunWith(AndroidJUnit4::class)
class StarredTest {
    private val compose = appRule()

    @get:Rule
    val rules = withStore(compose, listOf(work), listOf(report.copy(isPinned = true), report.copy(id = "n-gone", title = "Lama", isPinned = true, isDeleted = true)))

    @Test
    fun starredListsPinnedNotesOpensAndUnstars() {
        compose.waitForText("Kerja")
        compose.openDrawerEntry("Berbintang")
        compose.waitForText("Laporan")
        compose.onAllNodesWithText("Berbintang").fetchSemanticsNodes().isNotEmpty()
        assertTrue(compose.onAllNodesWithText("Lama").fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("Laporan").performClick()
        // Opening the note shows its last-modified line.
        compose.waitForText("Terakhir diubah", substring = true)
        compose.click("Kembali")
        // The list is rebuilt after returning, so the test waits for the unstar button before
        // tapping it.
        compose.waitUntil { compose.onAllNodesWithContentDescription("Hapus bintang").fetchSemanticsNodes().isNotEmpty() }
        compose.click("Hapus bintang")
        // Unstarring the only pinned note leaves the empty-starred text.
        compose.waitForText("Belum ada catatan berbintang")
    }
}

@RunWith(AndroidJUnit4::class)
class ArchiveTest {
    private val compose = appRule()

    @get:Rule
    val rules = withStore(compose, listOf(work), listOf(report))

    @Test
    fun archiveFromEditorRestoreAndDelete() {
        compose.waitForText("Kerja")
        compose.onNodeWithText("Kerja").performClick()
        compose.onNodeWithText("Laporan").performClick()
        // Archiving from the editor removes the note from the category list.
        compose.click("Arsipkan")
        compose.waitForText("Belum ada catatan")

        compose.click("Kembali")
        compose.openDrawerEntry("Arsip")
        compose.waitForText("Laporan")
        // Restoring brings the note back into Kerja and empties the archive.
        compose.click("Pulihkan")
        compose.waitForText("Arsip kosong")
        compose.openDrawerEntry("Beranda")
        compose.onNodeWithText("Kerja").performClick()
        compose.waitForText("Laporan")

        // The note is pinned before it is archived again, then deleted from the archive.
        compose.click("Sematkan")
        compose.onNodeWithText("Laporan").performClick()
        compose.click("Arsipkan")
        compose.click("Kembali")
        compose.openDrawerEntry("Arsip")
        compose.click("Hapus")
        compose.waitForText("Arsip kosong")
        // The deleted note stays in the store with both isDeleted and isArchived set.
        compose.waitUntil { stored().second.single().let { it.isDeleted && it.isArchived } }
    }
}

@RunWith(AndroidJUnit4::class)
class TrashTest {
    private val compose = appRule()

    @get:Rule
    val rules = withStore(compose, listOf(work, shop), listOf(report, milk))

    @Test
    fun trashRestoresAndDeletesNotesAndCategories() {
        compose.waitForText("Kerja")
        compose.cardButton("Kerja", "Menu kategori").performClick()
        // Deletes the Kerja category from its menu, then deletes Susu from inside Belanja.
        compose.onNodeWithText("Hapus").performClick()
        compose.onNodeWithText("Belanja").performClick()
        compose.click("Hapus catatan")
        compose.waitForText("Belum ada catatan")

        compose.click("Kembali")
        compose.openDrawerEntry("Sampah")
        compose.waitForText("Kerja")
        // Trash shows Kerja's note Laporan along with the directly deleted Susu.
        compose.onNodeWithText("Laporan").assertIsDisplayed()
        compose.onNodeWithText("Susu").assertIsDisplayed()
        // The first restore button restores Kerja, and Laporan leaves the trash with it.
        compose.onAllNodesWithContentDescription("Pulihkan")[0].performClick()
        compose.waitForNoText("Laporan")
        // Hapus permanen clears what is left, which is Susu.
        compose.click("Hapus permanen")
        compose.waitForText("Sampah kosong")

        compose.openDrawerEntry("Beranda")
        compose.onNodeWithText("Kerja").performClick()
        compose.waitForText("Laporan")
        // Only report remains in the store, so a permanent delete removes the record instead of
        // flagging it.
        compose.waitUntil { stored().second.map { it.id } == listOf(report.id) }
    }
}

@RunWith(AndroidJUnit4::class)
class NavigationTest {
    private val compose = appRule()

    @get:Rule
    val rules = withStore(compose, listOf(work))

    @Test
    fun drawerTopBarAndBottomBarNavigate() {
        compose.waitForText("Kerja")
        // Each pair is a drawer entry and the text its screen shows when empty.
        for ((entry, title) in listOf("Berbintang" to "Berbintang", "Arsip" to "Arsip kosong", "Sampah" to "Sampah kosong")) {
            compose.openDrawerEntry(entry)
            compose.waitForText(title)
            compose.onAllNodesWithText(entry).fetchSemanticsNodes().let { assertTrue(it.isNotEmpty()) }
        }
        compose.openDrawerEntry("Beranda")
        compose.onNodeWithText("Kerja").performClick()
        compose.waitForText("Belum ada catatan")
        // The opened category's name is shown while its notes screen is open.
        compose.onNodeWithText("Kerja").assertIsDisplayed()
        compose.click("Kembali")
        compose.waitForText("NotesAI")

        // AI and Catatan switch between the AI Helper and the notes screens.
        compose.onNodeWithText("AI").performClick()
        compose.waitForText("AI Helper")
        compose.onNodeWithText("Catatan").performClick()
        compose.waitForText("Kerja")
    }
}

@RunWith(AndroidJUnit4::class)
class ThemeTest {
    private val compose = appRule()

    @get:Rule
    val rules = withStore(compose)

    @Test
    fun switchStoresLightThemeAndKeepsItAfterRestart() {
        compose.waitForText("Buat kategori pertama Anda")
        compose.click("Menu")
        // The single toggle in the drawer starts on for the dark theme, and switching it off
        // stores "light".
        compose.onNode(isToggleable()).assertIsOn().performClick()
        compose.waitUntil { !AppColors.isDark() }
        assertEquals("light", runBlocking { DataStoreManager(context).themeFlow.first() })

        // After recreation the theme is read back from the store, so the toggle must be off.
        compose.activityRule.scenario.recreate()
        compose.waitForText("Buat kategori pertama Anda")
        compose.click("Menu")
        compose.onNode(isToggleable()).assertIsOff()
        assertFalse(AppColors.isDark())
    }
}

@RunWith(AndroidJUnit4::class)
class PersistenceTest {
    private val compose = appRule()

    @get:Rule
    val rules = withStore(compose)

    @Test
    fun categoriesAndNotesComeBackAfterRecreate() {
        compose.waitForText("Buat kategori pertama Anda")
        compose.addCategory("Kerja")
        compose.onNodeWithText("Kerja").performClick()
        compose.click("Tambah Catatan")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("Rapat")
        compose.onNodeWithText("Simpan").performClick()
        compose.waitForText("Rapat")
        // The test waits until the note is stored before recreating, so the check does not depend
        // on a write still in flight.
        compose.waitUntil { stored().second.any { it.title == "Rapat" } }

        // Recreating the activity rebuilds the screen, and the category and note must come back
        // from the store.
        compose.activityRule.scenario.recreate()
        compose.waitForText("Kerja")
        compose.onNodeWithText("Kerja").performClick()
        compose.waitForText("Rapat")
    }
}

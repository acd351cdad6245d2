/*
 * Shared helpers for the Compose UI tests: a rule that seeds the DataStore, chained outside the
 * MainActivity compose rule, a read-back of stored data, and finders and actions keyed on visible
 * text and content descriptions. withStore must wrap the compose rule so the store is reset and
 * seeded before the activity reads it. The action helpers then assume that activity is on screen.
 */
package com.example.notesai

import android.content.Context
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.example.notesai.data.local.DataStoreManager
import com.example.notesai.data.local.dataStore
import com.example.notesai.data.model.Category
import com.example.notesai.data.model.Note
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain

/**
 * The star projections let the helpers accept a compose rule for any activity.
 */
typealias AppRule = AndroidComposeTestRule<*, *>

/**
 * Looked up again on each access; all tests and helpers share this one application context and its
 * DataStore.
 */
val context: Context get() = ApplicationProvider.getApplicationContext()

/**
 * Robolectric keeps one DataStore per JVM: empty it, then store the given data, before
 * MainActivity starts.
 */
class Store(private val categories: List<Category>, private val notes: List<Note>) : ExternalResource() {
    // runBlocking makes before() wait until the clear and both saves are written, so the activity
    // never sees a half-seeded store.
    override fun before() = runBlocking {
        context.dataStore.edit { it.clear() }
        DataStoreManager(context).saveCategories(categories)
        DataStoreManager(context).saveNotes(notes)
    }
}

fun appRule() = createAndroidComposeRule<MainActivity>()

/**
 * The outer rule's before() runs first, so Store seeds data before the compose rule launches
 * MainActivity; the lists default to empty, which still clears old data.
 */
fun withStore(rule: AppRule, categories: List<Category> = emptyList(), notes: List<Note> = emptyList()): RuleChain =
    RuleChain.outerRule(Store(categories, notes)).around(rule)

/**
 * Reads both flows once, for asserting what the app persisted after UI actions.
 */
fun stored(): Pair<List<Category>, List<Note>> = runBlocking {
    DataStoreManager(context).categoriesFlow.first() to DataStoreManager(context).notesFlow.first()
}

/** Waits for the text; on a time-out the screen's semantics tree is printed before failing. */
fun AppRule.waitForText(text: String, substring: Boolean = false) = try {
    // Polls the semantics tree for up to 5 000 ms; with substring true, any node containing the
    // text counts.
    waitUntil(5_000) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
} catch (e: ComposeTimeoutException) {
    // A depth of 100 keeps deep screens from being cut off in the dump.
    println("No \"$text\" in:\n" + onAllNodes(isRoot()).printToString(maxDepth = 100))
    throw e
}

/**
 * Unlike waitForText, it prints nothing before the timeout exception.
 */
fun AppRule.waitForNoText(text: String) =
    waitUntil(5_000) { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

/**
 * Fails if no node, or more than one node, carries that content description.
 */
fun AppRule.click(description: String) = onNodeWithContentDescription(description).performClick()

/** The button with the given description inside the card that shows the given text. */
fun AppRule.cardButton(cardText: String, description: String): SemanticsNodeInteraction =
    onNode(hasContentDescription(description) and hasAnyAncestor(hasText(cardText)))

fun AppRule.addCategory(name: String) {
    click("Tambah Kategori")
    // The dialog's field is found as the only node that accepts text input, so a second text field
    // on screen would make this lookup fail.
    onNode(hasSetTextAction()).performTextInput(name)
    onNodeWithText("Simpan").performClick()
    waitForText(name)
}

fun AppRule.openDrawerEntry(label: String) {
    click("Menu")
    onNodeWithText(label).performClick()
    // Lets the drawer close and the chosen screen compose before the caller's next lookup.
    waitForIdle()
}

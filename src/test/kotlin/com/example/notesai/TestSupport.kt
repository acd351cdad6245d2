package com.example.notesai

import android.content.Context
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.example.notesai.data.local.dataStore
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain

/**
 * Robolectric keeps one DataStore per JVM: empty it before MainActivity starts.
 */
class EmptyStore : ExternalResource() {
    override fun before() {
        runBlocking { ApplicationProvider.getApplicationContext<Context>().dataStore.edit { it.clear() } }
    }
}

fun appRule() = createAndroidComposeRule<MainActivity>()

fun storeThen(rule: AndroidComposeTestRule<*, *>): RuleChain = RuleChain.outerRule(EmptyStore()).around(rule)

fun AndroidComposeTestRule<*, *>.waitForText(text: String, substring: Boolean = false) =
    waitUntil(5_000) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

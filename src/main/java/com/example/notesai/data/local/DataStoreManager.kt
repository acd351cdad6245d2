/*
 * Keeps categories, notes, chat history and a theme string in one Preferences DataStore, with each
 * list stored as a single JSON array string under its own key. Each list is exposed as a Flow that
 * decodes its key again whenever the store changes. An IOException while reading becomes empty
 * preferences, and any decoding failure becomes an empty list. Save methods replace the whole
 * string inside one edit transaction. The chat-history methods read, change and rewrite the stored
 * array within the same edit. Every write prints and swallows its exceptions, so callers never see
 * a failure.
 */
package com.example.notesai.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.example.notesai.data.model.Category
import com.example.notesai.data.model.ChatHistory
import com.example.notesai.data.model.Note
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The one Preferences DataStore of the process; every DataStoreManager reads and writes it.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "notes_ai")

class DataStoreManager(private val context: Context) {

    // ignoreUnknownKeys lets stored JSON that has extra fields still decode into these classes;
    // encodeDefaults writes fields even when they hold default values, so the stored JSON always
    // carries every field.
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    companion object {
        /**
         * Each of the three list keys holds a whole JSON array; THEME_KEY holds a plain string.
         */
        val CATEGORIES_KEY = stringPreferencesKey("categories")
        val NOTES_KEY = stringPreferencesKey("notes")
        val CHAT_HISTORY_KEY = stringPreferencesKey("chat_history")
        val THEME_KEY = stringPreferencesKey("theme")
    }

    // Reading an absent key falls back to "[]", so a fresh install emits an empty list rather than
    // failing.
    val categoriesFlow: Flow<List<Category>> = context.dataStore.data
        .catch { exception ->
            if (exception is IOException) {
                // Emitting empty preferences keeps the flow alive after a read IOException; the
                // map below then sees no key and yields an empty list.
                emit(emptyPreferences())
            } else {
                // Non-IO exceptions are rethrown and reach the collector of this flow.
                throw exception
            }
        }
        .map { preferences ->
            val categoriesJson = preferences[CATEGORIES_KEY] ?: "[]"
            // Malformed JSON is printed and replaced with an empty list, for example a truncated
            // "[{" gives emptyList(), so one bad write hides all categories until they are saved
            // again.
            try {
                json.decodeFromString<List<SerializableCategory>>(categoriesJson)
                    .map { 
                        // The first five values are passed by position, so this depends on the
                        // parameter order of both Category and SerializableCategory lining up.
                        Category(
                            it.id, 
                            it.name, 
                            it.gradientStart, 
                            it.gradientEnd, 
                            it.timestamp,
                            isDeleted = it.isDeleted,
                            isPinned = it.isPinned
                        ) 
                    }
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList()
            }
        }

    val notesFlow: Flow<List<Note>> = context.dataStore.data
        .catch { exception ->
            if (exception is IOException) {
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }
        .map { preferences ->
            val notesJson = preferences[NOTES_KEY] ?: "[]"
            try {
                // Same fallback rules as categoriesFlow: a missing key or undecodable JSON gives
                // an empty note list.
                json.decodeFromString<List<SerializableNote>>(notesJson)
                    .map {
                        Note(
                            id = it.id,
                            categoryId = it.categoryId,
                            title = it.title,
                            description = it.description,
                            content = it.content,
                            timestamp = it.timestamp,
                            isPinned = it.isPinned,
                            isArchived = it.isArchived,
                            isDeleted = it.isDeleted
                        )
                    }
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList()
            }
        }

    // Entries flagged as deleted stay in storage but are filtered out here. The rest are sorted by
    // descending timestamp, so the stored order does not matter to collectors.
    val chatHistoryFlow: Flow<List<ChatHistory>> = context.dataStore.data
        .catch { exception ->
            if (exception is IOException) {
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }
        .map { preferences ->
            val chatHistoryJson = preferences[CHAT_HISTORY_KEY] ?: "[]"
            try {
                json.decodeFromString<List<ChatHistory>>(chatHistoryJson)
                    .filter { !it.isDeleted } // Apenas histórico não deletado
                    .sortedByDescending { it.timestamp } // Mais recente primeiro
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList()
            }
        }

    val themeFlow: Flow<String> = context.dataStore.data
        .catch { exception ->
            if (exception is IOException) {
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }
        .map { preferences ->
            preferences[THEME_KEY] ?: "dark"
        }

    // Replaces the entire stored array, so any category missing from the list is removed; an empty
    // list writes "[]".
    suspend fun saveCategories(categories: List<Category>) {
        try {
            context.dataStore.edit { preferences ->
                val serializables = categories.map { 
                    SerializableCategory(
                        it.id, 
                        it.name, 
                        it.gradientStart, 
                        it.gradientEnd, 
                        it.timestamp,
                        isDeleted = it.isDeleted,
                        isPinned = it.isPinned
                    ) 
                }
                val jsonString = json.encodeToString(serializables)
                preferences[CATEGORIES_KEY] = jsonString
            }
        } catch (e: Exception) {
            // A failed edit leaves the previous value in place, and the caller is not told.
            e.printStackTrace()
        }
    }

    // Like saveCategories, this overwrites all notes with exactly the given list.
    suspend fun saveNotes(notes: List<Note>) {
        try {
            context.dataStore.edit { preferences ->
                val serializables = notes.map {
                    SerializableNote(
                        id = it.id,
                        categoryId = it.categoryId,
                        title = it.title,
                        description = it.description,
                        content = it.content,
                        timestamp = it.timestamp,
                        isArchived = it.isArchived,
                        isDeleted = it.isDeleted,
                        isPinned = it.isPinned
                    )
                }
                val jsonString = json.encodeToString(serializables)
                preferences[NOTES_KEY] = jsonString
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Writes the list exactly as given. If the list came from chatHistoryFlow, which leaves out
    // deleted entries, those entries are dropped from storage for good.
    suspend fun saveChatHistory(chatHistoryList: List<ChatHistory>) {
        try {
            context.dataStore.edit { preferences ->
                val jsonString = json.encodeToString(chatHistoryList)
                preferences[CHAT_HISTORY_KEY] = jsonString
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Works as an upsert by id. A matching entry is replaced where it stands, and a new id is
    // inserted at index 0. For example, stored [a, b] plus b' gives [a, b'], and then adding c
    // gives [c, a, b']. A replaced entry takes the isDeleted value of the given object.
    suspend fun addChatHistory(chatHistory: ChatHistory) {
        try {
            context.dataStore.edit { preferences ->
                val existingJson = preferences[CHAT_HISTORY_KEY] ?: "[]"
                // If the stored JSON does not decode, this throws inside the edit. The catch below
                // swallows it, nothing is written, and the chat is not added.
                val existingList = json.decodeFromString<List<ChatHistory>>(existingJson).toMutableList()
                
                // Verificar se já existe uma sessão com o mesmo ID
                val index = existingList.indexOfFirst { it.id == chatHistory.id }
                if (index != -1) {
                    // Atualizar sessão existente
                    existingList[index] = chatHistory
                } else {
                    // Adicionar nova sessão
                    existingList.add(0, chatHistory) // Adiciona no início (mais recente primeiro)
                }
                
                val jsonString = json.encodeToString(existingList)
                preferences[CHAT_HISTORY_KEY] = jsonString
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Soft delete: the entry keeps its place in storage with isDeleted set, and chatHistoryFlow
    // hides it. An unknown id changes nothing, but the array is still rewritten.
    suspend fun deleteChatHistory(historyId: String) {
        try {
            context.dataStore.edit { preferences ->
                val existingJson = preferences[CHAT_HISTORY_KEY] ?: "[]"
                val existingList = json.decodeFromString<List<ChatHistory>>(existingJson).toMutableList()
                
                // Marcar como deletado
                val updatedList = existingList.map { 
                    if (it.id == historyId) it.copy(isDeleted = true) else it 
                }
                
                val jsonString = json.encodeToString(updatedList)
                preferences[CHAT_HISTORY_KEY] = jsonString
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Sets customTitle on every entry with this id, including entries already flagged as deleted.
    // An unknown id leaves the titles unchanged.
    suspend fun updateChatHistoryTitle(historyId: String, newTitle: String) {
        try {
            context.dataStore.edit { preferences ->
                val existingJson = preferences[CHAT_HISTORY_KEY] ?: "[]"
                val existingList = json.decodeFromString<List<ChatHistory>>(existingJson).toMutableList()
                
                // Atualizar título
                val updatedList = existingList.map { 
                    if (it.id == historyId) it.copy(customTitle = newTitle) else it 
                }
                
                val jsonString = json.encodeToString(updatedList)
                preferences[CHAT_HISTORY_KEY] = jsonString
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Any string is stored as is, and themeFlow returns it unchanged, since nothing here checks it
    // against known themes.
    suspend fun saveTheme(theme: String) {
        try {
            context.dataStore.edit { preferences ->
                preferences[THEME_KEY] = theme
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

package com.example.notesai

import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.core.spring
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.notesai.data.local.DataStoreManager
import com.example.notesai.data.model.Category
import com.example.notesai.presentation.components.ModernBottomBar
import com.example.notesai.presentation.screens.ai.components.ChatHistoryDrawer
import com.example.notesai.util.AppColors
import kotlinx.coroutines.launch

@Composable
fun NotesAppTheme(content: @Composable () -> Unit = {}) {
    val context = LocalContext.current
    // remember keeps one manager per composition instead of building a new one on each
    // recomposition.
    val dataStoreManager = remember { DataStoreManager(context) }

    // Dark until the first theme emission arrives. Any stored value other than "dark" selects the
    // light scheme.
    var isDarkTheme by remember { mutableStateOf(true) }

    LaunchedEffect(Unit) {
        dataStoreManager.themeFlow.collect { theme ->
            isDarkTheme = theme == "dark"
        }
    }


    val colorScheme = if (isDarkTheme) {
        darkColorScheme(
            primary = AppColors.primary,
            onPrimary = Color.White,
            primaryContainer = AppColors.primary.copy(alpha = 0.3f),
            onPrimaryContainer = Color.White,
            secondary = AppColors.secondary,
            onSecondary = Color.White,
            secondaryContainer = AppColors.secondary.copy(alpha = 0.3f),
            onSecondaryContainer = Color.White,
            background = AppColors.background,
            onBackground = AppColors.onBackground,
            surface = AppColors.surface,
            onSurface = AppColors.onSurface,
            surfaceVariant = AppColors.surfaceVariant,
            onSurfaceVariant = AppColors.onSurfaceVariant,
            error = AppColors.error,
            onError = Color.White,
            outline = AppColors.border,
            outlineVariant = AppColors.divider
        )
    } else {
        lightColorScheme(
            primary = AppColors.primary,
            onPrimary = Color.White,
            primaryContainer = AppColors.primary.copy(alpha = 0.1f),
            onPrimaryContainer = AppColors.primary,
            secondary = AppColors.secondary,
            onSecondary = Color.White,
            secondaryContainer = AppColors.secondary.copy(alpha = 0.1f),
            onSecondaryContainer = AppColors.secondary,
            background = AppColors.background,
            onBackground = AppColors.onBackground,
            surface = AppColors.surface,
            onSurface = AppColors.onSurface,
            surfaceVariant = AppColors.surfaceVariant,
            onSurfaceVariant = AppColors.onSurfaceVariant,
            error = AppColors.error,
            onError = Color.White,
            outline = AppColors.border,
            outlineVariant = AppColors.divider
        )
    }

    // The typography overrides only weight or line height of the listed styles. It copies them
    // from the enclosing theme's defaults, and every other style keeps its default.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography(

            displayLarge = MaterialTheme.typography.displayLarge.copy(
                fontWeight = FontWeight.Bold
            ),
            headlineLarge = MaterialTheme.typography.headlineLarge.copy(
                fontWeight = FontWeight.Bold
            ),
            titleLarge = MaterialTheme.typography.titleLarge.copy(
                fontWeight = FontWeight.SemiBold
            ),
            bodyLarge = MaterialTheme.typography.bodyLarge.copy(
                lineHeight = 24.sp
            ),
            bodyMedium = MaterialTheme.typography.bodyMedium.copy(
                lineHeight = 20.sp
            )
        )
    ) {
        // Fills the screen with the theme background, so content without its own background
        // follows the light/dark setting.
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background
        ) {
            content()
        }
    }
}

@Composable
fun NotesApp() {
    val context = LocalContext.current
    // One manager per composition, shared by every effect and callback below.
    val manager = remember { DataStoreManager(context) }
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    var categories by remember { mutableStateOf<List<com.example.notesai.data.model.Category>>(emptyList()) }
    var notes by remember { mutableStateOf<List<com.example.notesai.data.model.Note>>(emptyList()) }
    var selectedCategory by remember { mutableStateOf<com.example.notesai.data.model.Category?>(null) }
    var currentScreen by remember { mutableStateOf("main") }
    var drawerState by remember { mutableStateOf(false) }
    var showCategoryDialog by remember { mutableStateOf(false) }
    var showNoteDialog by remember { mutableStateOf(false) }
    var editingNote by remember { mutableStateOf<com.example.notesai.data.model.Note?>(null) }
    var searchQuery by remember { mutableStateOf("") }
    var showSearch by remember { mutableStateOf(false) }
    var showFullScreenNote by remember { mutableStateOf(false) }
    var fullScreenNote by remember { mutableStateOf<com.example.notesai.data.model.Note?>(null) }
    // Same theme rule as in NotesAppTheme: dark by default, light for any value other than "dark".
    var isDarkTheme by remember { mutableStateOf(true) }
    var showAIDrawer by remember { mutableStateOf(false) }
    var aiSelectedCategory by remember { mutableStateOf<com.example.notesai.data.model.Category?>(null) }
    var currentChatId by remember { mutableStateOf<String?>(null) }
    var isDataLoaded by remember { mutableStateOf(false) }
    val chatHistories by manager.chatHistoryFlow.collectAsState(initial = emptyList())

    // Active categories only, pinned first, then newest first
    fun sortCategories(categories: List<Category>): List<Category> {
        // Applied only on the initial load. Later changes to categories are stored in whatever
        // order callers give.
        return categories
            .filter { !it.isDeleted }
            .sortedWith(
                compareByDescending<Category> { it.isPinned }
                    .thenByDescending { it.timestamp }
            )
    }

    LaunchedEffect(Unit) {
        manager.themeFlow.collect { theme ->
            isDarkTheme = theme == "dark"
        }
    }

    // Only the first emission is taken. Later emissions are ignored, so after loading, the
    // in-memory list is what gets saved and a stored update cannot overwrite it.
    LaunchedEffect(Unit) {
        manager.categoriesFlow.collect { loadedCategories ->
            if (!isDataLoaded) {
                categories = sortCategories(loadedCategories)
                isDataLoaded = true
                Log.d("NotesApp", "Loaded ${loadedCategories.size} categories from DataStore")
            }
        }
    }

    // Notes are dropped until categories have loaded. After that, every emission replaces the
    // list, unlike categories.
    LaunchedEffect(Unit) {
        manager.notesFlow.collect { loadedNotes ->
            if (isDataLoaded) {
                notes = loadedNotes
                Log.d("NotesApp", "Loaded ${loadedNotes.size} notes from DataStore")
            }
        }
    }

    // Nothing is written before loading finishes, so the empty starting list never overwrites
    // stored data. An empty list is never written here; only the lifecycle save below can persist
    // it.
    LaunchedEffect(categories) {
        if (isDataLoaded && categories.isNotEmpty()) {
            Log.d("NotesApp", "Saving ${categories.size} categories")
            // Launched in the composition scope rather than the effect's own coroutine. A new key
            // restarts the effect without cancelling a save that is still running.
            scope.launch {
                manager.saveCategories(categories)
            }
        }
    }

    // Same rules as the category save: nothing before load, and never an empty list.
    LaunchedEffect(notes) {
        if (isDataLoaded && notes.isNotEmpty()) {
            Log.d("NotesApp", "Saving ${notes.size} notes")
            scope.launch {
                manager.saveNotes(notes)
            }
        }
    }

    // Keyed on the lifecycle owner, so the observer is re-registered if the owner changes.
    // onDispose removes it, so one owner never gets duplicate observers.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_STOP) {
                Log.d("NotesApp", "Lifecycle ${event.name}: Saving data")
                scope.launch {
                    // categories and notes are state-backed delegates, so this reads their current
                    // values at pause time, not the values from when the observer was created.
                    manager.saveAll(categories, notes)
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)

        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Scaffold(
            topBar = {
                mainTopBar(showFullScreenNote, currentScreen, selectedCategory, drawerState, showSearch, searchQuery)
            },
            bottomBar = {
                if (!showFullScreenNote) {
                    // The bottom bar is hidden while a note is full screen. Returning to notes
                    // also clears the category filter, so the main list shows all categories.
                    ModernBottomBar(
                        currentScreen = currentScreen,
                        onNotesClick = {
                            currentScreen = "main"
                            selectedCategory = null
                        },
                        onAIClick = {
                            currentScreen = "ai"
                        }
                    )
                }
            },
            floatingActionButton = {
                AnimatedVisibility(
                    visible = currentScreen == "main" && !showFullScreenNote,
                    enter = scaleIn(spring(0.5f, 200f)) + fadeIn(),
                    exit = scaleOut() + fadeOut()
                ) {
                    mainFab(selectedCategory, editingNote, showNoteDialog, showCategoryDialog)
                }
            },
            containerColor = AppColors.background
        ) { paddingValues ->
            fullScreenNoteContent(fullScreenNote, currentScreen, categories, notes)
        }

        // slideInHorizontally { -it } starts a full width off the left edge. zIndex 150 keeps this
        // drawer above the Scaffold.
        AnimatedVisibility(
            visible = drawerState,
            modifier = Modifier.zIndex(150f),
            enter = fadeIn() + slideInHorizontally { -it },
            exit = fadeOut() + slideOutHorizontally { -it }
        ) {
            drawerContent(scope, manager, currentScreen)
        }

        // zIndex 200 puts the chat history drawer above the navigation drawer if both are visible.
        AnimatedVisibility(
            visible = showAIDrawer,
            modifier = Modifier.zIndex(200f),
            enter = fadeIn() + slideInHorizontally { -it },
            exit = fadeOut() + slideOutHorizontally { -it }
        ) {
            ChatHistoryDrawer(
                chatHistories = chatHistories,
                categories = categories.filter { !it.isDeleted }, // ✅ فقط فعال‌ها
                notes = notes.filter { !it.isDeleted }, // ✅ فقط فعال‌ها
                selectedCategory = aiSelectedCategory,
                onCategorySelect = { aiSelectedCategory = it },
                onNewChat = {
                    aiSelectedCategory = null
                    currentChatId = null
                    showAIDrawer = false
                },
                onLoadChat = { chat ->
                    aiSelectedCategory = categories.find { it.id == chat.categoryId }
                    currentChatId = chat.id
                    showAIDrawer = false
                },
                onDeleteChat = { chatId ->
                    scope.launch {
                        // Deletion and renaming run in the composition scope. They continue after
                        // the drawer closes, as long as NotesApp stays composed.
                        manager.deleteChatHistory(chatId)
                    }
                },
                onRenameChat = { chatId, newTitle ->
                    scope.launch {
                        manager.renameChatHistory(chatId, newTitle)
                    }
                },
                onClose = {
                    showAIDrawer = false
                }
            )
        }
    }
}

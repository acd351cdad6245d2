/*
 * Builds the app's whole Compose UI. The activity shows App, which wraps NotesApp in a Material
 * theme whose light or dark scheme follows the theme stored in DataStoreManager. NotesApp keeps
 * all screen state in remembered MutableState holders and passes the holders themselves to helper
 * composables, which read and write them directly. Categories load once from storage and notes
 * load once after them. From then on, non-empty lists are written back whenever they change, and
 * again when the lifecycle pauses or stops. A navigation drawer and a chat-history drawer sit
 * above the scaffold, stacked by zIndex.
 */
package com.example.notesai

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.notesai.data.local.DataStoreManager
import com.example.notesai.data.model.Category
import com.example.notesai.data.model.Note
import com.example.notesai.presentation.components.ModernBottomBar
import com.example.notesai.presentation.screens.ai.components.ChatHistoryDrawer
import com.example.notesai.util.AppColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Activity that sets App as its Compose content, so all UI state is created inside that
 * composition.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            App()
        }
    }
}

/**
 * The Compose root: the app theme around the notes app.
 */
@Composable
fun App() {
    NotesAppTheme {
        NotesApp()
    }
}

/**
 * Reads the stored theme into its own isDarkTheme flag and builds a Material theme from AppColors.
 * NotesApp keeps a separate flag fed by the same flow, so the two agree only through themeFlow.
 */
@Composable
fun NotesAppTheme(content: @Composable () -> Unit = {}) {
    val context = LocalContext.current
    val dataStoreManager = remember { DataStoreManager(context) }

    // Starts as true, so the first frames use the dark scheme until themeFlow delivers the stored
    // value.
    val isDarkTheme = remember { mutableStateOf(true) }

    // ThemeCollector also hands the theme to AppColors, so every AppColors colour follows it.
    LaunchedEffect(Unit) {
        // The collect call suspends for as long as this composable stays in composition; leaving
        // composition cancels the effect and stops collection.
        dataStoreManager.themeFlow.collect(ThemeCollector(isDarkTheme))
    }


    // Both schemes take the same AppColors roles. They differ in container alpha (0.3 dark, 0.1
    // light) and in the on-container colours, which are white in dark mode and primary or
    // secondary in light mode. A recomposition after isDarkTheme changes rebuilds the scheme from
    // the current AppColors values.
    val colorScheme = if (isDarkTheme.value) {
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

    // MaterialTheme.typography is read here before any MaterialTheme wraps this code, so it yields
    // the default Material 3 styles. Only five styles get a heavier weight or a set line height;
    // every other style keeps its Typography default.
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
        // Painting the full-size Surface with the scheme's background gives the content that
        // background and its matching content colour.
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background
        ) {
            content()
        }
    }
}

// Active categories only, pinned first, then newest first
fun sortCategories(categories: List<Category>): List<Category> {
    // Example: A (pinned, timestamp 5), B (not pinned, 9), C (pinned, 7) and D (deleted) come out
    // as C, A, B. Descending order on a Boolean puts true first, and D is dropped before sorting.
    return categories
        .filter { !it.isDeleted }
        .sortedWith(
            compareByDescending<Category> { it.isPinned }
                .thenByDescending { it.timestamp }
        )
}

@Composable
fun NotesApp() {
    val context = LocalContext.current
    // This is a second DataStoreManager, separate from the one NotesAppTheme remembers.
    val manager = remember { DataStoreManager(context) }
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    // These holders use remember, not rememberSaveable, so they start over if the activity is
    // recreated, and the lists are then filled again from storage.
    val categories = remember { mutableStateOf<List<Category>>(emptyList()) }
    val notes = remember { mutableStateOf<List<Note>>(emptyList()) }
    val selectedCategory = remember { mutableStateOf<Category?>(null) }
    // Screen keys set in this file are "main", "ai", "starred", "archive" and "trash".
    val currentScreen = remember { mutableStateOf("main") }
    val drawerState = remember { mutableStateOf(false) }
    val showCategoryDialog = remember { mutableStateOf(false) }
    val showNoteDialog = remember { mutableStateOf(false) }
    val editingNote = remember { mutableStateOf<Note?>(null) }
    val searchQuery = remember { mutableStateOf("") }
    val showSearch = remember { mutableStateOf(false) }
    val showFullScreenNote = remember { mutableStateOf(false) }
    val fullScreenNote = remember { mutableStateOf<Note?>(null) }
    // Drives the dark-mode switch in the drawer; the theme itself uses NotesAppTheme's own flag.
    val isDarkTheme = remember { mutableStateOf(true) }
    val showAIDrawer = remember { mutableStateOf(false) }
    val aiSelectedCategory = remember { mutableStateOf<Category?>(null) }
    val currentChatId = remember { mutableStateOf<String?>(null) }
    // Until this turns true, both save effects do nothing, so the empty starting lists are never
    // written over stored data.
    var isDataLoaded by remember { mutableStateOf(false) }
    val chatHistories by manager.chatHistoryFlow.collectAsState(initial = emptyList())

    LaunchedEffect(Unit) {
        manager.themeFlow.collect(ThemeCollector(isDarkTheme))
    }

    LaunchedEffect(Unit) {
        // Only the first emission is applied. Collection keeps running, but later emissions are
        // ignored, so after loading the app saves its in-memory list rather than whatever storage
        // sends.
        manager.categoriesFlow.collect { loadedCategories ->
            if (!isDataLoaded) {
                // Setting categories and isDataLoaded together restarts the save effect below with
                // the loaded list, so that list is written straight back once.
                categories.value = sortCategories(loadedCategories)
                isDataLoaded = true
                Log.d("NotesApp", "Loaded ${loadedCategories.size} categories from DataStore")
            }
        }
    }

    // Notes load once categories have loaded, and only once, as categories do: a later emission
    // can carry notes older than a save still running.
    LaunchedEffect(Unit) {
        // snapshotFlow re-reads isDataLoaded on each snapshot change; first suspends until it
        // reads true and then stops observing.
        snapshotFlow { isDataLoaded }.first { it }
        val loadedNotes = manager.notesFlow.first()
        // This assignment also restarts the notes save effect, which writes the loaded list back
        // if it is not empty.
        notes.value = loadedNotes
        Log.d("NotesApp", "Loaded ${loadedNotes.size} notes from DataStore")
    }

    // Keyed on the list value, so this reruns whenever a new list is assigned; an empty list is
    // never written by this effect.
    LaunchedEffect(categories.value) {
        if (isDataLoaded && categories.value.isNotEmpty()) {
            Log.d("NotesApp", "Saving ${categories.value.size} categories")
            // The save runs in the composition scope rather than the effect's own scope, so a save
            // already started keeps going when the next list change restarts the effect.
            scope.launch {
                manager.saveCategories(categories.value)
            }
        }
    }

    LaunchedEffect(notes.value) {
        if (isDataLoaded && notes.value.isNotEmpty()) {
            Log.d("NotesApp", "Saving ${notes.value.size} notes")
            // Uses the same scope as the category save, for the same reason.
            scope.launch {
                manager.saveNotes(notes.value)
            }
        }
    }

    // Keyed on the lifecycle owner so that a new owner gets a fresh observer; onDispose removes it
    // so no observer outlives this composable.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_STOP) {
                Log.d("NotesApp", "Lifecycle ${event.name}: Saving data")
                scope.launch {
                    // categories and notes are MutableState objects, so this reads their current
                    // values at pause time, not the values from when the observer was created.
                    DataSaveObserver(manager, categories, notes).save()
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)

        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Children of the Box draw over the scaffold, and zIndex 200 puts the chat drawer above the
    // navigation drawer at 150.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Scaffold(
            topBar = {
                NotesAppTopBar(showFullScreenNote, currentScreen, selectedCategory, drawerState, showSearch, searchQuery)()
            },
            bottomBar = {
                if (!showFullScreenNote.value) {
                    // Hidden while a note is shown full screen. Tapping Notes also clears
                    // selectedCategory, so the floating button goes back to adding categories.
                    ModernBottomBar(
                        currentScreen = currentScreen.value,
                        onNotesClick = {
                            currentScreen.value = "main"
                            selectedCategory.value = null
                        },
                        onAIClick = {
                            currentScreen.value = "ai"
                        }
                    )
                }
            },
            floatingActionButton = {
                AnimatedVisibility(
                    visible = currentScreen.value == "main" && !showFullScreenNote.value,
                    enter = scaleIn(spring(Spring.DampingRatioMediumBouncy, Spring.StiffnessLow)) + fadeIn(),
                    exit = scaleOut() + fadeOut()
                ) {
                    // Shown only on the main screen and not over a full-screen note.
                    mainFab(selectedCategory, editingNote, showNoteDialog, showCategoryDialog)
                }
            },
            containerColor = AppColors.background
        ) { paddingValues ->
            NotesAppScaffoldContent(showFullScreenNote, fullScreenNote, notes, currentScreen, categories, selectedCategory, searchQuery, editingNote, showNoteDialog, showAIDrawer, showCategoryDialog, aiSelectedCategory, currentChatId)(paddingValues)
        }

        // slideInHorizontally with -it starts the panel one full width to the left, so it enters
        // from the left edge and leaves the same way.
        AnimatedVisibility(
            visible = drawerState.value,
            modifier = Modifier.zIndex(150f),
            enter = fadeIn() + slideInHorizontally { -it },
            exit = fadeOut() + slideOutHorizontally { -it }
        ) {
            drawerContent(scope, manager, currentScreen, drawerState, isDarkTheme)
        }

        AnimatedVisibility(
            visible = showAIDrawer.value,
            modifier = Modifier.zIndex(200f),
            enter = fadeIn() + slideInHorizontally { -it },
            exit = fadeOut() + slideOutHorizontally { -it }
        ) {
            // New chat and a history tap both close the drawer. A history tap restores the chat's
            // category by id from the full list, deleted categories included, and leaves
            // aiSelectedCategory null when no id matches.
            ChatHistoryDrawer(
                chatHistories = chatHistories,
                categories = categories.value.filter { !it.isDeleted }, // ✅ فقط فعال‌ها
                notes = notes.value.filter { !it.isDeleted }, // ✅ فقط فعال‌ها
                selectedCategory = aiSelectedCategory.value,
                onCategorySelected = { aiSelectedCategory.value = it },
                onNewChat = {
                    aiSelectedCategory.value = null
                    currentChatId.value = null
                    showAIDrawer.value = false
                },
                onHistoryClick = { chat ->
                    aiSelectedCategory.value = categories.value.find { it.id == chat.categoryId }
                    currentChatId.value = chat.id
                    showAIDrawer.value = false
                },
                onDeleteHistory = { chatId ->
                    scope.launch {
                        // Deletion and title edits run in NotesApp's scope, so they continue after
                        // the drawer closes and leaves composition.
                        ChatHistoryDeleter(manager, chatId).delete()
                    }
                },
                onEditHistoryTitle = { chatId, newTitle ->
                    scope.launch {
                        ChatHistoryTitleUpdater(manager, chatId, newTitle).update()
                    }
                },
                onDismiss = {
                    showAIDrawer.value = false
                }
            )
        }
    }
}

/**
 * Inside a category the button adds a note (a new one, so editingNote is cleared); elsewhere it
 * adds a category.
 */
@Composable
fun mainFab(
    selectedCategory: MutableState<Category?>,
    editingNote: MutableState<Note?>,
    showNoteDialog: MutableState<Boolean>,
    showCategoryDialog: MutableState<Boolean>
) {
    FloatingActionButton(
        onClick = {
            if (selectedCategory.value != null) {
                editingNote.value = null
                showNoteDialog.value = true
            } else {
                showCategoryDialog.value = true
            }
        },
        containerColor = AppColors.primary,
        contentColor = Color.White,
        shape = RoundedCornerShape(16.dp)
    ) {
        // The description uses the same selectedCategory check as onClick, so it names the action
        // a tap will take.
        Icon(
            Icons.Default.Add,
            contentDescription = if (selectedCategory.value != null) "Tambah Catatan" else "Tambah Kategori"
        )
    }
}

/**
 * Navigation drawer: each entry switches the screen and closes the drawer; the switch stores the
 * theme, which ThemeCollector then applies.
 */
@Composable
fun drawerContent(
    scope: CoroutineScope,
    manager: DataStoreManager,
    currentScreen: MutableState<String>,
    drawerState: MutableState<Boolean>,
    isDarkTheme: MutableState<Boolean>
) {
    // The half-transparent black backdrop covers the screen and closes the drawer on any tap that
    // reaches it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.5f))
            .clickable { drawerState.value = false }
    ) {
        // The empty clickable without ripple swallows taps on the panel, so they do not fall
        // through to the backdrop and close the drawer.
        Surface(
            modifier = Modifier.fillMaxHeight().width(280.dp).clickable(interactionSource = null, indication = null) {},
            color = AppColors.surface
        ) {
            Column(modifier = Modifier.statusBarsPadding().padding(16.dp)) {
                Text("NotesAI", color = AppColors.primary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(24.dp))
                // Each entry is a screen key, a label and an icon. A row is highlighted when its
                // key equals currentScreen; "ai" has no row, so on the AI screen no row is
                // highlighted.
                listOf(
                    Triple("main", "Beranda", Icons.Default.Home),
                    Triple("starred", "Berbintang", Icons.Default.Star),
                    Triple("archive", "Arsip", Icons.Default.Archive),
                    Triple("trash", "Sampah", Icons.Default.Delete)
                ).forEach { (screen, label, icon: ImageVector) ->
                    val selected = currentScreen.value == screen
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                if (selected) AppColors.primary.copy(alpha = 0.15f) else Color.Transparent,
                                RoundedCornerShape(12.dp)
                            )
                            .clickable {
                                currentScreen.value = screen
                                drawerState.value = false
                            }
                            .padding(horizontal = 16.dp, vertical = 14.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(icon, contentDescription = null, tint = if (selected) AppColors.primary else AppColors.onSurfaceVariant)
                        Text(label, color = if (selected) AppColors.primary else AppColors.onSurface)
                    }
                }
                Spacer(modifier = Modifier.height(24.dp))
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(Icons.Default.DarkMode, contentDescription = null, tint = AppColors.onSurfaceVariant)
                    Text("Mode Gelap", color = AppColors.onSurface, modifier = Modifier.weight(1f))
                    // onCheckedChange only saves "dark" or "light". The checked state changes once
                    // themeFlow emits the new value and isDarkTheme is updated, not at the moment
                    // of the tap.
                    Switch(
                        checked = isDarkTheme.value,
                        onCheckedChange = { dark ->
                            scope.launch { manager.saveTheme(if (dark) "dark" else "light") }
                        },
                        colors = SwitchDefaults.colors(checkedTrackColor = AppColors.primary)
                    )
                }
            }
        }
    }
}

/*
 * Keeps one theme flag in Compose snapshot state and exposes every palette color as a computed
 * getter that picks the dark or light value from that flag. Because the flag is a mutableStateOf,
 * a composable that reads any color during composition is recomposed when setTheme changes it. The
 * flag starts dark, so colors read before any setTheme call come from the dark set.
 */
package com.example.notesai.util

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

/**
 * App Color Palette
 */
object AppColors {
    // Theme state - default to dark theme
    private var isDarkTheme by mutableStateOf(true)
    
    /**
     * Writing the snapshot state here invalidates the compositions that read a color getter, so
     * one call switches the whole palette on screen.
     */
    fun setTheme(darkTheme: Boolean) {
        isDarkTheme = darkTheme
    }
    
    /**
     * Reading through this function inside a composable also subscribes that scope to later theme
     * changes.
     */
    fun isDark(): Boolean = isDarkTheme
    
    // Primary Colors
    val primary: Color
        get() = if (isDarkTheme) Color(0xFF6C63FF) else Color(0xFF5A52D5)
    
    // Secondary Colors
    val secondary: Color
        get() = if (isDarkTheme) Color(0xFF03DAC6) else Color(0xFF018786)
    
    // Accent Colors
    val accent: Color
        get() = if (isDarkTheme) Color(0xFFFF6B9D) else Color(0xFFE91E63)
    
    // Background Colors
    val background: Color
        get() = if (isDarkTheme) Color(0xFF121212) else Color(0xFFFAFAFA)
    
    // Surface Colors
    val surface: Color
        get() = if (isDarkTheme) Color(0xFF1E1E1E) else Color(0xFFFFFFFF)
    /**
     * Each getter builds its Color on every access instead of storing one, which is what keeps it
     * in step with the current flag.
     */
    val surfaceVariant: Color
        get() = if (isDarkTheme) Color(0xFF2A2A2A) else Color(0xFFF5F5F5)
    val surfaceElevated: Color
        get() = if (isDarkTheme) Color(0xFF252525) else Color(0xFFFFFFFF)
    
    // Text Colors
    val onBackground: Color
        get() = if (isDarkTheme) Color(0xFFE1E1E1) else Color(0xFF1C1B1F)
    val onSurface: Color
        get() = if (isDarkTheme) Color(0xFFCCCCCC) else Color(0xFF1C1B1F)
    val onSurfaceVariant: Color
        get() = if (isDarkTheme) Color(0xFF9E9E9E) else Color(0xFF49454F)
    val onSurfaceTertiary: Color
        get() = if (isDarkTheme) Color(0xFF757575) else Color(0xFF79747E)
    
    // Status Colors
    val error: Color
        get() = if (isDarkTheme) Color(0xFFCF6679) else Color(0xFFB3261E)
    val warning: Color
        get() = if (isDarkTheme) Color(0xFFFFB74D) else Color(0xFFF57C00)
    val success: Color
        get() = if (isDarkTheme) Color(0xFF81C784) else Color(0xFF388E3C)
    val info: Color
        get() = if (isDarkTheme) Color(0xFF64B5F6) else Color(0xFF1976D2)
    
    // Border Colors
    val border: Color
        get() = if (isDarkTheme) Color(0xFF3A3A3A) else Color(0xFFE0E0E0)
    /**
     * In the light palette divider and border resolve to the same value, so only the dark palette
     * tells them apart.
     */
    val divider: Color
        get() = if (isDarkTheme) Color(0xFF2E2E2E) else Color(0xFFE0E0E0)
}

/*
 * Turns each emitted theme name into the dark-mode flag and pushes that flag to AppColors; any
 * value other than dark selects light.
 */
package com.example.notesai

import androidx.compose.runtime.MutableState
import com.example.notesai.util.AppColors
import kotlinx.coroutines.flow.FlowCollector

class ThemeCollector(
    private val isDarkThemeState: MutableState<Boolean>
) : FlowCollector<String> {
    suspend override fun emit(theme: String) {
        isDarkThemeState.value = theme == "dark"
        AppColors.setTheme(isDarkThemeState.value)
    }
}

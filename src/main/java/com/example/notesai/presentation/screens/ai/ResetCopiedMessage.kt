/*
 * Suspends for two seconds, then sets the shared copied flag to false, which hides the notice.
 */
package com.example.notesai.presentation.screens.ai

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

class ResetCopiedMessage(private val showCopiedMessage: MutableState<Boolean>) {
    suspend operator fun invoke() {
        delay(2000)
        showCopiedMessage.value = false
    }
}

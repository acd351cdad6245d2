/*
 * Collects fixed UI numbers as plain Ints and Longs: animation durations, spacing, radius and
 * elevation scales, and gradient-style pairs of ARGB category colors. The values carry no units,
 * so callers convert them where used, for example Long.toColor for the color pairs. Grouping them
 * in nested objects lets call sites write Constants.Spacing.Large.
 */
package com.example.notesai.util

/**
 * App Constants
 */
object Constants {
    
    // Animation Durations
    const val ANIMATION_DURATION_SHORT = 150
    const val ANIMATION_DURATION_MEDIUM = 300
    const val ANIMATION_DURATION_LONG = 500
    
    // Spacing
    object Spacing {
        const val ExtraSmall = 4
        const val Small = 8
        const val Medium = 12
        const val Large = 16
        const val ExtraLarge = 24
        const val ExtraExtraLarge = 32
    }
    
    // Radius
    object Radius {
        const val Small = 8
        const val Medium = 12
        const val Large = 16
        const val ExtraLarge = 24
        const val ExtraExtraLarge = 32
    }
    
    // Elevation
    object Elevation {
        const val None = 0
        const val Small = 2
        const val Medium = 4
        const val Large = 8
        const val ExtraLarge = 12
    }

    /**
     * This points at the AppColors singleton itself, so Constants.AppColors reads the same theme
     * state as AppColors.
     */
    val AppColors = com.example.notesai.util.AppColors
    
    // Category Colors (pairs of ARGB values)
    val categoryColors = listOf(
        0xFF6750A4 to 0xFF7E57C2,    // Purple
        0xFF9C27B0 to 0xFFE91E63,    // Purple / Pink
        0xFF2196F3 to 0xFF03A9F4,    // Blue
        0xFF4CAF50 to 0xFF8BC34A,    // Green
        0xFFFF9800 to 0xFFFFB74D,    // Orange
        0xFFF44336 to 0xFFE91E63,    // Red / Pink
        0xFF009688 to 0xFF26A69A,    // Teal
        0xFF3F51B5 to 0xFF5C6BC0     // Indigo
    )
}

/*
 * Turns epoch-millisecond timestamps into strings in the Indonesian locale, either through fixed
 * patterns or, in formatRelative, as elapsed-time phrases that fall back to a plain date after a
 * week. The four SimpleDateFormat instances are shared by all calls and format in the JVM default
 * time zone.
 */
package com.example.notesai.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Date Formatter Utilities
 */
object DateFormatter {
    
    private val shortFormat = SimpleDateFormat("dd MMM, HH:mm", Locale("id", "ID"))
    private val longFormat = SimpleDateFormat("dd MMMM yyyy, HH:mm", Locale("id", "ID"))
    private val timeOnlyFormat = SimpleDateFormat("HH:mm", Locale("id", "ID"))
    private val dateOnlyFormat = SimpleDateFormat("dd MMM yyyy", Locale("id", "ID"))
    
    fun formatShort(timestamp: Long): String {
        return shortFormat.format(Date(timestamp))
    }
    
    fun formatLong(timestamp: Long): String {
        return longFormat.format(Date(timestamp))
    }
    
    fun formatTimeOnly(timestamp: Long): String {
        return timeOnlyFormat.format(Date(timestamp))
    }
    
    fun formatDateOnly(timestamp: Long): String {
        return dateOnlyFormat.format(Date(timestamp))
    }
    
    fun formatRelative(timestamp: Long): String {
        val now = System.currentTimeMillis()
        // A timestamp in the future makes diff negative, which falls into the first branch.
        val diff = now - timestamp
        
        return when {
            diff < 60_000 -> "Baru saja"
            // Integer division floors the count: a gap of 150,000 ms reports 2 minutes.
            diff < 3_600_000 -> "${diff / 60_000} menit yang lalu"
            diff < 86_400_000 -> "${diff / 3_600_000} jam yang lalu"
            // 604,800,000 ms is seven days; a gap that long or longer shows the calendar date
            // instead.
            diff < 604_800_000 -> "${diff / 86_400_000} hari yang lalu"
            else -> formatDateOnly(timestamp)
        }
    }
}

package com.example.notesai.util

object MarkdownStripper {
    /**
     * Removes common Markdown syntax to create a plain text preview.
     */
    fun stripMarkdown(text: String): String {
        // Steps run in order. Code blocks go first so their contents skip the inline rules. Bold
        // must come before italic, or "**a**" would leave "*a*".
        var plainText = text

        // Remove code blocks (``` ... ```)
        plainText = plainText.replace("```[\\s\\S]*?```".toRegex(), "")

        // Remove inline code (`code`)
        plainText = plainText.replace("`([^`]+)`".toRegex(), "$1")

        // Remove bold (**text**)
        plainText = plainText.replace("\\*\\*([^*]+)\\*\\*".toRegex(), "$1")

        // Remove italic (*text*)
        plainText = plainText.replace("\\*([^*]+)\\*".toRegex(), "$1")

        // Remove strikethrough (~~text~~)
        plainText = plainText.replace("~~([^~]+)~~".toRegex(), "$1")

        // Remove headers (# text)
        plainText = plainText.replace("^#{1,6}\\s+".toRegex(RegexOption.MULTILINE), "")

        // Remove links ([text](url)) - keep just the text; images are left to the next rule
        plainText = plainText.replace("(?<!!)\\[([^\\]]+)\\]\\([^)]+\\)".toRegex(), "$1")

        // Remove images (![alt](url))
        plainText = plainText.replace("!\\[([^\\]]*)\\]\\([^)]+\\)".toRegex(), "$1")

        // Remove horizontal rules (---, ***, ___)
        plainText = plainText.replace("^[-*_]{3,}$".toRegex(RegexOption.MULTILINE), "")

        // Remove blockquotes (> text)
        plainText = plainText.replace("^>\\s+".toRegex(RegexOption.MULTILINE), "")

        // Remove unordered list markers (-, *, +)
        plainText = plainText.replace("^[\\s]*[-*+]\\s+".toRegex(RegexOption.MULTILINE), "")

        // Remove ordered list markers (1., 2., etc.)
        plainText = plainText.replace("^[\\s]*\\d+\\.\\s+".toRegex(RegexOption.MULTILINE), "")

        // Clean up multiple newlines
        plainText = plainText.replace("\\n{3,}".toRegex(), "\n\n")

        return plainText.trim()
    }

    /**
     * Gets a plain text preview with a character limit.
     */
    fun getPlainPreview(text: String, maxLength: Int = 100): String {
        val plain = stripMarkdown(text)
        // A negative maxLength makes take throw. The "..." is added past the limit, so 100 gives
        // at most 103 characters.
        return if (plain.length > maxLength) {
            // trim drops a space left at the cut before the ellipsis.
            plain.take(maxLength).trim() + "..."
        } else {
            plain
        }
    }
}

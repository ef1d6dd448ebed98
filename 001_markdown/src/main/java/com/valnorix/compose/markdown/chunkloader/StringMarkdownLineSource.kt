/*
 * Serves markdown lines from an in-memory string that is split once, at construction.
 */
package com.valnorix.compose.markdown.chunkloader

internal class StringMarkdownLineSource(text: String) : MarkdownLineSource {
    private val lines = text.lines()

    override suspend fun readLines(startLine: Int, lineCount: Int): List<String> {
        require(startLine >= 0) { "startLine must be non-negative" }
        require(lineCount > 0) { "lineCount must be positive" }
        // A start past the end yields an empty list instead of throwing.
        if (startLine >= lines.size) return emptyList()

        val endExclusive = minOf(startLine + lineCount, lines.size)
        return lines.subList(startLine, endExclusive)
    }
}

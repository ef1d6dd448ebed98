/*
 * Abstracts suspending reads of a contiguous run of markdown source lines.
 */
package com.valnorix.compose.markdown.chunkloader

interface MarkdownLineSource {
    suspend fun readLines(startLine: Int, lineCount: Int): List<String>
}

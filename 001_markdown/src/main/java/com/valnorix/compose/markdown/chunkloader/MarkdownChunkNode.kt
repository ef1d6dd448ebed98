/*
 * Pairs a parsed flexmark block with its source line range and key.
 */
package com.valnorix.compose.markdown.chunkloader

import com.vladsch.flexmark.util.ast.Block

internal data class MarkdownChunkNode(
    val node: Block,
    val startLine: Int,
    val endLine: Int,
    val key: String,
)

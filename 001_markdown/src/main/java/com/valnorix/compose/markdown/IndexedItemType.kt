package com.valnorix.compose.markdown

import com.valnorix.compose.markdown.chunkloader.MarkdownChunkNode

/**
 * Nodes of the same runtime class share one content type.
 */
private fun indexedItemType(items: List<MarkdownChunkNode>): (Int) -> Any? = { index ->
    val chunk = items[index]
    chunk.node::class.java
}

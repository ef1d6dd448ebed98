/*
 * Immutable view of the loaded chunk nodes, with flags for loading before or after, recycling, and
 * the cached line count.
 */
package com.valnorix.compose.markdown.chunkloader

internal data class MarkdownNodeWindowSnapshot(
    val nodes: List<MarkdownChunkNode>,
    val canLoadBefore: Boolean,
    val canLoadAfter: Boolean,
    val needsRecycle: Boolean,
    val cachedSourceLineCount: Int,
) {
    companion object {
        /**
         * Starting state: no nodes and no cached lines, and only forward loading is allowed.
         */
        val Empty = MarkdownNodeWindowSnapshot(
            nodes = emptyList(),
            canLoadBefore = false,
            canLoadAfter = true,
            needsRecycle = false,
            cachedSourceLineCount = 0,
        )
    }
}

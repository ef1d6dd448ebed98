package com.valnorix.compose.markdown.chunkloader

/**
 * How the lazy view reads and keeps its source: it loads more once fewer than [minNodesBehind]
 * blocks sit before the first visible one or fewer than [minNodesAhead] after the last one, reads
 * [chunkLineCount] lines at a time, and drops far blocks once more than [maxCachedLines] lines
 * are held.
 */
data class ChunkLoaderConfig(
    val minNodesBehind: Int = 10,
    val minNodesAhead: Int = 10,
    val chunkLineCount: Int = 100,
    val maxCachedLines: Int = 1000,
)

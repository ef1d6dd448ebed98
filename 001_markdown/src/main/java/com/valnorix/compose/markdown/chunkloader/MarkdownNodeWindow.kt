package com.valnorix.compose.markdown.chunkloader

import com.valnorix.compose.markdown.nodesAfter
import com.valnorix.compose.markdown.nodesBefore
import com.vladsch.flexmark.parser.Parser
import com.vladsch.flexmark.util.ast.Block
import java.util.TreeSet
import kotlinx.coroutines.CancellationException

/**
 * The top-level blocks held of [source]: those parsed from the lines [startLine] until [endLine],
 * followed by [tail], lines read whose last block may go on in lines not read yet. Every block
 * start seen is remembered, so a read before starts where a block starts and no block is cut.
 */
internal class MarkdownNodeWindow(
    private val source: MarkdownLineSource,
    private val parser: Parser,
    private val config: ChunkLoaderConfig,
) {
    private val nodes = mutableListOf<MarkdownChunkNode>()
    private val blockStarts = TreeSet<Int>()
    private var startLine = 0
    private var endLine = 0
    private var tail = emptyList<String>()
    private var atEnd = false

    private val cachedLines: Int get() = endLine - startLine + tail.size

    suspend fun loadInitial(): MarkdownNodeWindowSnapshot {
        nodes.clear()
        startLine = 0
        endLine = 0
        tail = emptyList()
        atEnd = false
        readForward()
        return snapshot(false)
    }

    /**
     * Reads on from the source; far blocks before [firstKey] make a recycle needed.
     */
    suspend fun loadAfter(firstKey: String): MarkdownNodeWindowSnapshot {
        readForward()
        return snapshot(nodes.nodesBefore(firstKey) > config.minNodesBehind)
    }

    /**
     * Reads the lines before the held ones back to a block start at least a chunk earlier; far
     * blocks after [lastKey] make a recycle needed.
     */
    suspend fun loadBefore(lastKey: String): MarkdownNodeWindowSnapshot {
        val from = blockStarts.floor(startLine - config.chunkLineCount) ?: 0
        val lines = when (val result = read(from, startLine - from)) {
            is ReadResult.Success -> result.data
            ReadResult.EndOfFile -> emptyList()
            is ReadResult.Error -> throw result.exception
        }
        // The read ends where the first held block starts, so its last block is complete.
        nodes.addAll(0, parse(from, lines))
        startLine = from
        return snapshot(nodes.nodesAfter(lastKey) > config.minNodesAhead)
    }

    /**
     * Drops blocks from the side with more of them beyond [ChunkLoaderConfig.minNodesBehind]
     * before [firstKey] or [ChunkLoaderConfig.minNodesAhead] after [lastKey], until the lines
     * held fit [ChunkLoaderConfig.maxCachedLines] or none is left to drop.
     */
    suspend fun recycle(firstKey: String, lastKey: String): MarkdownNodeWindowSnapshot {
        while (cachedLines > config.maxCachedLines) {
            val behind = nodes.nodesBefore(firstKey) - config.minNodesBehind
            val ahead = nodes.nodesAfter(lastKey) - config.minNodesAhead
            if (behind <= 0 && ahead <= 0) break
            if (behind >= ahead) {
                nodes.removeAt(0)
                startLine = nodes.first().startLine
            } else {
                endLine = nodes.removeAt(nodes.lastIndex).startLine
                tail = emptyList()
                atEnd = false
            }
        }
        return snapshot(false)
    }

    /**
     * Reads chunks until a block is complete or the source ends. Until the end, the last block
     * parsed stays in the tail: a fenced code block or a list may go on in the next chunk.
     */
    private suspend fun readForward() {
        do {
            when (val result = read(endLine + tail.size, config.chunkLineCount)) {
                is ReadResult.Success -> tail = tail + result.data
                ReadResult.EndOfFile -> atEnd = true
                is ReadResult.Error -> throw result.exception
            }
            val blocks = parse(endLine, tail)
            val complete = if (atEnd) blocks else blocks.dropLast(1)
            val consumed = if (atEnd) tail.size else blocks.lastOrNull()?.let { it.startLine - endLine } ?: 0
            complete.forEach { blockStarts += it.startLine }
            nodes += complete
            tail = tail.drop(consumed)
            endLine += consumed
        } while (complete.isEmpty() && !atEnd)
    }

    private suspend fun read(firstLine: Int, lineCount: Int): ReadResult<List<String>> = try {
        val lines = source.readLines(firstLine, lineCount)
        if (lines.isEmpty()) ReadResult.EndOfFile else ReadResult.Success(lines)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ReadResult.Error(e, "Reading $lineCount lines from line $firstLine failed")
    }

    /**
     * Parses [lines], the source from [firstLine] on, into its top-level blocks, each keyed by
     * its start line so that a block read again gets the same key.
     */
    private fun parse(firstLine: Int, lines: List<String>): List<MarkdownChunkNode> =
        parser.parse(lines.joinToString("\n")).children.filterIsInstance<Block>().map { block ->
            val start = firstLine + block.startLineNumber
            MarkdownChunkNode(block, start, firstLine + block.endLineNumber, "line-$start")
        }

    private fun snapshot(canRecycle: Boolean) = MarkdownNodeWindowSnapshot(
        nodes = nodes.toList(),
        canLoadBefore = startLine > 0,
        canLoadAfter = !atEnd,
        needsRecycle = canRecycle && cachedLines > config.maxCachedLines,
        cachedSourceLineCount = cachedLines,
    )
}

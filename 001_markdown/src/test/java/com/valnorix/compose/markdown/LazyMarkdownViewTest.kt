/*
 * Tests lazy, chunked markdown loading. The first part drives MarkdownNodeWindow directly: it
 * loads forward to the end, then walks block by block down and back up while recycling. The second
 * part drives the LazyMarkdownView composable: it scrolls, reports state and loading changes,
 * survives a failed read, and survives caller recomposition. The shared 2,000-line document and
 * the small ChunkLoaderConfig make chunk edges fall inside fences and lists. In every window test,
 * the expected result is the block list from one whole-document parse, with each block keyed by
 * its start line.
 */
package com.valnorix.compose.markdown

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import com.valnorix.compose.markdown.LazyMarkdownViewState.Idle
import com.valnorix.compose.markdown.LazyMarkdownViewState.LoadingAfter
import com.valnorix.compose.markdown.LazyMarkdownViewState.LoadingBefore
import com.valnorix.compose.markdown.LazyMarkdownViewState.LoadingInitial
import com.valnorix.compose.markdown.chunkloader.ChunkLoaderConfig
import com.valnorix.compose.markdown.chunkloader.MarkdownLineSource
import com.valnorix.compose.markdown.chunkloader.MarkdownNodeWindow
import com.valnorix.compose.markdown.chunkloader.StringMarkdownLineSource
import com.valnorix.compose.markdown.config.AbstractMarkdownRenderPlugin
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.vladsch.flexmark.parser.Parser
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LazyMarkdownViewTest : ComposeTest() {
    // 125 groups of 16 lines: 2,000 lines. Chunks of 7 lines cut group 0's fence and group 1's list.
    private val doc = (0 until 125).joinToString("") { i ->
        "## Heading $i\n\nParagraph $i with *emphasis*.\n\n```kotlin\nval a$i = 1\nval b$i = 2\nval c$i = 3\n```\n\n" +
            "- item $i a\n- item $i b\n- item $i c\n\n> quote $i\n\n"
    }
    /**
     * Seven-line chunks and a 150-line cache make loading and recycling happen many times over the
     * document. Six nodes on each side is the margin the walk test also keeps.
     */
    private val config = ChunkLoaderConfig(minNodesBehind = 6, minNodesAhead = 6, chunkLineCount = 7, maxCachedLines = 150)
    private val parser = Parser.builder().build()
    /**
     * This is the reference: every top-level block of one full parse, as its "line-" key and its
     * source text. The window must reproduce these pairs exactly.
     */
    private val wholeBlocks = parser.parse(doc).children.map { "line-${it.startLineNumber}" to it.chars.toString() }

    @Test
    fun windowKeepsBlocksWholeAcrossChunkEdges() = runBlocking {
        // 5000 cached lines is more than the 2,000-line document, so the whole document can stay
        // cached while loading forward.
        val window = MarkdownNodeWindow(StringMarkdownLineSource(doc), parser, config.copy(maxCachedLines = 5000))
        var snapshot = window.loadInitial()
        // Keeps anchoring on the first node and loading after until canLoadAfter turns false,
        // which means every chunk has been read.
        while (snapshot.canLoadAfter) snapshot = window.loadAfter(snapshot.nodes.first().key)
        assertEquals(wholeBlocks, snapshot.nodes.map { it.key to it.node.chars.toString() })
    }

    @Test
    fun recyclingKeepsCachedLinesNearTheLimitAndScrollingBackRestoresBlocks() = runBlocking {
        val window = MarkdownNodeWindow(StringMarkdownLineSource(doc), parser, config)
        var snapshot = window.loadInitial()
        val first = snapshot.nodes.first()
        var key = first.key
        val visited = mutableListOf(key to first.node.chars.toString())
        var maxCached = 0
        // One block visible, moved a block at a time down to the end and up again, as the view does.
        for (step in listOf(1, -1)) {
            while (true) {
                val nodes = snapshot.nodes
                snapshot = when {
                    // Recycling is checked before loading. The same key is passed as both the
                    // first and the last visible block, because the walk treats a single block as
                    // visible.
                    snapshot.needsRecycle -> window.recycle(key, key)
                    // Loads more ahead once fewer than 6 nodes lie past the key, which mirrors
                    // minNodesAhead. The next line does the same backwards.
                    step > 0 && snapshot.canLoadAfter && nodes.nodesAfter(key) < 6 -> window.loadAfter(key)
                    step < 0 && snapshot.canLoadBefore && nodes.nodesBefore(key) < 6 -> window.loadBefore(key)
                    else -> {
                        // Moves the key one block in the current direction. At either end,
                        // getOrNull returns null and the break ends that direction. For example,
                        // on the last node, nodesBefore(key)+1 equals the list size.
                        val next = nodes.getOrNull(nodes.nodesBefore(key) + step) ?: break
                        key = next.key
                        visited += key to next.node.chars.toString()
                        snapshot
                    }
                }
                // Sampled after every step, including the steps that only move the key.
                maxCached = maxOf(maxCached, snapshot.cachedSourceLineCount)
            }
        }
        // Going down visits each block once. Going up starts from the last block without adding it
        // again, so the second half is the reversed list without its first element.
        assertEquals(wholeBlocks + wholeBlocks.reversed().drop(1), visited)
        // The cache must reach the 150-line limit, but it may pass it by at most two 7-line
        // chunks, so anything from 150 to 164 passes.
        assertTrue("max cached $maxCached", maxCached in 150..150 + 2 * 7)
    }

    @Test
    fun scrollsToTheEndAndBackWithWholeBlocks() {
        val states = mutableListOf<LazyMarkdownViewState>()
        rule.setContent {
            // The tag lets scrollUntilShown send scroll actions. Every reported state is collected
            // for the last assertion.
            LazyMarkdownView(doc, Modifier.testTag("list"), chunkLoaderConfig = config, onStateChanged = { states += it })
        }
        rule.onNodeWithText("Heading 0").assertIsDisplayed()
        // The fence that the first chunk edge cuts must still appear as one text holding all three
        // lines.
        assertTrue(rule.onNodeWithText("val a0 = 1", substring = true).annotatedText().contains("val c0 = 3"))
        // Blocks are spaced as in MarkdownView's document.
        val gap = rule.onNodeWithText("Paragraph 0", substring = true).getBoundsInRoot().top -
            rule.onNodeWithText("Heading 0").getBoundsInRoot().bottom
        // Bounds are in Dp here, so the gap compares directly with the theme's spacer height.
        assertEquals(MarkdownTheme().spacerTheme.spacerHeight, gap)
        // Reaching the last quote takes many chunk loads. By then the first heading must have been
        // recycled away.
        scrollUntilShown("quote 124", 3000f)
        rule.onNodeWithText("Heading 0").assertDoesNotExist()
        scrollUntilShown("Heading 0", -3000f)
        // Loading happened in both directions at some point, and the view ended idle.
        assertTrue(LoadingAfter in states && LoadingBefore in states && states.last() == Idle)
    }

    @Test
    fun reportsLoadingThenIdleAndAFailedReadOnce() {
        val states = mutableListOf<LazyMarkdownViewState>()
        val loading = mutableListOf<Boolean>()
        val errors = mutableListOf<Throwable>()
        val lines = StringMarkdownLineSource(doc)
        val source = object : MarkdownLineSource {
            override suspend fun readLines(startLine: Int, lineCount: Int) =
                if (startLine >= 20) throw IOException("disk gone") else lines.readLines(startLine, lineCount)
        }
        rule.setContent {
            LazyMarkdownView(
                source, chunkLoaderConfig = config,
                onStateChanged = { states += it }, onLoadingChanged = { loading += it }, onError = { errors += it },
            )
        }
        rule.onNodeWithText("Heading 0").assertIsDisplayed()
        // The failed read is reported exactly once, not repeated while the test runs.
        assertEquals(listOf("disk gone"), errors.map { it.message })
        // The states show a single LoadingAfter attempt that returns to Idle after the failure.
        assertEquals(listOf(LoadingInitial, Idle, LoadingAfter, Idle), states)
        // The loading flags pair with the states: true for each loading state and false for each
        // Idle.
        assertEquals(listOf(true, false, true, false), loading)
    }

    @Test
    fun callerRecomposingWithANewPluginListLoadsOnce() {
        var firstChunkReads = 0
        val lines = StringMarkdownLineSource(doc)
        val source = object : MarkdownLineSource {
            override suspend fun readLines(startLine: Int, lineCount: Int) =
                lines.readLines(startLine, lineCount).also { if (startLine == 0) firstChunkReads++ }
        }
        rule.setContent {
            var loading by remember { mutableStateOf(false) }
            Column {
                Text(if (loading) "busy" else "ready")
                LazyMarkdownView(
                    source, chunkLoaderConfig = config,
                    plugins = listOf(object : AbstractMarkdownRenderPlugin() {}), onLoadingChanged = { loading = it },
                )
            }
        }
        rule.onNodeWithText("ready").assertIsDisplayed()
        rule.onNodeWithText("Heading 0").assertIsDisplayed()
        assertEquals(1, firstChunkReads)
    }

    /**
     * Scrolls by the given pixels, positive meaning down, up to 200 times, until any node with the
     * text exists. If the text never appears, the final assertion fails the test.
     */
    private fun scrollUntilShown(text: String, by: Float) {
        repeat(200) {
            if (rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()) return
            rule.onNodeWithTag("list").performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, by) }
        }
        rule.onNodeWithText(text).assertIsDisplayed()
    }
}

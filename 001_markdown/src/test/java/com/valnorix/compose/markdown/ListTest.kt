/*
 * Tests list rendering. It installs bullet and ordered item renderers whose marker renderer wraps
 * the default one and records each draw, keyed by the item's text. show composes the markdown and
 * then draws the whole window into a bitmap, so every marker goes through drawMarker. The tests
 * then compare marker text, nesting indentation, tight and loose spacing, and the marker's
 * placement from the first-line metrics and alignment.
 */
package com.valnorix.compose.markdown

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import com.valnorix.compose.markdown.config.AbstractMarkdownRenderPlugin
import com.valnorix.compose.markdown.core.renders.BulletListItemRenderer
import com.valnorix.compose.markdown.core.renders.FirstLineMetrics
import com.valnorix.compose.markdown.core.renders.ListItemMarkerRenderer
import com.valnorix.compose.markdown.core.renders.ListItemMarkerRendererImpl
import com.valnorix.compose.markdown.core.renders.OrderedListItemRenderer
import com.valnorix.compose.markdown.render.IBlockRenderer
import com.valnorix.compose.markdown.style.ListTheme
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.valnorix.compose.markdown.style.MarkerAlignment
import com.vladsch.flexmark.ast.BulletListItem
import com.vladsch.flexmark.ast.ListItem
import com.vladsch.flexmark.ast.OrderedListItem
import com.vladsch.flexmark.util.ast.Block
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ListTest : ComposeTest() {
    /** A drawn marker: its text, the metrics and alignment it was drawn with, and its y. */
    private data class Drawn(val marker: String, val metrics: FirstLineMetrics, val alignment: MarkerAlignment, val y: Float)

    /** The default marker renderer, recording the last draw of each item by the item's text. */
    private class RecordingMarkers<T : ListItem> : ListItemMarkerRenderer<T> {
        /**
         * Measuring and drawing are delegated to the default implementation, so the recorded
         * markers are the ones the library really draws.
         */
        private val impl = ListItemMarkerRendererImpl<T>()
        /**
         * drawMarker receives only the layout. This map connects each measured layout back to its
         * item's text.
         */
        private val items = mutableMapOf<TextLayoutResult, String>()
        val drawn = linkedMapOf<String, Drawn>()

        /**
         * The key is the trimmed text of the item's first child. The !! throws if an item has no
         * child.
         */
        override fun measureMarker(textMeasurer: TextMeasurer, node: T, style: TextStyle) =
            impl.measureMarker(textMeasurer, node, style).also { items[it] = node.firstChild!!.chars.trim().toString() }

        override fun DrawScope.drawMarker(textLayoutResult: TextLayoutResult, firstLineMetrics: FirstLineMetrics, alignment: MarkerAlignment) {
            // Computes the same y that the default drawing uses, so tests can check it.
            val y = firstLineMetrics.computeMarkerYOffset(textLayoutResult, alignment)
            // getValue throws for a layout that was not measured through this recorder. A later
            // draw of the same item replaces the earlier record.
            drawn[items.getValue(textLayoutResult)] = Drawn(textLayoutResult.layoutInput.text.text, firstLineMetrics, alignment, y)
            with(impl) { drawMarker(textLayoutResult, firstLineMetrics, alignment) }
        }
    }

    private val bullets = RecordingMarkers<BulletListItem>()
    private val numbers = RecordingMarkers<OrderedListItem>()
    private val plugin = object : AbstractMarkdownRenderPlugin() {
        // Registers the recording renderers for both item types. The two recorders are kept as
        // fields so that tests can read them after drawing.
        override fun blockRenderers(): Map<Class<out Block>, IBlockRenderer<*>> = mapOf(
            BulletListItem::class.java to BulletListItemRenderer(bullets),
            OrderedListItem::class.java to OrderedListItemRenderer(numbers),
        )
    }

    private fun show(markdown: String, theme: MarkdownTheme = MarkdownTheme()) {
        rule.setContent { MarkdownView(markdown, plugins = listOf(plugin), theme = theme) }
        rule.waitForIdle()
        // Markers are drawn behind the items: draw the window once.
        rule.runOnUiThread {
            val view = rule.activity.window.decorView
            // The bitmap is the size of the decor view, so the whole laid-out tree is drawn once.
            view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
        }
    }

    @Test
    fun bulletsAndNumbersFromTheStart() {
        // The thematic break ends the bullet list. "3." keeps its start number, and "4)" uses
        // another delimiter, so it keeps its own number and delimiter.
        show("- apple\n- pear\n\n---\n\n3. three\n4) not same list\n")
        assertEquals(listOf("•", "•"), listOf("apple", "pear").map { bullets.drawn.getValue(it).marker })
        assertEquals(listOf("3.", "4)"), listOf("three", "not same list").map { numbers.drawn.getValue(it).marker })
    }

    @Test
    fun nestedItemsAreIndentedWithTheirLevelsMarker() {
        show("- top\n  - inner\n    1. deepest\n")
        val top = rule.onNodeWithText("top").fetchSemanticsNode().positionInRoot.x
        val inner = rule.onNodeWithText("inner").fetchSemanticsNode().positionInRoot.x
        val deepest = rule.onNodeWithText("deepest").fetchSemanticsNode().positionInRoot.x
        // Each nesting level is laid out further to the right.
        assertTrue(top < inner && inner < deepest)
        // The second bullet level switches from • to ◦.
        assertEquals(listOf("•", "◦"), listOf("top", "inner").map { bullets.drawn.getValue(it).marker })
        assertEquals("1.", numbers.drawn.getValue("deepest").marker)
    }

    @Test
    fun tightAndLooseListsUseTheirSpacerHeights() {
        rule.setContent {
            // Two separate views are stacked, one with a tight list and one with a loose list, so
            // each gap shows only its own list's spacing.
            androidx.compose.foundation.layout.Column {
                MarkdownView("- a\n- b\n")
                MarkdownView("- c\n\n- d\n")
            }
        }
        fun gap(first: String, second: String) = rule.onNodeWithText(second).fetchSemanticsNode().boundsInRoot.top -
            rule.onNodeWithText(first).fetchSemanticsNode().boundsInRoot.bottom
        val theme = MarkdownTheme()
        val density = rule.density.density
        // These bounds are in pixels, so the Dp heights are scaled by density. The 0.5 px
        // tolerance absorbs rounding.
        assertEquals(theme.listTheme.tightListSpacerHeight.value * density, gap("a", "b"), 0.5f)
        assertEquals(theme.spacerTheme.spacerHeight.value * density, gap("c", "d"), 0.5f)
    }

    @Test
    fun markerFollowsFirstLineMetricsOrFallsBackToTop() {
        // Five spaces after the marker make the second item an indented code block. The 8 sp
        // markers with Baseline alignment show how a text item differs from such a block.
        show("- text item\n-     indented code\n", MarkdownTheme(listTheme = ListTheme(markerTextStyle = TextStyle(fontSize = 8.sp), markerAlignment = MarkerAlignment.Baseline)))
        val text = bullets.drawn.getValue("text item")
        assertEquals(MarkerAlignment.Baseline, text.alignment)
        // A text item has a measured baseline, and the marker is placed below the top.
        assertTrue(text.metrics.baseline > 0f && text.y > 0f)
        val code = bullets.drawn.getValue("indented code")
        // Without a baseline (NaN), the alignment falls back to Top and the marker sits at y 0.
        assertEquals(Triple(MarkerAlignment.Top, 0f, true), Triple(code.alignment, code.y, code.metrics.baseline.isNaN()))
    }
}

package com.valnorix.compose.markdown.core.renders

import androidx.compose.ui.text.SpanStyle
import com.valnorix.compose.markdown.render.CompositeChildNodeStringBuilder
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.vladsch.flexmark.ext.gfm.strikethrough.Subscript

/**
 * The class is responsible for building the annotated string for subscript nodes in markdown.
 * This class extends the [CompositeChildNodeStringBuilder] class and overrides the [getSpanStyle] method
 * to provide the span style for subscript nodes.
 */
class SubscriptNodeStringBuilder : CompositeChildNodeStringBuilder<Subscript>() {
    /**
     * Subscript is the node type from flexmark's strikethrough extension package; its style comes
     * only from the theme, never from the node.
     */
    override fun getSpanStyle(
        node: Subscript,
        markdownTheme: MarkdownTheme
    ): SpanStyle? = markdownTheme.subscript
}

package com.valnorix.compose.markdown.core.renders

import androidx.compose.ui.text.SpanStyle
import com.valnorix.compose.markdown.render.CompositeChildNodeStringBuilder
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.vladsch.flexmark.ext.gfm.strikethrough.Strikethrough

/**
 * The builder for the strikethrough node.
 * This class is responsible for building the annotated string for strikethrough nodes in markdown.
 */
class StrikethroughNodeStringBuilder : CompositeChildNodeStringBuilder<Strikethrough>() {
    /**
     * The style comes straight from the theme and the node is never read, so every strikethrough
     * looks the same.
     */
    override fun getSpanStyle(
        node: Strikethrough,
        markdownTheme: MarkdownTheme
    ): SpanStyle? = markdownTheme.strikethrough
}

package com.valnorix.compose.markdown.core.renders

import androidx.compose.ui.text.SpanStyle
import com.valnorix.compose.markdown.render.CompositeChildNodeStringBuilder
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.vladsch.flexmark.ast.StrongEmphasis

/**
 * The class is responsible for building the annotated string for strong emphasis nodes in markdown.
 * This class extends the [CompositeChildNodeStringBuilder] class and overrides the [getSpanStyle] method
 * to provide the span style for strong emphasis nodes.
 */
class StrongEmphasisNodeStringBuilder : CompositeChildNodeStringBuilder<StrongEmphasis>() {
    /**
     * The node is never read, so every strong emphasis gets the same theme style whichever
     * delimiter the source used.
     */
    override fun getSpanStyle(
        node: StrongEmphasis,
        markdownTheme: MarkdownTheme
    ): SpanStyle? = markdownTheme.strongEmphasis
}

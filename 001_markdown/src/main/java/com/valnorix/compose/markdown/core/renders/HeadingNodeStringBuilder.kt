/*
 * Supplies the span and paragraph styles for a heading, both read from the theme through shared
 * helpers; the rest of the string building is inherited from CompositeChildNodeStringBuilder.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.SpanStyle
import com.valnorix.compose.markdown.render.CompositeChildNodeStringBuilder
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.valnorix.compose.markdown.util.getNodeParagraphStyle
import com.valnorix.compose.markdown.util.getNodeSpanStyle
import com.vladsch.flexmark.ast.Heading

class HeadingNodeStringBuilder : CompositeChildNodeStringBuilder<Heading>() {
    /**
     * The node itself is passed along with the theme, so the helper can choose a style for this
     * particular heading.
     */
    override fun getSpanStyle(
        node: Heading,
        markdownTheme: MarkdownTheme
    ): SpanStyle? = getNodeSpanStyle(markdownTheme, node)

    /**
     * Nullable like the span style; the result comes straight from the theme helper.
     */
    override fun getParagraphStyle(
        node: Heading,
        markdownTheme: MarkdownTheme
    ): ParagraphStyle? = getNodeParagraphStyle(markdownTheme, node)
}

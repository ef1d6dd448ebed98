/*
 * Supplies paragraph styling for flexmark Paragraph nodes to the inherited
 * CompositeChildNodeStringBuilder, which does the rest of the string building.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.ui.text.ParagraphStyle
import com.valnorix.compose.markdown.render.CompositeChildNodeStringBuilder
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.valnorix.compose.markdown.util.getNodeParagraphStyle
import com.vladsch.flexmark.ast.Paragraph

class ParagraphNodeStringBuilder: CompositeChildNodeStringBuilder<Paragraph>() {
    override fun getParagraphStyle(
        node: Paragraph,
        markdownTheme: MarkdownTheme,
    ): ParagraphStyle {
        // The style is read from the theme by getNodeParagraphStyle, which also gets the node.
        return getNodeParagraphStyle(markdownTheme, node)
    }
}

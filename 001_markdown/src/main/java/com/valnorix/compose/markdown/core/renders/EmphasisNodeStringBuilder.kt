/*
 * Supplies the span style for emphasis nodes by returning the theme's emphasis style as is, so a
 * null style passes straight through.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.ui.text.SpanStyle
import com.valnorix.compose.markdown.render.CompositeChildNodeStringBuilder
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.vladsch.flexmark.ast.Emphasis

class EmphasisNodeStringBuilder : CompositeChildNodeStringBuilder<Emphasis>() {
    override fun getSpanStyle(node: Emphasis, markdownTheme: MarkdownTheme): SpanStyle? {
        return markdownTheme.emphasis
    }
}

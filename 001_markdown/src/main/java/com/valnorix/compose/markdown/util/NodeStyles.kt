package com.valnorix.compose.markdown.util

import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.vladsch.flexmark.ast.Heading
import com.vladsch.flexmark.util.ast.Node

private fun MarkdownTheme.headingStyle(level: Int): TextStyle = when (level) {
    1 -> h1
    2 -> h2
    3 -> h3
    4 -> h4
    5 -> h5
    else -> h6
}

/**
 * The character style of a heading's level; null for other nodes.
 */
fun getNodeSpanStyle(markdownTheme: MarkdownTheme, node: Node): SpanStyle? =
    if (node is Heading) markdownTheme.headingStyle(node.level).toSpanStyle() else null

/**
 * The paragraph style of a heading's level, or of the theme's text for other nodes.
 */
fun getNodeParagraphStyle(markdownTheme: MarkdownTheme, node: Node): ParagraphStyle =
    if (node is Heading) {
        markdownTheme.headingStyle(node.level).toParagraphStyle()
    } else {
        markdownTheme.textStyle.toParagraphStyle()
    }

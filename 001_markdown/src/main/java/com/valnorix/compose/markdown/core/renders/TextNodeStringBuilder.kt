/*
 * Appends the text of a flexmark Text leaf to the AnnotatedString being built, with no styles,
 * annotations or inline content of its own.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.runtime.State
import androidx.compose.ui.text.AnnotatedString
import com.valnorix.compose.markdown.ActionHandler
import com.valnorix.compose.markdown.render.IInlineNodeStringBuilder
import com.valnorix.compose.markdown.render.MarkdownInlineView
import com.valnorix.compose.markdown.render.NodeStringBuilderContext
import com.valnorix.compose.markdown.render.RenderRegistry
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.valnorix.compose.markdown.util.contentText
import com.vladsch.flexmark.ast.Text

/**
 * The builder for the text node.
 */
class TextNodeStringBuilder : IInlineNodeStringBuilder<Text> {
    /**
     * Only the node and the builder receiver are used, and the theme, handler, indent level and
     * registry are ignored. The text therefore takes only the styles that callers have already
     * pushed on the builder.
     */
    override fun AnnotatedString.Builder.buildInlineNodeString(
        node: Text,
        inlineContentMap: MutableMap<String, MarkdownInlineView>,
        markdownTheme: MarkdownTheme,
        actionHandler: State<ActionHandler?>?,
        indentLevel: Int,
        isShowNotSupported: Boolean,
        renderRegistry: RenderRegistry,
        nodeStringBuilderContext: NodeStringBuilderContext,
    ) {
        // contentText() gives the string, and an empty result appends nothing.
        append(node.contentText())
    }
}

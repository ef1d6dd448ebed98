/*
 * Turns an inline code span into styled text inside an AnnotatedString. It appends the node's
 * content text under the theme's code style. Of the interface parameters, it reads only node and
 * markdownTheme. The inline-content map, action handler, indent level and registry are left
 * untouched.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.runtime.State
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.withStyle
import com.valnorix.compose.markdown.ActionHandler
import com.valnorix.compose.markdown.render.IInlineNodeStringBuilder
import com.valnorix.compose.markdown.render.MarkdownInlineView
import com.valnorix.compose.markdown.render.NodeStringBuilderContext
import com.valnorix.compose.markdown.render.RenderRegistry
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.valnorix.compose.markdown.util.contentText
import com.vladsch.flexmark.ast.Code

/**
 * Appends the text of an inline code node, styled with the theme's code style.
 */
class CodeNodeStringBuilder : IInlineNodeStringBuilder<Code> {

    override fun AnnotatedString.Builder.buildInlineNodeString(
        node: Code,
        inlineContentMap: MutableMap<String, MarkdownInlineView>,
        markdownTheme: MarkdownTheme,
        actionHandler: State<ActionHandler?>?,
        indentLevel: Int,
        isShowNotSupported: Boolean,
        renderRegistry: RenderRegistry,
        nodeStringBuilderContext: NodeStringBuilderContext
    ) {
        // withStyle pushes the span style, runs the block, then pops the style. The code style
        // therefore covers only this node's text, not text that later builders append.
        withStyle(markdownTheme.code.toSpanStyle()) {
            append(node.contentText())
        }
    }
}

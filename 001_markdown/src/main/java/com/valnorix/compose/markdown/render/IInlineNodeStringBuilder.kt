package com.valnorix.compose.markdown.render

import androidx.compose.runtime.State
import androidx.compose.ui.text.AnnotatedString
import com.valnorix.compose.markdown.ActionHandler
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.vladsch.flexmark.util.ast.Node

/**
 * Appends one node's text, with its styles, links and inline content, to an annotated string.
 */
interface IInlineNodeStringBuilder<T : Node> {
    fun AnnotatedString.Builder.buildInlineNodeString(
        node: T,
        inlineContentMap: MutableMap<String, MarkdownInlineView>,
        markdownTheme: MarkdownTheme,
        actionHandler: State<ActionHandler?>?,
        indentLevel: Int,
        isShowNotSupported: Boolean,
        renderRegistry: RenderRegistry,
        nodeStringBuilderContext: NodeStringBuilderContext,
    )
}

/**
 * Runs [appender] on [node] into [builder]. The registry maps each node class to the builder
 * written for it, so the appender accepts the node.
 */
@Suppress("UNCHECKED_CAST")
fun buildMarkdownInlineNodeString(
    appender: IInlineNodeStringBuilder<*>,
    node: Node,
    inlineContentMap: MutableMap<String, MarkdownInlineView>,
    markdownTheme: MarkdownTheme,
    indentLevel: Int,
    actionHandler: State<ActionHandler?>?,
    renderRegistry: RenderRegistry,
    isShowNotSupported: Boolean,
    builder: AnnotatedString.Builder,
    nodeStringBuilderContext: NodeStringBuilderContext,
) {
    with(appender as IInlineNodeStringBuilder<Node>) {
        builder.buildInlineNodeString(
            node,
            inlineContentMap,
            markdownTheme,
            actionHandler,
            indentLevel,
            isShowNotSupported,
            renderRegistry,
            nodeStringBuilderContext,
        )
    }
}

/*
 * Builds a node's styled text in three steps: push the optional paragraph and span styles, append
 * the children through buildChildNodeAnnotatedString, then pop them. Subclasses override only the
 * two style getters, and the base class does the pushing and popping.
 */
package com.valnorix.compose.markdown.render

import androidx.compose.runtime.State
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.SpanStyle
import com.valnorix.compose.markdown.ActionHandler
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.vladsch.flexmark.util.ast.Node

/**
 * Builds a node's children inside the node's own paragraph and span styles; subclasses give the
 * styles, and null adds none.
 */
abstract class CompositeChildNodeStringBuilder<T : Node> : IInlineNodeStringBuilder<T> {
    open fun getSpanStyle(node: T, markdownTheme: MarkdownTheme): SpanStyle? = null

    open fun getParagraphStyle(node: T, markdownTheme: MarkdownTheme): ParagraphStyle? = null

    override fun AnnotatedString.Builder.buildInlineNodeString(
        node: T,
        inlineContentMap: MutableMap<String, MarkdownInlineView>,
        markdownTheme: MarkdownTheme,
        actionHandler: State<ActionHandler?>?,
        indentLevel: Int,
        isShowNotSupported: Boolean,
        renderRegistry: RenderRegistry,
        nodeStringBuilderContext: NodeStringBuilderContext,
    ) {
        val paragraphStyle = getParagraphStyle(node, markdownTheme)
        val spanStyle = getSpanStyle(node, markdownTheme)
        // pushStyle returns an index, and pop(index) ends that style together with any style
        // pushed after it.
        val paragraphIndex = paragraphStyle?.let { pushStyle(it) }
        val spanIndex = spanStyle?.let { pushStyle(it) }
        buildChildNodeAnnotatedString(
            node,
            indentLevel,
            inlineContentMap,
            markdownTheme,
            renderRegistry,
            actionHandler,
            isShowNotSupported,
            nodeStringBuilderContext,
        )
        // The span is popped before the paragraph, the reverse of the push order, so the two stay
        // nested and no style leaks past this node's children.
        spanIndex?.let { pop(it) }
        paragraphIndex?.let { pop(it) }
    }
}

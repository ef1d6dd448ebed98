@file:JvmName("LinkNodeStringBuilderKt")

package com.valnorix.compose.markdown.core.renders

import androidx.compose.runtime.State
import androidx.compose.ui.text.AnnotatedString

import com.valnorix.compose.markdown.ActionHandler
import com.valnorix.compose.markdown.render.MarkdownInlineView
import com.valnorix.compose.markdown.render.NodeStringBuilderContext
import com.valnorix.compose.markdown.render.RenderRegistry
import com.valnorix.compose.markdown.render.buildChildNodeAnnotatedString
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.vladsch.flexmark.util.ast.Node

/**
 * Appends the node's children to this builder with their own inline styling. Shared by both link
 * builders. Note the argument order differs from buildInlineNodeString: indentLevel comes second
 * and actionHandler follows renderRegistry.
 */
internal fun AnnotatedString.Builder.buildStyleString(
    node: Node,
    indentLevel: Int,
    inlineContentMap: MutableMap<String, MarkdownInlineView>,
    markdownTheme: MarkdownTheme,
    renderRegistry: RenderRegistry,
    actionHandler: State<ActionHandler?>?,
    isShowNotSupported: Boolean,
    nodeStringBuilderContext: NodeStringBuilderContext
) {
    buildChildNodeAnnotatedString(
        node,
        indentLevel,
        inlineContentMap,
        markdownTheme,
        renderRegistry,
        actionHandler,
        isShowNotSupported,
        nodeStringBuilderContext
    )
}

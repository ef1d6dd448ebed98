/*
 * Turns a flexmark Link node into a clickable span of text. A URL link annotation, styled with the
 * theme's link style and given a listener built from the action handler state and the node, wraps
 * the text built from the node's children. buildStyleString is the shared step that builds that
 * child text, and the link-reference builder uses it too.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.runtime.State
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.withLink

import com.valnorix.compose.markdown.ActionHandler
import com.valnorix.compose.markdown.MarkdownLinkInteractionListener
import com.valnorix.compose.markdown.render.IInlineNodeStringBuilder
import com.valnorix.compose.markdown.render.MarkdownInlineView
import com.valnorix.compose.markdown.render.NodeStringBuilderContext
import com.valnorix.compose.markdown.render.RenderRegistry
import com.valnorix.compose.markdown.render.buildChildNodeAnnotatedString
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.vladsch.flexmark.ast.Link
import com.vladsch.flexmark.util.ast.Node

class LinkNodeStringBuilder : IInlineNodeStringBuilder<Link> {
    override fun AnnotatedString.Builder.buildInlineNodeString(
        node: Link,
        inlineContentMap: MutableMap<String, MarkdownInlineView>,
        markdownTheme: MarkdownTheme,
        actionHandler: State<ActionHandler?>?,
        indentLevel: Int,
        isShowNotSupported: Boolean,
        renderRegistry: RenderRegistry,
        nodeStringBuilderContext: NodeStringBuilderContext
    ) {
        // The handler state may be null; it is handed to the listener together with the Link node
        // itself.
        val interactionListener = MarkdownLinkInteractionListener(action = actionHandler, node = node)
        // The URL is taken as given by toString, without unescaping, and an empty URL still gets
        // an annotation; the LinkRef builder behaves differently on both points.
        val linkAnnotation = LinkAnnotation.Url(node.url.toString(), styles = markdownTheme.link, linkInteractionListener = interactionListener)
        // The children are built inside withLink, so the annotation covers exactly the range of
        // text they append.
        withLink(linkAnnotation) {
            buildStyleString(node, indentLevel, inlineContentMap, markdownTheme, renderRegistry, actionHandler, isShowNotSupported, nodeStringBuilderContext)
        }
    }
}

/**
 * Every argument is forwarded to buildChildNodeAnnotatedString. This parameter order differs from
 * buildInlineNodeString (indentLevel second, actionHandler after renderRegistry), so callers must
 * follow this one.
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

/*
 * Renders a reference-style link, such as text followed by a bracketed label, as a clickable span.
 * The URL comes from the matching reference definition in the node's document. If no definition is
 * found, the reference label itself is used. A blank result leaves the text unlinked. Both
 * branches build the visible text through buildStyleString, so only the link annotation differs
 * between them.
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
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.vladsch.flexmark.ast.LinkRef

class LinkRefNodeStringBuilder : IInlineNodeStringBuilder<LinkRef> {
    override fun AnnotatedString.Builder.buildInlineNodeString(
        node: LinkRef,
        inlineContentMap: MutableMap<String, MarkdownInlineView>,
        markdownTheme: MarkdownTheme,
        actionHandler: State<ActionHandler?>?,
        indentLevel: Int,
        isShowNotSupported: Boolean,
        renderRegistry: RenderRegistry,
        nodeStringBuilderContext: NodeStringBuilderContext
    ) {
        // The lookup may return null, and the safe calls below handle that case.
        val referenceNode = node.getReferenceNode(node.document)
        // Use the referenced definition's URL when defined, otherwise fall back to the reference text
        val linkUrl = if (node.isDefined) referenceNode?.url?.unescape() ?: node.reference.unescape() else node.reference.unescape()
        // An empty or whitespace-only reference gives a blank URL and no annotation. An undefined
        // label such as guide is not blank, so the text guide becomes the URL.
        if (linkUrl.isNotBlank()) {
            val interactionListener = MarkdownLinkInteractionListener(action = actionHandler, node = node)
            val linkAnnotation = LinkAnnotation.Url(linkUrl, styles = markdownTheme.link, linkInteractionListener = interactionListener)
            withLink(linkAnnotation) {
                buildStyleString(node, indentLevel, inlineContentMap, markdownTheme, renderRegistry, actionHandler, isShowNotSupported, nodeStringBuilderContext)
            }
        } else {
            // The same child text is built without withLink, so it has no link style and no
            // interaction listener.
            buildStyleString(node, indentLevel, inlineContentMap, markdownTheme, renderRegistry, actionHandler, isShowNotSupported, nodeStringBuilderContext)
        }
    }
}

/*
 * Renders a parsed autolink node into an annotated string as a clickable URL link, with its child
 * nodes rendered inside the link. The node's text becomes the URL, and the styling comes from the
 * constructor or else the theme. Clicks go through AutoLinkInteractionListener to the action
 * handler.
 */
package com.valnorix.compose.markdown.autolink

import androidx.compose.runtime.State
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.withLink
import com.valnorix.compose.markdown.ActionHandler
import com.valnorix.compose.markdown.render.IInlineNodeStringBuilder
import com.valnorix.compose.markdown.render.MarkdownInlineView
import com.valnorix.compose.markdown.render.NodeStringBuilderContext
import com.valnorix.compose.markdown.render.RenderRegistry
import com.valnorix.compose.markdown.render.buildChildNodeAnnotatedString
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.vladsch.flexmark.ast.AutoLink

/**
 * When linkStyles is non-null, it overrides the theme's link styles for every autolink this
 * builder renders.
 */
class AutoLinkNodeStringBuilder(
    private val linkStyles: TextLinkStyles? = null
) : IInlineNodeStringBuilder<AutoLink> {

    /**
     * 构建内联节点的 AnnotatedString 表示
     *
     * @param node 当前要处理的内联节点
     * @param nodeStringBuilderContext 当前节点上下文
     */
    override fun AnnotatedString.Builder.buildInlineNodeString(
        node: AutoLink,
        inlineContentMap: MutableMap<String, MarkdownInlineView>,
        markdownTheme: MarkdownTheme,
        actionHandler: State<ActionHandler?>?,
        indentLevel: Int,
        isShowNotSupported: Boolean,
        renderRegistry: RenderRegistry,
        nodeStringBuilderContext: NodeStringBuilderContext
    ) {
        val listener = AutoLinkInteractionListener(actionHandler, node)
        // The node text is used unchanged as the URL, with no scheme added, unlike the mail
        // builder, which adds a prefix.
        val text = node.text.toString()

        val linkAnnotation = LinkAnnotation.Url(
            url = text,
            styles = linkStyles ?: markdownTheme.link,
            linkInteractionListener = listener
        )

        // Child nodes are built inside withLink, so all the visible text of the autolink shares
        // one link range and one listener, whatever inline nodes it contains.
        withLink(linkAnnotation) {
            buildChildNodeAnnotatedString(
                parent = node,
                indentLevel = indentLevel,
                nodeStringBuilderContext = nodeStringBuilderContext,
                inlineContentMap = inlineContentMap,
                renderRegistry = renderRegistry,
                markdownTheme = markdownTheme,
                actionHandler = actionHandler,
                isShowNotSupported = isShowNotSupported
            )
        }
    }
}

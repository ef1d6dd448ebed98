/*
 * Renders a parsed email link node as a clickable mailto link in an annotated string, with its
 * child nodes rendered as the visible text. The URL is the node text with a mailto prefix ensured,
 * and the styles come from the constructor or else the theme. Clicks go to
 * MailLinkInteractionListener, which hands the URL to the action handler.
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
import com.vladsch.flexmark.ast.MailLink

class MailLinkNodeStringBuilder(
    private val linkStyles: TextLinkStyles? = null
) : IInlineNodeStringBuilder<MailLink> {

    /**
     * 构建内联节点的 AnnotatedString 表示
     *
     * @param node 当前要处理的内联节点
     * @param nodeStringBuilderContext 当前节点上下文
     */
    override fun AnnotatedString.Builder.buildInlineNodeString(
        node: MailLink,
        inlineContentMap: MutableMap<String, MarkdownInlineView>,
        markdownTheme: MarkdownTheme,
        actionHandler: State<ActionHandler?>?,
        indentLevel: Int,
        isShowNotSupported: Boolean,
        renderRegistry: RenderRegistry,
        nodeStringBuilderContext: NodeStringBuilderContext
    ) {
        val listener = MailLinkInteractionListener(actionHandler, node)

        val text = node.text.toString()
        // The prefix is added only when missing, so user@host becomes mailto:user@host, while
        // mailto:user@host is kept and never doubled. The check is case-sensitive.
        val mailto = if (text.startsWith("mailto:")) text else "mailto:$text"

        val linkAnnotation = LinkAnnotation.Url(
            url = mailto,
            styles = linkStyles ?: markdownTheme.link,
            linkInteractionListener = listener
        )

        // Children render inside the link, so the displayed address stays as the text that was
        // written, without the added prefix.
        withLink(linkAnnotation) {
            buildChildNodeAnnotatedString(
                parent = node,
                indentLevel = indentLevel,
                nodeStringBuilderContext = nodeStringBuilderContext,
                inlineContentMap = inlineContentMap,
                markdownTheme = markdownTheme,
                renderRegistry = renderRegistry,
                actionHandler = actionHandler,
                isShowNotSupported = isShowNotSupported
            )
        }
    }
}

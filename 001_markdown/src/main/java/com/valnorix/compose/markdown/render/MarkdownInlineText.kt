/*
 * Renders a Markdown node's inline children as one styled text block. MarkdownInlineText uses a
 * renderer from the render registry when one is set and otherwise falls back to
 * DefaultMarkdownInlineText. The default path measures the available space, has
 * rememberMarkdownAnnotatedStringResult build an annotated string through markdownText, and hands
 * it to RichText. When the node opens a list item, the first line's layout metrics are written
 * into the shared LocalNodeDataMap under that list item.
 */
package com.valnorix.compose.markdown.render

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import com.valnorix.compose.markdown.ActionHandler
import com.valnorix.compose.markdown.config.LocalNodeDataMap
import com.valnorix.compose.markdown.config.currentActionHandler
import com.valnorix.compose.markdown.config.currentRenderRegistry
import com.valnorix.compose.markdown.config.currentTheme
import com.valnorix.compose.markdown.config.isShowNotSupported
import com.valnorix.compose.markdown.core.renders.FirstLineMetrics
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.valnorix.compose.markdown.util.contentText
import com.valnorix.compose.markdown.util.isInQuoteBlock
import com.valnorix.compose.markdown.widget.richtext.RichText
import com.vladsch.flexmark.ast.ListItem
import com.vladsch.flexmark.util.ast.Node
import kotlinx.collections.immutable.persistentMapOf
import java.util.LinkedHashMap

/**
 * Composable function that renders inline Markdown text.
 *
 * This function takes an inline Markdown node and renders it using RichText.
 * It automatically collects all inline content (images, annotations, etc.) and
 * provides them to the RichText widget.
 *
 * @param parent The parent Markdown node to render as inline text.
 * @param modifier The modifier to apply to this composable.
 * @param textAlign The alignment of the text. Default is Start.
 * @param textStyle Optional text style to apply. If null, uses the theme's default text style.
 */
@Composable
fun MarkdownInlineText(
    parent: Node,
    modifier: Modifier = Modifier,
    textAlign: TextAlign = TextAlign.Start,
    textStyle: TextStyle? = null
) {
    val renderRegistry = currentRenderRegistry()
    // A custom inline renderer in the registry fully replaces the default path, so none of the
    // default styling or list metrics logic runs.
    if (renderRegistry.markdownInlineTextRenderer == null) {
        DefaultMarkdownInlineText(parent, modifier, textAlign, textStyle)
        return
    }
    renderRegistry.markdownInlineTextRenderer.invoke(parent, modifier, textAlign, textStyle)
}

/**
 * Default renderer: it sizes itself from the incoming constraints and applies the theme, block
 * quote style and list item handling.
 */
@Composable
private fun DefaultMarkdownInlineText(
    parent: Node,
    modifier: Modifier = Modifier,
    textAlign: TextAlign = TextAlign.Start,
    textStyle: TextStyle? = null
) {
    BoxWithConstraints(
        modifier = modifier
    ) {
        val theme = currentTheme()
        // Keyed on the four dimensions, so the constraints object, and everything remembered from
        // it below, is rebuilt only when the available size changes.
        val constraints =
            remember(
                maxWidth,
                maxHeight,
                minWidth,
                minHeight,
            ) {
                TextSizeConstraints(
                    maxWidth,
                    maxHeight,
                    minHeight,
                    minWidth
                )
            }

        val annotatedString = rememberMarkdownAnnotatedStringResult(
            node = parent,
            textSizeConstraints = constraints,
            textAlign = textAlign,
            textStyle = textStyle
        )
        // Inside a block quote the theme's quote style is layered on top; elsewhere it stays null,
        // and TextStyle.merge(null) leaves the base style unchanged.
        val quoteTextStyle = if (parent.isInQuoteBlock()) {
            theme.blockQuoteTheme.textStyle
        } else null
        val mergedTextStyle = (textStyle ?: theme.textStyle).merge(quoteTextStyle)

        // True only when this node is its ListItem's first child. For example, the paragraph of "-
        // foo" qualifies, but a second paragraph in the same item does not.
        val isFirstLineInListItem =
            if (parent.parent is ListItem) parent == (parent.parent as ListItem).firstChild else false
        val listItem = if (isFirstLineInListItem) parent.parent else null
        // The data map is read only for first lines of list items, so other text never writes into
        // it.
        val nodeDataMap = if (listItem != null) LocalNodeDataMap.current else null
        // The layout callback is attached only for list item first lines and is remembered per map
        // and item, so recompositions reuse the same lambda.
        RichText(
            text = annotatedString.text,
            inlineContent = annotatedString.inlineContent,
            onTextLayout = if (listItem == null) null else remember(nodeDataMap, listItem) {
                { lineIndex: Int, textLayoutResult: TextLayoutResult ->
                    if (lineIndex == 0 && nodeDataMap != null) {
                        // Only line index 0 is recorded, keyed by the list item rather than the
                        // text node, so code reading LocalNodeDataMap for that item sees its first
                        // line's metrics.
                        nodeDataMap[listItem] = FirstLineMetrics.fromTextLayoutResult(textLayoutResult)
                    }
                }
            },
            textAlign = textAlign,
            style = mergedTextStyle,
            modifier = Modifier
                .wrapContentHeight()
                .widthIn(minWidth, maxWidth)
        )
    }
}


/**
 * Builds the annotated text and inline content for a node. The result is cached until the node,
 * theme, registry, action handler, unsupported flag or builder context changes.
 */
@Composable
fun rememberMarkdownAnnotatedStringResult(
    node: Node,
    textSizeConstraints: TextSizeConstraints,
    textAlign: TextAlign = TextAlign.Start,
    textStyle: TextStyle? = null
): MarkdownAnnotatedStringResult {
    val markdownTheme = currentTheme()
    val renderRegistry: RenderRegistry = currentRenderRegistry()
    val actionHandler = currentActionHandler()
    val isShowNotSupported = isShowNotSupported()


    val nodeStringBuilderContext = rememberNodeStringBuilderContext(
        textSizeConstraints = textSizeConstraints,
        textAlign = textAlign,
        textStyle = textStyle
    )

    return remember(
        node,
        markdownTheme,
        renderRegistry,
        actionHandler,
        isShowNotSupported,
        nodeStringBuilderContext
    ) {
        // Inline rendering starts at indent level 1, unlike markdownText's default of 0.
        val (text, inlineContentMap) = markdownText(
            node = node,
            markdownTheme = markdownTheme,
            renderRegistry = renderRegistry,
            actionHandler = actionHandler,
            indentLevel = 1,
            isShowNotSupported = isShowNotSupported,
            nodeStringBuilderContext = nodeStringBuilderContext
        )
        // Only rich text inline views are passed on as inline content
        val inlineContent = persistentMapOf<String, InlineTextContent>().builder()
        // Inline views of any other kind are left out of the map handed to RichText, even though
        // markdownText still returns them.
        inlineContentMap.forEach { (key, value) ->
            if (value is MarkdownInlineView.MarkdownRichTextInlineContent) {
                inlineContent[key] = value.inlineContent
            }
        }
        MarkdownAnnotatedStringResult(
            text = text,
            inlineContent = inlineContent.build()
        )
    }
}


/**
 * Turns one node into an annotated string plus the inline views its builder registered. A node
 * whose class has no registered string builder becomes either a visible placeholder or its plain
 * content text.
 */
fun markdownText(
    node: Node,
    markdownTheme: MarkdownTheme,
    renderRegistry: RenderRegistry,
    actionHandler: State<ActionHandler?>? = null,
    indentLevel: Int = 0,
    isShowNotSupported: Boolean,
    nodeStringBuilderContext: NodeStringBuilderContext
): Pair<AnnotatedString, Map<String, MarkdownInlineView>> {
    // A LinkedHashMap keeps the inline views in the order they were added while the string is
    // built.
    val inlineContentMap = LinkedHashMap<String, MarkdownInlineView>()
    val builder = AnnotatedString.Builder()
    // The builder lookup uses the node's runtime class.
    val nodeStringBuilder = renderRegistry.getInlineNodeStringBuilder(node::class.java)
    if (nodeStringBuilder != null) {
        buildMarkdownInlineNodeString(
            appender = nodeStringBuilder,
            node = node,
            inlineContentMap = inlineContentMap,
            markdownTheme = markdownTheme,
            indentLevel = indentLevel,
            actionHandler = actionHandler,
            renderRegistry = renderRegistry,
            isShowNotSupported = isShowNotSupported,
            builder = builder,
            nodeStringBuilderContext = nodeStringBuilderContext
        )
    } else {
        // With the flag on, an Emphasis node that has no builder renders as "[Unsupported:
        // Emphasis]", using the class's simple name.
        if (isShowNotSupported) {
            builder.append("[Unsupported: ${node.javaClass.simpleName}]")
        } else {
            builder.append(node.contentText())
        }
    }
    return builder.toAnnotatedString() to inlineContentMap
}

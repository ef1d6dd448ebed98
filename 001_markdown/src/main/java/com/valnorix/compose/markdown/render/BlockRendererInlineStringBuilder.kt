/*
 * Lets a block-level node sit inside an annotated string. Instead of appending text, it adds an
 * inline-content entry whose embedded view runs the wrapped block renderer on the node. That entry
 * is registered in the supplied inlineContentMap.
 */
package com.valnorix.compose.markdown.render

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString.Builder
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.unit.sp

import com.valnorix.compose.markdown.ActionHandler
import com.valnorix.compose.markdown.style.MarkdownTheme
import com.valnorix.compose.markdown.widget.richtext.RichTextInlineContent
import com.vladsch.flexmark.util.ast.Block

/**
 * The in-projection lets a renderer written for T or any supertype of T serve here, so one
 * renderer can be shared across several Block subclasses.
 */
internal class BlockRendererInlineStringBuilder<T : Block>(private val blockRenderer: IBlockRenderer<in T>) :
    IInlineNodeStringBuilder<T> {


    override fun Builder.buildInlineNodeString(
        node: T,
        inlineContentMap: MutableMap<String, MarkdownInlineView>,
        markdownTheme: MarkdownTheme,
        actionHandler: State<ActionHandler?>?,
        indentLevel: Int,
        isShowNotSupported: Boolean,
        renderRegistry: RenderRegistry,
        nodeStringBuilderContext: NodeStringBuilderContext,
    ) {
        // The block is rendered as an embedded view laid out as its own block; the placeholder is only a marker.
        appendMarkdownInlineContent(
            id = node::class.java.simpleName,
            embeddedContent = RichTextInlineContent.EmbeddedRichTextInlineContent(
                placeholder = Placeholder(
                    width = 1.sp,
                    height = 1.sp,
                    placeholderVerticalAlign = PlaceholderVerticalAlign.Center
                ),
                richTextViewAsBlock = true,
                embeddedView = {
                    blockRenderer.Invoke(node, Modifier.fillMaxWidth())
                }
            ), targetInlineContentMap = inlineContentMap
        )
    }

}

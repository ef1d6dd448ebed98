package com.valnorix.compose.markdown.render

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import com.vladsch.flexmark.util.ast.Node

/**
 * Draws a block's inline text in place of the default [MarkdownInlineText].
 */
typealias MarkdownInlineTextRenderer =
    @Composable (parent: Node, modifier: Modifier, textAlign: TextAlign, textStyle: TextStyle?) -> Unit

/**
 * Maps each node class to its block renderer and inline string builder. Lookups use the exact
 * runtime class; a subclass gets no renderer of its parent class.
 */
@Immutable
class RenderRegistry(
    private val blockRenderers: Map<Class<out Node>, IBlockRenderer<*>>,
    private val inlineNodeStringBuilders: Map<Class<out Node>, IInlineNodeStringBuilder<*>>,
    val markdownInlineTextRenderer: MarkdownInlineTextRenderer? = null,
) {
    fun getBlockRenderer(nodeClass: Class<out Node>): IBlockRenderer<*>? = blockRenderers[nodeClass]

    fun getInlineNodeStringBuilder(nodeClass: Class<out Node>): IInlineNodeStringBuilder<*>? =
        inlineNodeStringBuilders[nodeClass]
}

package com.valnorix.compose.markdown.core.renders

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.valnorix.compose.markdown.render.IBlockRenderer
import com.valnorix.compose.markdown.render.MarkdownInlineText
import com.vladsch.flexmark.util.ast.Block

/**
 * A generic renderer for text-based block nodes in a Markdown document.
 *
 * This class implements the [IBlockRenderer] interface and provides a default
 * implementation for rendering text blocks using [MarkdownInlineText].
 *
 * @param T The type of the block node to be rendered, which must implement [Block].
 */
open class TextBlockRenderer<T : Block> : IBlockRenderer<T> {

    /**
     * Renders the given block node using the [MarkdownInlineText] composable function.
     *
     * @param node The block node to be rendered.
     * @param modifier A [Modifier] instance used to adjust the layout or behavior of the rendered content.
     */
    @Composable
    override fun Invoke(node: T, modifier: Modifier) {
        // The whole block goes to MarkdownInlineText, so subclasses such as ParagraphRenderer need
        // no code of their own; override Invoke to lay a block out differently.
        MarkdownInlineText(node, modifier)
    }
}

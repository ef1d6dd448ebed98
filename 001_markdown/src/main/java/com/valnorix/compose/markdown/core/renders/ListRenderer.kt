/*
 * Composable renderer for list blocks that stacks the block's children from the top. The spacer
 * height passed to MarkdownChildren depends on whether flexmark marks the list as loose.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.valnorix.compose.markdown.config.currentTheme
import com.valnorix.compose.markdown.render.IBlockRenderer
import com.valnorix.compose.markdown.render.MarkdownChildren
import com.vladsch.flexmark.ast.ListBlock

/**
 * Open class, so subclasses for particular list types can override Invoke.
 */
open class ListRenderer<T : ListBlock> : IBlockRenderer<T> {
    @Composable
    override fun Invoke(node: T, modifier: Modifier) {
        val markdownTheme = currentTheme()

        // Loose lists use the regular spacer height, tight lists use the list theme's tighter spacing
        val spacerHeight =
            if (node.isLoose) markdownTheme.spacerTheme.spacerHeight else markdownTheme.listTheme.tightListSpacerHeight

        // Item layout and spacing are delegated entirely to MarkdownChildren.
        MarkdownChildren(
            node = node,
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            spacerHeight = spacerHeight
        )
    }
}

package com.valnorix.compose.markdown.render

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.valnorix.compose.markdown.config.currentRenderRegistry
import com.valnorix.compose.markdown.config.currentTheme
import com.vladsch.flexmark.util.ast.Block
import com.vladsch.flexmark.util.ast.Node

/**
 * Draws the direct children of [node] in a column, each through [MarkdownNode], with [spacer]
 * between two children and [lastSpacer] after the last one.
 */
@Composable
fun MarkdownChildren(
    node: Node,
    modifier: Modifier = Modifier,
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    spacerHeight: Dp = currentTheme().spacerTheme.spacerHeight,
    childModifierFactory: (child: Node) -> Modifier = { Modifier },
    spacer: @Composable () -> Unit = { Spacer(Modifier.height(spacerHeight)) },
    lastSpacer: @Composable () -> Unit = {},
    beforeEachChildContent: @Composable (child: Node, parent: Node) -> Unit = { _, _ -> },
) {
    Column(modifier = modifier, verticalArrangement = verticalArrangement) {
        var child = node.firstChild
        while (child != null) {
            if (child != node.firstChild) spacer()
            beforeEachChildContent(child, node)
            MarkdownNode(child, childModifierFactory(child))
            child = child.next
        }
        lastSpacer()
    }
}

/**
 * Draws [node] through the block renderer registered for its exact class. A node with none is
 * drawn as inline text, which shows its plain text or the unsupported marker.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun MarkdownNode(node: Node, modifier: Modifier = Modifier) {
    val renderer = currentRenderRegistry().getBlockRenderer(node::class.java) as IBlockRenderer<Block>?
    if (renderer != null && node is Block) {
        renderer.Invoke(node, modifier)
    } else {
        MarkdownInlineText(node, modifier)
    }
}

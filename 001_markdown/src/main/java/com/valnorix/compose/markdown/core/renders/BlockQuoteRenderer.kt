/*
 * Renders a flexmark block quote as a full-width box with a themed background shape and a vertical
 * border line along its left edge, with the quote's children laid out inside. BlockQuoteRenderer
 * only forwards to MarkdownBlockQuote. MarkdownBlockQuote reads colors, shape, padding and spacing
 * from currentTheme() and passes the built modifier and spacer slots to MarkdownChildren.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import com.valnorix.compose.markdown.config.currentTheme
import com.valnorix.compose.markdown.render.IBlockRenderer
import com.valnorix.compose.markdown.render.MarkdownChildren
import com.vladsch.flexmark.ast.BlockQuote

class BlockQuoteRenderer : IBlockRenderer<BlockQuote> {
    @Composable
    override fun Invoke(node: BlockQuote, modifier: Modifier) {
        MarkdownBlockQuote(node, modifier)
    }
}

@Composable
internal fun MarkdownBlockQuote(node: BlockQuote, modifier: Modifier = Modifier) {

    val theme = currentTheme()
    val blockQuoteTheme = theme.blockQuoteTheme

    val borderColor = blockQuoteTheme.borderColor

    val spacerHeight = theme.spacerTheme.spacerHeight
    val backgroundColor = blockQuoteTheme.backgroundColor
    val shape = blockQuoteTheme.shape

    // Background and drawBehind come before padding, so they cover the whole box including the
    // padded area, while the padding only insets the children.
    val contentModifier = modifier
        .fillMaxWidth()
        .wrapContentHeight()
        .background(
            backgroundColor,
            shape
        )
        .drawBehind(
            remember(
                blockQuoteTheme, borderColor
            ) {
                {
                    // Centering the stroke at half its width keeps it fully inside the box: a 4px
                    // stroke drawn at x = 2 covers 0 to 4.
                    val strokeWidth = blockQuoteTheme.borderWidth.toPx()
                    val x = strokeWidth / 2
                    drawLine(
                        borderColor,
                        Offset(x, 0f),
                        end = Offset(x, size.height),
                        strokeWidth = strokeWidth
                    )
                }
            }
        )
        .padding(blockQuoteTheme.padding)

    MarkdownChildren(
        node = node,
        modifier = contentModifier,
        childModifierFactory = remember { { Modifier } },
        spacer = {
            Spacer(Modifier.height(spacerHeight))
        },
        lastSpacer = {
            if (node.lastChild !is BlockQuote) {
                // No trailing spacer when the last child is a nested BlockQuote, since that nested
                // quote adds its own unless it also ends in a quote.
                Spacer(Modifier.height(spacerHeight))
            }
        }
    )
}

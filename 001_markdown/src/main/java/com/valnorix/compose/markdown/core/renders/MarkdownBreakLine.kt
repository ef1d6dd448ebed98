/*
 * Draws a thematic break as a full-width horizontal divider using the theme's break-line color and
 * height.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.valnorix.compose.markdown.config.currentTheme
import com.vladsch.flexmark.ast.ThematicBreak

@Composable
internal fun BreakLine(node: ThematicBreak, modifier: Modifier = Modifier) {
    val markdownTheme = currentTheme()
    val color = markdownTheme.breakLineColor
    val thickness = markdownTheme.breakLineHeight

    // breakLineHeight sets both the modifier height and the line thickness, so the divider's
    // layout box is exactly as tall as the drawn line.
    HorizontalDivider(
        modifier = modifier
            .height(markdownTheme.breakLineHeight)
            .fillMaxWidth(),
        thickness = thickness,
        color = color
    )
}

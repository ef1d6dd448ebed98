/*
 * Default list-marker renderer that works in two steps. measureMarker lays out the text from
 * getMarkerText with the given style. drawMarker then draws that layout at the left edge. The
 * result from measureMarker must be passed to drawMarker.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText

import com.valnorix.compose.markdown.style.MarkerAlignment
import com.valnorix.compose.markdown.util.getMarkerText
import com.vladsch.flexmark.ast.ListItem

internal class ListItemMarkerRendererImpl<T : ListItem> : ListItemMarkerRenderer<T> {

    override fun measureMarker(textMeasurer: TextMeasurer, node: T, style: TextStyle): TextLayoutResult {
        val marker = getMarkerText(node)
        return textMeasurer.measure(
            text = marker,
            style = style
        )
    }

    override fun DrawScope.drawMarker(
        textLayoutResult: TextLayoutResult,
        firstLineMetrics: FirstLineMetrics,
        alignment: MarkerAlignment
    ) {
        // The vertical offset depends on both the marker's own layout and the first line's metrics
        // for the chosen alignment. The horizontal offset is always 0.
        val yPosition = firstLineMetrics.computeMarkerYOffset(textLayoutResult, alignment)
        drawText(
            textLayoutResult,
            topLeft = Offset(0f, yPosition)
        )
    }
}

/*
 * Measures and draws a checkbox glyph as the marker of a task list item: measureMarker lays out
 * the glyph text, and drawMarker paints that same layout result at a vertical offset taken from
 * the item's first line metrics.
 */
package com.valnorix.compose.markdown.task

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText

import com.valnorix.compose.markdown.core.renders.FirstLineMetrics
import com.valnorix.compose.markdown.core.renders.ListItemMarkerRenderer
import com.valnorix.compose.markdown.style.MarkerAlignment
import com.vladsch.flexmark.ext.gfm.tasklist.TaskListItem

class TaskListMarkerRenderer : ListItemMarkerRenderer<TaskListItem> {
    override fun measureMarker(
        textMeasurer: TextMeasurer,
        node: TaskListItem,
        style: TextStyle
    ): TextLayoutResult {
        // Done items get a checked box, all others an empty box.
        val text = if (node.isItemDoneMarker) "☑" else "☐"
        return textMeasurer.measure(text, style)
    }

    override fun DrawScope.drawMarker(
        textLayoutResult: TextLayoutResult,
        firstLineMetrics: FirstLineMetrics,
        alignment: MarkerAlignment
    ) {
        val y = firstLineMetrics.computeMarkerYOffset(
            textLayoutResult, alignment
        )
        // x stays 0, so the marker starts at the left edge of its draw area.
        drawText(textLayoutResult, topLeft = Offset(0f, y))
    }
}

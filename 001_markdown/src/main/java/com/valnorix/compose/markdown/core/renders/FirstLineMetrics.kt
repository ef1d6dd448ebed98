package com.valnorix.compose.markdown.core.renders

import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.TextLayoutResult
import com.valnorix.compose.markdown.style.MarkerAlignment

/**
 * The vertical position of the first line of a list item's text, in that text's coordinates,
 * which a marker is lined up with.
 */
@Immutable
data class FirstLineMetrics(
    val top: Float,
    val bottom: Float,
    val baseline: Float,
) {
    /**
     * The y at which to draw [marker] so that it meets the first line as [alignment] says; 0 when
     * the metrics are unspecified.
     */
    fun computeMarkerYOffset(marker: TextLayoutResult, alignment: MarkerAlignment): Float {
        if (baseline.isNaN()) return 0f
        return when (alignment) {
            MarkerAlignment.Top -> top
            MarkerAlignment.Center -> (top + bottom - marker.size.height) / 2f
            MarkerAlignment.Baseline -> baseline - marker.firstBaseline
        }
    }

    companion object {
        val unspecified = FirstLineMetrics(Float.NaN, Float.NaN, Float.NaN)

        fun fromTextLayoutResult(textLayoutResult: TextLayoutResult): FirstLineMetrics =
            FirstLineMetrics(
                top = textLayoutResult.getLineTop(0),
                bottom = textLayoutResult.getLineBottom(0),
                baseline = textLayoutResult.getLineBaseline(0),
            )
    }
}

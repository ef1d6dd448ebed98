package com.valnorix.compose.markdown.latex

import androidx.compose.ui.graphics.Color

/**
 * How [LatexImage] draws a formula: its text size in pixels and its colour.
 */
data class LatexConfig(
    val textSize: Float = 40f,
    val color: Color = Color.Black,
)

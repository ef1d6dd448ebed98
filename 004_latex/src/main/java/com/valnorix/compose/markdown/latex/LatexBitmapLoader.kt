package com.valnorix.compose.markdown.latex

import android.graphics.drawable.Drawable
import androidx.compose.ui.graphics.toArgb
import ru.noties.jlatexmath.JLatexMathDrawable

/**
 * Draws LaTeX formulas with jlatexmath-android. Its fonts come from the app's assets, set up by the
 * library's own start-up provider (`JLatexMathAndroid.init(context)`).
 */
object LatexBitmapLoader {
    /** A drawable of [latex] at its intrinsic size, sized and coloured by [config]. */
    fun createDrawable(latex: String, config: LatexConfig): Drawable =
        JLatexMathDrawable.builder(latex)
            .textSize(config.textSize)
            .color(config.color.toArgb())
            .build()
}

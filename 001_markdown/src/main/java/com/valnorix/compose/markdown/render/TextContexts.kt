/*
 * Plain data holders that group what a block's text needs: its size bounds, its layout tools, its
 * style inputs and its platform services. None of them has behaviour; as data classes they compare
 * equal field by field.
 */
package com.valnorix.compose.markdown.render

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.view.View
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import kotlinx.coroutines.CoroutineScope

/**
 * The bounds that a block's text is laid out in.
 */
data class TextSizeConstraints(
    val maxWidth: Dp,
    val maxHeight: Dp,
    val minHeight: Dp,
    val minWidth: Dp,
)

/**
 * Measuring inputs: the density and measurer that turn text into a layout, the alignment, and the
 * bounds that layout must fit.
 */
data class TextLayoutContext(
    val density: Density,
    val textMeasurer: TextMeasurer,
    val textAlign: TextAlign,
    val textSizeConstraints: TextSizeConstraints,
)

/**
 * Style inputs for drawing the text, including the selection colours and the resolver that loads
 * its font families.
 */
data class TextStyleContext(
    val contentColor: Color,
    val textSelectionColors: TextSelectionColors,
    val textStyle: TextStyle,
    val fontFamilyResolver: FontFamily.Resolver,
    val layoutDirection: LayoutDirection,
)

/**
 * Android and Compose services that a block can reach. The keyboard controller is the only
 * nullable field, so code that reads it must handle its absence.
 */
data class SystemContext(
    val context: Context,
    val view: View,
    val configuration: Configuration,
    val resources: Resources,
    val clipboard: Clipboard,
    val uriHandler: UriHandler,
    val hapticFeedback: HapticFeedback,
    val softwareKeyboardController: SoftwareKeyboardController?,
    val focusManager: FocusManager,
    val coroutineScope: CoroutineScope,
)

/*
 * Defaults for every style the renderers read, kept in immutable data classes, with one nested
 * theme per element: spacing, lists, block quotes and code blocks. Headings step down from 32sp to
 * 16sp, so h6 matches the 16sp body text and differs only in line height and weight. Subscript
 * shrinks to 0.75em of the surrounding size. Two private constants feed several defaults, so
 * changing one of them moves all the places that use it.
 */
package com.valnorix.compose.markdown.style

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Immutable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/**
 * Used both for links and for the code block's Copy label, so the label is coloured like a link.
 */
private val LinkColor = Color(0xFF1A5FB4)
/**
 * The monospace base for inline code, code block text and line numbers. Code text and line numbers
 * share its 20sp line height, so by default a number row is as tall as a code row.
 */
private val CodeStyle = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 14.sp, lineHeight = 20.sp)

/**
 * The styles that the renderers read. Every member has a default, so a caller changes only what
 * it needs with `MarkdownTheme(...)` or `copy(...)`.
 */
@Immutable
data class MarkdownTheme(
    val textStyle: TextStyle = TextStyle(fontSize = 16.sp, lineHeight = 24.sp),
    val h1: TextStyle = TextStyle(fontSize = 32.sp, lineHeight = 40.sp, fontWeight = FontWeight.Bold),
    val h2: TextStyle = TextStyle(fontSize = 28.sp, lineHeight = 36.sp, fontWeight = FontWeight.Bold),
    val h3: TextStyle = TextStyle(fontSize = 24.sp, lineHeight = 32.sp, fontWeight = FontWeight.SemiBold),
    val h4: TextStyle = TextStyle(fontSize = 20.sp, lineHeight = 28.sp, fontWeight = FontWeight.SemiBold),
    val h5: TextStyle = TextStyle(fontSize = 18.sp, lineHeight = 24.sp, fontWeight = FontWeight.Medium),
    val h6: TextStyle = TextStyle(fontSize = 16.sp, lineHeight = 22.sp, fontWeight = FontWeight.Medium),
    val emphasis: SpanStyle = SpanStyle(fontStyle = FontStyle.Italic),
    val strongEmphasis: SpanStyle = SpanStyle(fontWeight = FontWeight.Bold),
    val strikethrough: SpanStyle = SpanStyle(textDecoration = TextDecoration.LineThrough),
    val subscript: SpanStyle = SpanStyle(baselineShift = BaselineShift.Subscript, fontSize = 0.75.em),
    val code: TextStyle = CodeStyle.copy(background = Color(0x22808080)),
    val link: TextLinkStyles = TextLinkStyles(SpanStyle(color = LinkColor, textDecoration = TextDecoration.Underline)),
    val breakLineColor: Color = Color(0xFFC0C0C0),
    val breakLineHeight: Dp = 1.dp,
    val spacerTheme: SpacerTheme = SpacerTheme(),
    val listTheme: ListTheme = ListTheme(),
    val blockQuoteTheme: BlockQuoteTheme = BlockQuoteTheme(),
    val codeBlockTheme: CodeBlockTheme = CodeBlockTheme(),
)

/**
 * spacerHeight is the default gap that MarkdownChildren puts between two sibling blocks.
 */
@Immutable
data class SpacerTheme(val spacerHeight: Dp = 8.dp)

/**
 * markerAlignment takes a MarkerAlignment, which FirstLineMetrics.computeMarkerYOffset turns into
 * a y offset; the Baseline default puts the marker's first baseline on the text's first baseline.
 * tightListSpacerHeight is smaller than the 8dp default spacer.
 */
@Immutable
data class ListTheme(
    val tightListSpacerHeight: Dp = 2.dp,
    /** Null takes the theme's text style. */
    val markerTextStyle: TextStyle? = null,
    val markerSpacerWidth: Dp = 6.dp,
    val markerAlignment: MarkerAlignment = MarkerAlignment.Baseline,
)

/**
 * The padding sets no bottom value, so it is zero, and text runs to the quote's bottom edge.
 */
@Immutable
data class BlockQuoteTheme(
    val textStyle: TextStyle = TextStyle(color = Color(0xFF5E5E5E), fontStyle = FontStyle.Italic),
    val borderColor: Color = Color(0xFFB0B0B0),
    val borderWidth: Dp = 4.dp,
    val backgroundColor: Color = Color(0x14808080),
    val shape: Shape = RectangleShape,
    val padding: PaddingValues = PaddingValues(start = 12.dp, top = 8.dp, end = 8.dp),
)

/**
 * Colours that the default syntax highlighter gives to parts of the code.
 */
@Immutable
data class CodeColors(
    val keyword: Color = Color(0xFF8E3BA8),
    val string: Color = Color(0xFF2E7D32),
    val comment: Color = Color(0xFF808080),
    val number: Color = Color(0xFFB35900),
)

/**
 * showHeader and showCopyButton are separate flags. The header and Copy styles are both 12sp. The
 * Modifier fields take part in the data class's equality like every other field.
 */
@Immutable
data class CodeBlockTheme(
    val contentTheme: CodeContentTheme = CodeContentTheme(),
    val codeColors: CodeColors = CodeColors(),
    val showHeader: Boolean = true,
    val showCopyButton: Boolean = true,
    val codeTitleTextStyle: TextStyle = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.SemiBold),
    val codeCopyTextStyle: TextStyle = TextStyle(fontSize = 12.sp, color = LinkColor),
    val headerModifier: Modifier = Modifier,
    val blockModifier: Modifier = Modifier.padding(8.dp),
    val backgroundColor: Color = Color(0x10808080),
    val borderColor: Color = Color(0x40808080),
    val borderWidth: Dp = 1.dp,
    val shape: Shape = RoundedCornerShape(6.dp),
)

/**
 * maxLines and minLines default to Text's own defaults, so no line limit applies unless set.
 * contentPadding and lineNumberPadding both start with 8dp at the top, so the first line number
 * sits level with the first code line.
 */
@Immutable
data class CodeContentTheme(
    val codeTextStyle: TextStyle = CodeStyle,
    val lineNumberTextStyle: TextStyle = CodeStyle.copy(color = Color(0xFF909090)),
    val showLineNumber: Boolean = false,
    /** Null leaves the code at its own height; otherwise it is capped and scrolls. */
    val height: Dp? = null,
    val disableSelection: Boolean = false,
    val softWrap: Boolean = true,
    val maxLines: Int = Int.MAX_VALUE,
    val minLines: Int = 1,
    val contentPadding: PaddingValues = PaddingValues(top = 8.dp),
    val lineNumberPadding: PaddingValues = PaddingValues(top = 8.dp, end = 8.dp),
    val modifier: Modifier = Modifier,
)

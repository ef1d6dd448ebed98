/*
 * Keeps two lists of line start offsets for the same string. One holds the source lines, found
 * from newline positions and computed again only when the code changes. The other holds the drawn
 * rows, filled from the Text's layout callback. Both go to the gutter. Because the row list is
 * state, the first layout writes it and the gutter recomposes with real rows; before that it gets
 * an empty list.
 */
package com.valnorix.compose.markdown.widget

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList

/**
 * Draws [text] with, when [showLineNumber] is set, a [LineNumberGutter] beside it that numbers
 * each source line and leaves wrapped rows unnumbered. A trailing line break adds no line.
 */
@Composable
fun LineNumberText(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    showLineNumber: Boolean,
    lineNumberTextStyle: TextStyle,
    codeStyle: TextStyle,
    textPadding: PaddingValues,
    lineNumberPadding: PaddingValues,
    softWrap: Boolean,
    maxLines: Int,
    minLines: Int,
    calculateGutterLineNumber: CalculateGutterLineNumber = CalculateGutterLineNumber.DefaultCalculateGutterLineNumber,
) {
    // Only one trailing break is removed: "a\nb\n" gives two lines, while "a\n\n" keeps an empty
    // second line.
    val code = remember(text) { if (text.endsWith("\n")) text.subSequence(0, text.length - 1) else text }
    // For "ab\ncd\ne" the newlines sit at 2 and 5, so the starts are [0, 3, 6]. They index into
    // the trimmed string that Text lays out, so they are comparable with getLineStart.
    val originalLineStartOffset = remember(code) {
        (listOf(0) + code.indices.filter { code[it] == '\n' }.map { it + 1 }).toImmutableList()
    }
    // Filled from the layout: the start offset of each row as drawn.
    var visualLineStartOffset by remember(code) { mutableStateOf<ImmutableList<Int>>(persistentListOf()) }
    // The gutter comes first in the Row, so it sits on the start side of the code.
    Row(modifier) {
        if (showLineNumber) {
            LineNumberGutter(
                originalLineStartOffset,
                visualLineStartOffset,
                lineNumberStyle = lineNumberTextStyle,
                paddingValues = lineNumberPadding,
                calculateGutterLineNumber = calculateGutterLineNumber,
            )
        }
        // Runs on every layout. A wrapping source line yields more rows than source lines, and
        // writing the new row starts makes the gutter recompose.
        Text(
            text = code,
            modifier = Modifier.padding(textPadding),
            style = codeStyle,
            softWrap = softWrap,
            maxLines = maxLines,
            minLines = minLines,
            onTextLayout = { layout ->
                visualLineStartOffset = List(layout.lineCount) { layout.getLineStart(it) }.toImmutableList()
            },
        )
    }
}

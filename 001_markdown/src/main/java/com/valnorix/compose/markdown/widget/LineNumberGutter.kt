/*
 * Renders a line-number gutter as one Text. The calculator maps each visual (wrapped) line to its
 * original line index or EMPTY_LINE_INDEX. That list is joined by newlines into numbers and
 * placeholders, one row per visual line, and selection is disabled so the numbers stay out of any
 * surrounding text selection. Both steps are cached with remember, so each is rebuilt only when
 * its keys change.
 */
package com.valnorix.compose.markdown.widget

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.collections.immutable.ImmutableList

/**
 * 用于显示代码块行号的辅助 Composable。
 * 这个函数计算并显示与 CodeEditorText 内容对应的行号。
 * 它使用提供的 TextStyle 和填充设置行号的样式。
 *
 * 重要提示：为了确保 LineNumberGutter 与 CodeEditorText 之间正确的垂直对齐，
 * 必须使用等效的 [TextStyle] 实例（例如 lineHeight, fontFamily, fontSize, fontWeight, letterSpacing 等）
 * 为两个 composable 设置样式。不匹配的文本样式特性可能导致行高出现细微差异，
 * 从而错位。最佳实践是，在渲染 CodeEditorText 的父 composable 中定义该样式，
 * 并将同一实例（可能在调整大小后）传递给 LineNumberGutter。
 */
@Composable
fun LineNumberGutter(
    originalLineStartOffset: ImmutableList<Int>,
    visualLineStartOffset: ImmutableList<Int>,
    modifier: Modifier = Modifier,
    lineNumberStyle: TextStyle = MaterialTheme.typography.labelSmall.copy(
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        textAlign = TextAlign.Center
    ),
    continuationPlaceholder: String = " ", // 用于换行占位
    paddingValues: PaddingValues = PaddingValues(horizontal = 4.dp),
    calculateGutterLineNumber: CalculateGutterLineNumber = CalculateGutterLineNumber.DefaultCalculateGutterLineNumber
) {
    // Rebuilt only when either offset list changes; passing a different calculateGutterLineNumber
    // alone does not trigger a new mapping.
    val visualToOriginalLine = remember(originalLineStartOffset, visualLineStartOffset) {
        calculateGutterLineNumber(originalLineStartOffset, visualLineStartOffset)
    }

    // 构建一次完整字符串，每个视觉行对应一行行号或占位符
    val gutterText = remember(visualToOriginalLine, continuationPlaceholder) {
        // An empty mapping gives an empty string, so the gutter shows no rows.
        if (visualToOriginalLine.isEmpty()) ""
        else buildString {
            // With the default placeholder, mapping [0, EMPTY_LINE_INDEX, 1] becomes "1\n \n2":
            // three rows, the middle one blank.
            visualToOriginalLine.forEachIndexed { index, originalLineIndex ->
                if (originalLineIndex != CalculateGutterLineNumber.EMPTY_LINE_INDEX) {
                    append(originalLineIndex + 1) // 行号从 1 开始
                } else {
                    append(continuationPlaceholder) // 保证高度占位
                }
                // A newline goes only between entries, so N visual lines give exactly N rows with
                // no trailing empty row.
                if (index < visualToOriginalLine.lastIndex) append('\n')
            }
        }
    }

    // Keeps the gutter numbers out of any enclosing selection.
    DisableSelection {
        Text(
            text = gutterText,
            modifier = modifier.padding(paddingValues),
            style = lineNumberStyle
        )
    }
}

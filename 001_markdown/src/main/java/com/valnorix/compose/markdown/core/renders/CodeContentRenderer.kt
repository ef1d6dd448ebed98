/*
 * Renders a fenced or indented code block as annotated text, with optional line numbers, using
 * code colors and styling from the current theme. The annotated text is rebuilt only when the
 * code, language, block, annotator or colors change. When the theme sets a height, the content is
 * capped at that height and scrolls vertically.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.valnorix.compose.markdown.config.currentTheme
import com.valnorix.compose.markdown.widget.DisableSelectionWrapper
import com.valnorix.compose.markdown.widget.LineNumberText
import com.valnorix.compose.markdown.widget.SelectionFormatText
import com.vladsch.flexmark.ast.FencedCodeBlock
import com.vladsch.flexmark.ast.IndentedCodeBlock
import com.vladsch.flexmark.util.ast.Block

/**
 * 富文本、高亮代码渲染器
 */
class CodeContentRenderer<T : Block>(
    private val codeAnnotator: CodeAnnotator? = BasicSyntaxHighlighter()
) : CodeWidgetRenderer<T> {

    @Composable
    override fun invoke(block: T, modifier: Modifier) {
        // Any other block type is skipped, so nothing is drawn for it.
        if (block !is FencedCodeBlock && block !is IndentedCodeBlock) return
        val codeBlockTheme = currentTheme().codeBlockTheme
        val contentTheme = codeBlockTheme.contentTheme
        // Indented blocks carry no info string, so they are always annotated with an empty
        // language.
        val language = if (block is FencedCodeBlock) block.info.toString() else ""
        val code = block.contentChars.toString()
        val codeColors = codeBlockTheme.codeColors
        // The fallback highlighter takes the theme's colors, but it is used only when null is
        // passed explicitly, since the constructor default already supplies an annotator.
        val annotatedCode =
            remember(
                code,
                language,
                block,
                codeAnnotator,
                codeColors
            ) {
                (codeAnnotator ?: BasicSyntaxHighlighter(codeColors)).annotate(code, language, block)
            }

        // A null height gives the empty Modifier, so the content has neither a cap nor scrolling.
        val heightModifier = contentTheme.height?.let { maxHeight ->
            val scrollState = rememberScrollState()
            Modifier
                .heightIn(max = maxHeight)
                .verticalScroll(scrollState)
        } ?: Modifier
        DisableSelectionWrapper(contentTheme.disableSelection) {
            // The caller's modifier is applied first, then the theme modifier, then the height
            // cap.
            LineNumberText(
                annotatedCode,
                modifier
                    .then(contentTheme.modifier)
                    .then(heightModifier),
                showLineNumber = contentTheme.showLineNumber,
                lineNumberTextStyle = contentTheme.lineNumberTextStyle,
                codeStyle = contentTheme.codeTextStyle,
                textPadding = contentTheme.contentPadding,
                lineNumberPadding = contentTheme.lineNumberPadding,
                softWrap = contentTheme.softWrap,
                maxLines = contentTheme.maxLines,
                minLines = contentTheme.minLines
            )
            // The trailing newline sits inside the same wrapper, so it follows the same selection
            // setting as the code.
            SelectionFormatText("\n")
        }
    }
}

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
import com.vladsch.flexmark.util.ast.ContentNode

/**
 * 富文本、高亮代码渲染器
 */
class CodeContentRenderer<T : Block>(
    private val codeAnnotator: CodeAnnotator? = BasicSyntaxHighlighter()
) : CodeWidgetRenderer<T> {

    @Composable
    override fun invoke(block: T, modifier: Modifier) {
        // Any other Block type renders nothing, even though the class accepts any Block.
        if (block !is FencedCodeBlock && block !is IndentedCodeBlock) return
        val codeBlockCodeTheme = currentTheme().codeBlockTheme
        val contentTheme = codeBlockCodeTheme.contentTheme
        // Indented blocks have no info string, so their language is empty.
        val language = if (block is FencedCodeBlock) block.info.toString() else ""
        val code = (block as ContentNode).contentChars.toString()
        val codeColors = currentTheme().codeBlockTheme.codeColors
        // Keying on codeColors matters when codeAnnotator is null: the fallback highlighter is
        // built from the theme colors, so a theme change must redo the annotation.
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

        // A null height leaves the block at natural height with no scrolling; otherwise it is
        // capped at that height and scrolls inside.
        val heightModifier = contentTheme.height?.let { maxHeight ->
            val scrollState = rememberScrollState()
            Modifier
                .heightIn(max = maxHeight)
                .verticalScroll(scrollState)
        } ?: run { Modifier }
        DisableSelectionWrapper(contentTheme.disableSelection) {
            LineNumberText(
                annotatedCode,
                modifier
                    .then(codeBlockCodeTheme.contentTheme.modifier)
                    .then(heightModifier),
                showLineNumber = codeBlockCodeTheme.contentTheme.showLineNumber,
                lineNumberTextStyle = codeBlockCodeTheme.contentTheme.lineNumberTextStyle,
                codeStyle = codeBlockCodeTheme.contentTheme.codeTextStyle,
                textPadding = codeBlockCodeTheme.contentTheme.contentPadding,
                lineNumberPadding = codeBlockCodeTheme.contentTheme.lineNumberPadding,
                softWrap = codeBlockCodeTheme.contentTheme.softWrap,
                maxLines = codeBlockCodeTheme.contentTheme.maxLines,
                minLines = codeBlockCodeTheme.contentTheme.minLines
            )
            SelectionFormatText("\n")
        }
    }
}

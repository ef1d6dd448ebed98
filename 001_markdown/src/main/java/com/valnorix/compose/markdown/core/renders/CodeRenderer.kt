/*
 * Renders a code block node as a column whose background, border and shape come from the current
 * theme's code block settings, with an optional header above the code content. Each part can be
 * replaced by an override; otherwise defaults are built once per renderer instance.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.valnorix.compose.markdown.config.currentTheme
import com.valnorix.compose.markdown.render.IBlockRenderer
import com.vladsch.flexmark.util.ast.Block

/**
 * Composite renderer for code block.
 */
class CodeRenderer<T : Block>(
    renderCopyOverride: CodeWidgetRenderer<T>? = null,
    renderContentOverride: CodeWidgetRenderer<T>? = null,
    renderHeaderOverride: CodeWidgetRenderer<T>? = null,
    codeAnnotator: CodeAnnotator? = BasicSyntaxHighlighter()
) : IBlockRenderer<T> {
    private val renderCopy = renderCopyOverride ?: CopyRenderer()
    /**
     * The annotator defaults to BasicSyntaxHighlighter, may be null, and reaches only the default
     * content renderer.
     */
    private val renderContent = renderContentOverride ?: CodeContentRenderer(
                codeAnnotator)
    /**
     * The copy widget is passed only to this default header, so a copy override takes effect only
     * when no header override is given.
     */
    private val renderHeader =
        renderHeaderOverride ?: CodeHeaderRenderer(renderCopy)

    @Composable
    override fun Invoke(node: T, modifier: Modifier) {
        // The theme is looked up on each composition rather than stored, so one renderer instance
        // can serve different themes.
        val codeBlockTheme = currentTheme().codeBlockTheme
        // Background and border share one shape, and blockModifier comes after them, so any
        // padding it adds sits inside the border.
        Column(
            modifier = modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(codeBlockTheme.backgroundColor, codeBlockTheme.shape)
                .border(
                    width = codeBlockTheme.borderWidth,
                    color = codeBlockTheme.borderColor,
                    shape = codeBlockTheme.shape
                )
                .then(codeBlockTheme.blockModifier),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // With showHeader false, the default copy widget is hidden too, since only the header
            // draws it.
            if (codeBlockTheme.showHeader) {
                renderHeader.invoke(node, Modifier.fillMaxWidth().wrapContentHeight())
            }
            renderContent.invoke(node, Modifier.fillMaxWidth().wrapContentHeight())
        }
    }
}

/*
 * Shows a clickable "Copy" label in the theme's copy text style; a click hands the whole block to
 * the current action handler.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.foundation.clickable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.valnorix.compose.markdown.config.currentActionHandler
import com.valnorix.compose.markdown.config.currentTheme
import com.vladsch.flexmark.util.ast.Block

/**
 * Renderer for the Copy widget in the code block header.
 */
class CopyRenderer<T : Block> : CodeWidgetRenderer<T> {
    @Composable
    override fun invoke(block: T, modifier: Modifier) {
        // As a delegated local, every read calls getValue, so the click lambda sees the handler
        // current when clicked.
        val currentActionHandler by currentActionHandler()
        val codeBlockTheme = currentTheme().codeBlockTheme
        val codeCopyTextStyle = codeBlockTheme.codeCopyTextStyle
        Text(
            modifier = modifier.clickable {
                // With a null handler the click does nothing.
                currentActionHandler?.handleCopyClick(block)
            },
            text = "Copy",
            style = codeCopyTextStyle
        )

    }
}

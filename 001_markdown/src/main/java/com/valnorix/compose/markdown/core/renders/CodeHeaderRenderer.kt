/*
 * Draws a header above a code block and lets the wrapped renderer supply the copy control. It only
 * acts on fenced or indented code blocks. The header row puts the language label on the left and,
 * when the theme allows it, the wrapped renderer on the right. A divider and a single newline
 * follow the row. The whole column sits inside DisableSelectionWrapper, which is given the
 * constructor's disableSelection flag (true by default).
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valnorix.compose.markdown.config.currentTheme
import com.valnorix.compose.markdown.widget.DisableSelectionWrapper
import com.valnorix.compose.markdown.widget.SelectionFormatText
import com.vladsch.flexmark.ast.FencedCodeBlock
import com.vladsch.flexmark.ast.IndentedCodeBlock
import com.vladsch.flexmark.util.ast.Block

/**
 * A wrapper class for rendering code block fence. add header
 */
class CodeHeaderRenderer<T : Block>(private val renderCopy: CodeWidgetRenderer<T>, private val disableSelection: Boolean = true) :
    CodeWidgetRenderer<T> {
    @Composable
    override fun invoke(block: T, modifier: Modifier) {
        // A fenced block shows its info string, so a ```kotlin fence gives "kotlin". Indented
        // blocks have no info string and show "Text". Any other Block type returns before anything
        // is drawn, so no header appears for it.
        val language =
            when (block) {
                is FencedCodeBlock -> block.info.toString()
                is IndentedCodeBlock -> "Text"
                else -> return
            }
        // The theme is read at composition time, so header styling, border and copy-button
        // visibility follow the theme that is current where this renderer is composed.
        val theme = currentTheme()
        val codeBlockTheme = theme.codeBlockTheme
        DisableSelectionWrapper(disableSelection) {
            Column(
                modifier = modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // SpaceBetween pushes the label to the start and the copy control to the end. The
                // theme's headerModifier is chained after fillMaxWidth and wrapContentHeight.
                Row(
                    modifier = Modifier.fillMaxWidth().wrapContentHeight().then(codeBlockTheme.headerModifier),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = language,
                        // Put the language text on the left top.
                        modifier = Modifier.wrapContentSize(),
                        style = codeBlockTheme.codeTitleTextStyle,
                    )

                    // The wrapped renderer gets the same block as this one. It is never composed
                    // when showCopyButton is false.
                    if (codeBlockTheme.showCopyButton) {
                        // Put the "COPY" button on the right top.
                        renderCopy(block, Modifier.wrapContentSize())
                    }
                }
                // Put an horizontal divider 9.dp above the code.
                HorizontalDivider(
                    modifier = Modifier.fillMaxWidth().padding(top = 9.dp),
                    thickness = codeBlockTheme.borderWidth,
                    color = codeBlockTheme.borderColor,
                )
                // Ends the header column with a line break, placed after the divider.
                SelectionFormatText("\n")
            }
        }
    }
}

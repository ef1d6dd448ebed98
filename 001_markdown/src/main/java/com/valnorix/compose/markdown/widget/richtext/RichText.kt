package com.valnorix.compose.markdown.widget.richtext

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign

/**
 * Draws [text] with its links and inline views. [onTextLayout] gets the index of the laid-out text
 * (0 for the whole text) and its layout.
 */
@Composable
fun RichText(
    text: AnnotatedString,
    inlineContent: Map<String, InlineTextContent>,
    onTextLayout: ((lineIndex: Int, textLayoutResult: TextLayoutResult) -> Unit)?,
    textAlign: TextAlign,
    style: TextStyle,
    modifier: Modifier = Modifier,
) {
    Text(
        text = text,
        modifier = modifier,
        textAlign = textAlign,
        inlineContent = inlineContent,
        onTextLayout = { onTextLayout?.invoke(0, it) },
        style = style,
    )
}

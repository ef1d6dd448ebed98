package com.valnorix.compose.markdown.render

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.ui.text.AnnotatedString
import com.valnorix.compose.markdown.widget.richtext.RichTextInlineContent

/**
 * A view that an inline builder placed in the text, by its id.
 */
sealed class MarkdownInlineView {
    class MarkdownRichTextInlineContent(val inlineContent: InlineTextContent) : MarkdownInlineView()
}

/**
 * Marks [id] in the text and records [embeddedContent]'s view under it in [targetInlineContentMap].
 */
fun AnnotatedString.Builder.appendMarkdownInlineContent(
    id: String,
    embeddedContent: RichTextInlineContent,
    targetInlineContentMap: MutableMap<String, MarkdownInlineView>,
) {
    appendInlineContent(id)
    targetInlineContentMap[id] = MarkdownInlineView.MarkdownRichTextInlineContent(embeddedContent.inlineContent)
}

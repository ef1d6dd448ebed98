package com.valnorix.compose.markdown.widget.richtext

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.Placeholder

/**
 * A view placed inside rich text.
 */
sealed class RichTextInlineContent {
    abstract val inlineContent: InlineTextContent

    /**
     * Embeds [embeddedView] in the text's [placeholder]; [richTextViewAsBlock] marks a view that
     * stands for a whole block.
     */
    class EmbeddedRichTextInlineContent(
        placeholder: Placeholder,
        val richTextViewAsBlock: Boolean,
        embeddedView: @Composable () -> Unit,
    ) : RichTextInlineContent() {
        override val inlineContent = InlineTextContent(placeholder) { embeddedView() }
    }
}

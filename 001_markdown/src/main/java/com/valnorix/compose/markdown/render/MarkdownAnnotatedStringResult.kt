package com.valnorix.compose.markdown.render

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.AnnotatedString
import kotlinx.collections.immutable.ImmutableMap

/**
 * A block's built text and the inline views that its placeholders stand for.
 */
@Immutable
data class MarkdownAnnotatedStringResult(
    val text: AnnotatedString,
    val inlineContent: ImmutableMap<String, InlineTextContent>,
)

package com.valnorix.compose.markdown.widget

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Text that takes no room on screen; it only adds [text], such as a line break or an indent, to
 * what a selection copies.
 */
@Composable
fun SelectionFormatText(text: String, modifier: Modifier = Modifier) {
    BasicText(text, modifier.size(0.dp))
}

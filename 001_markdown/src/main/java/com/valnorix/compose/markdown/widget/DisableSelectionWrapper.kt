/*
 * Shows content inside DisableSelection when disabled is true, otherwise directly; key(disabled)
 * makes a flag change recreate the content instead of reusing it.
 */
package com.valnorix.compose.markdown.widget

import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key

@Composable
fun DisableSelectionWrapper(disabled: Boolean, content: @Composable () -> Unit) {
    key(disabled) {
        if (disabled) {
            DisableSelection(content)
        } else {
            content()
        }
    }
}

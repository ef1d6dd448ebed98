package com.valnorix.compose.markdown

import androidx.compose.runtime.MutableState

import com.valnorix.compose.markdown.chunkloader.MarkdownNodeWindow
import com.valnorix.compose.markdown.chunkloader.MarkdownNodeWindowSnapshot

/**
 * Overwrites any snapshot already held with the window's initial load.
 */
private suspend fun loadInitialSnapshot(
    window: MarkdownNodeWindow,
    snapshotState: MutableState<MarkdownNodeWindowSnapshot>,
) {
    snapshotState.value = window.loadInitial()
}

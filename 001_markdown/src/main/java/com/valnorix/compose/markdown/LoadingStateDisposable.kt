package com.valnorix.compose.markdown

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

private class LoadingStateDisposable(
    private val loadingChangedState: State<(Boolean) -> Unit>,
    private val stateChangedState: State<(LazyMarkdownViewState) -> Unit>,
) : DisposableEffectResult {
    /**
     * Reports not loading and Idle on disposal, through the latest callbacks held in state.
     */
    override fun dispose() {
        loadingChangedState.value.invoke(false)
        stateChangedState.value.invoke(LazyMarkdownViewState.Idle)
    }
}

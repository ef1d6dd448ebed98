package com.valnorix.compose.markdown

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.valnorix.compose.markdown.chunkloader.ChunkLoaderConfig
import com.valnorix.compose.markdown.chunkloader.MarkdownNodeWindow
import com.valnorix.compose.markdown.chunkloader.MarkdownNodeWindowSnapshot

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.yield

/**
 * Each emission runs at most one operation: recycle, load before, or load after.
 */
private class VisibleWindowCollector(
    private val chunkLoaderConfig: ChunkLoaderConfig,
    private val window: MarkdownNodeWindow,
    private val snapshotState: MutableState<MarkdownNodeWindowSnapshot>,
    private val operationInProgressState: MutableState<Boolean>,
    private val currentOnStateChangedState: State<(LazyMarkdownViewState) -> Unit>,
    private val currentOnLoadingChangedState: State<(Boolean) -> Unit>,
    private val currentOnErrorState: State<(Throwable) -> Unit>,
) : FlowCollector<VisibleNodeWindow> {
    override suspend fun emit(visible: VisibleNodeWindow) {
        val firstKey = visible.firstKey
        val lastKey = visible.lastKey

        val loadBefore = visible.shouldLoadBefore(chunkLoaderConfig.minNodesBehind)
        val loadAfter = visible.shouldLoadAfter(chunkLoaderConfig.minNodesAhead)

        // Recycling is checked first and returns, so it wins over any load on the same emission.
        if (visible.shouldRecycle(chunkLoaderConfig)) {
            performOperation(
                operationInProgressState,
                currentOnStateChangedState,
                currentOnLoadingChangedState,
                currentOnErrorState,
                null,
            ) {
                snapshotState.value = window.recycle(firstKey, lastKey)
            }
            return
        }

        // When both sides need loading, going before needs a Before scroll direction; otherwise
        // loading after wins.
        if (loadBefore && (!loadAfter || visible.loadDirection == LoadDirection.Before)) {
            performOperation(
                operationInProgressState,
                currentOnStateChangedState,
                currentOnLoadingChangedState,
                currentOnErrorState,
                LazyMarkdownViewState.LoadingBefore,
            ) {
                var snapshot = snapshotState.value
                // Keep loading until enough nodes sit before the first visible one.
                do {
                    snapshot = window.loadBefore(lastKey)
                    // Gives other coroutines a turn between chunks, and a cancelled job stops
                    // here.
                    yield()
                } while (snapshot.canLoadBefore &&
                    !snapshot.needsRecycle &&
                    snapshot.nodes.nodesBefore(firstKey) < chunkLoaderConfig.minNodesBehind
                )
                // Only the final snapshot is published, not each intermediate chunk.
                snapshotState.value = snapshot
            }
            return
        }

        if (loadAfter) {
            performOperation(
                operationInProgressState,
                currentOnStateChangedState,
                currentOnLoadingChangedState,
                currentOnErrorState,
                LazyMarkdownViewState.LoadingAfter,
            ) {
                var snapshot = snapshotState.value
                // Keep loading until enough nodes sit after the last visible one.
                do {
                    snapshot = window.loadAfter(firstKey)
                    // Gives other coroutines a turn between chunks, and a cancelled job stops
                    // here.
                    yield()
                } while (snapshot.canLoadAfter &&
                    !snapshot.needsRecycle &&
                    snapshot.nodes.nodesAfter(lastKey) < chunkLoaderConfig.minNodesAhead
                )
                // Only the final snapshot is published, not each intermediate chunk.
                snapshotState.value = snapshot
            }
        }
    }
}

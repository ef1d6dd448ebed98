/*
 * Shows a large markdown source in a LazyColumn while holding only a window of its top-level
 * blocks. The String overload wraps the text in a line source and passes it to the source
 * overload. That overload builds a MarkdownNodeWindow, runs its first load in one effect and, in a
 * second effect, watches the visible items through snapshotFlow. VisibleWindowCollector turns each
 * visible range into a recycle, a load before or a load after, and writes the window's new
 * snapshot into snapshotState, which the list reads. performOperation uses a shared flag so only
 * one operation runs at a time, and it reports loading and errors through callbacks held with
 * rememberUpdatedState.
 */
package com.valnorix.compose.markdown

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import com.valnorix.compose.markdown.chunkloader.ChunkLoaderConfig
import com.valnorix.compose.markdown.chunkloader.MarkdownChunkNode
import com.valnorix.compose.markdown.chunkloader.MarkdownLineSource
import com.valnorix.compose.markdown.chunkloader.MarkdownNodeWindow
import com.valnorix.compose.markdown.chunkloader.MarkdownNodeWindowSnapshot
import com.valnorix.compose.markdown.chunkloader.StringMarkdownLineSource
import com.valnorix.compose.markdown.config.AbstractMarkdownRenderPlugin
import com.valnorix.compose.markdown.config.currentParser
import com.valnorix.compose.markdown.render.MarkdownNode
import com.valnorix.compose.markdown.style.MarkdownTheme
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.yield

/**
 * What [LazyMarkdownView] is doing: a load of the first blocks, before or after the held ones, or
 * nothing.
 */
enum class LazyMarkdownViewState { Idle, LoadingInitial, LoadingBefore, LoadingAfter }

/**
 * [LazyMarkdownView] of a markdown [content] String.
 */
@Composable
fun LazyMarkdownView(
    content: String,
    modifier: Modifier = Modifier,
    chunkLoaderConfig: ChunkLoaderConfig = ChunkLoaderConfig(),
    plugins: List<AbstractMarkdownRenderPlugin> = emptyList(),
    theme: MarkdownTheme = MarkdownTheme(),
    actionHandler: ActionHandler? = null,
    onStateChanged: (LazyMarkdownViewState) -> Unit = {},
    onLoadingChanged: (Boolean) -> Unit = {},
    onError: (Throwable) -> Unit = {},
) {
    // Keyed on content, so an unchanged string keeps its source and window across recompositions;
    // a new string gives a new source, then a new window and a fresh initial load.
    val source = remember(content) { StringMarkdownLineSource(content) }
    LazyMarkdownView(
        source, modifier, chunkLoaderConfig, plugins, theme, actionHandler,
        onStateChanged, onLoadingChanged, onError,
    )
}

/**
 * Shows the top-level blocks of a large [source] in a LazyColumn, reading it a chunk of lines at
 * a time as the list nears either end of the blocks held and dropping far blocks once more lines
 * are held than [chunkLoaderConfig] allows. Loads are reported to [onStateChanged] and
 * [onLoadingChanged], failed ones to [onError]; plugins, theme and handler are as in [MarkdownView].
 */
@Composable
fun LazyMarkdownView(
    source: MarkdownLineSource,
    modifier: Modifier = Modifier,
    chunkLoaderConfig: ChunkLoaderConfig = ChunkLoaderConfig(),
    plugins: List<AbstractMarkdownRenderPlugin> = emptyList(),
    theme: MarkdownTheme = MarkdownTheme(),
    actionHandler: ActionHandler? = null,
    onStateChanged: (LazyMarkdownViewState) -> Unit = {},
    onLoadingChanged: (Boolean) -> Unit = {},
    onError: (Throwable) -> Unit = {},
) {
    ProvideMarkdownConfig(plugins, theme, actionHandler, null) {
        val parser = currentParser()
        // A change to the source, the parser or the config makes a new window; snapshotState, the
        // progress flag and both effects are keyed on it, so they restart from empty.
        val window = remember(source, parser, chunkLoaderConfig) {
            MarkdownNodeWindow(source, parser, chunkLoaderConfig)
        }
        val snapshotState = remember(window) { mutableStateOf(MarkdownNodeWindowSnapshot.Empty) }
        // Shared by the initial load and every collector emission. While it is true,
        // performOperation returns at once, so a load asked for meanwhile is dropped, not queued.
        val operationInProgressState = remember(window) { mutableStateOf(false) }
        // Lets the effects keyed on window call the newest lambdas without restarting.
        val currentOnStateChangedState = rememberUpdatedState(onStateChanged)
        val currentOnLoadingChangedState = rememberUpdatedState(onLoadingChanged)
        val currentOnErrorState = rememberUpdatedState(onError)
        val listState = rememberLazyListState()

        // Reports loading false and Idle when the window changes or the view leaves composition.
        DisposableEffect(window) {
            LoadingStateDisposable(currentOnLoadingChangedState, currentOnStateChangedState)
        }
        LaunchedEffect(window) {
            performOperation(
                operationInProgressState,
                currentOnStateChangedState,
                currentOnLoadingChangedState,
                currentOnErrorState,
                LazyMarkdownViewState.LoadingInitial,
            ) {
                loadInitialSnapshot(window, snapshotState)
            }
        }
        // The collector handles one visible range at a time; a load it starts runs inside emit.
        LaunchedEffect(window) {
            // Re-evaluated when the layout, the scroll direction or snapshotState change;
            // snapshotFlow emits only values unequal to the last one, and the data class equality
            // includes the snapshot.
            snapshotFlow {
                val visibleItems = listState.layoutInfo.visibleItemsInfo
                // No item is laid out, as before the initial snapshot arrives; the null is
                // filtered out below.
                if (visibleItems.isEmpty()) return@snapshotFlow null
                VisibleNodeWindow(
                    // The items are keyed by their MarkdownChunkNode's String key.
                    firstKey = visibleItems.first().key as String,
                    lastKey = visibleItems.last().key as String,
                    loadDirection = if (listState.lastScrolledBackward) LoadDirection.Before else LoadDirection.After,
                    snapshot = snapshotState.value,
                )
            }.filterNotNull().collect(
                VisibleWindowCollector(
                    chunkLoaderConfig,
                    window,
                    snapshotState,
                    operationInProgressState,
                    currentOnStateChangedState,
                    currentOnLoadingChangedState,
                    currentOnErrorState,
                )
            )
        }

        // Reading the state here makes each published snapshot recompose the list.
        val nodes = snapshotState.value.nodes
        // The same space between two blocks as MarkdownView's document puts there.
        LazyColumn(modifier, listState, verticalArrangement = Arrangement.spacedBy(theme.spacerTheme.spacerHeight)) {
            // Keys are built from block start lines, so a block keeps its key when blocks are
            // prepended or it is parsed again, and the list can keep its position by key.
            items(
                count = nodes.size,
                key = indexedItemKey({ _, chunk -> chunk.key }, nodes),
                contentType = indexedItemType(nodes),
            ) { index ->
                MarkdownNode(nodes[index].node, Modifier)
            }
        }
    }
}

/**
 * The way the list last scrolled: towards the source's start or its end.
 */
private enum class LoadDirection { Before, After }

/**
 * The first and last visible blocks, the way the list last scrolled and the [snapshot] shown.
 */
private data class VisibleNodeWindow(
    val firstKey: String,
    val lastKey: String,
    val loadDirection: LoadDirection,
    val snapshot: MarkdownNodeWindowSnapshot,
) {
    /**
     * True when earlier lines remain and too few blocks precede the first visible one; with
     * minNodesBehind 10 and the first visible block at index 3, 3 < 10 gives a load. A key not in
     * the snapshot gives -1, which also counts as too few.
     */
    fun shouldLoadBefore(minNodesBehind: Int): Boolean =
        snapshot.canLoadBefore && snapshot.nodes.nodesBefore(firstKey) < minNodesBehind

    /**
     * With 30 nodes and the last visible block at index 25, 30 - 1 - 25 = 4 < 10 gives a load. A
     * missing key gives size, which counts as plenty ahead.
     */
    fun shouldLoadAfter(minNodesAhead: Int): Boolean =
        snapshot.canLoadAfter && snapshot.nodes.nodesAfter(lastKey) < minNodesAhead

    /**
     * Only when some block lies beyond the nodes kept on either side, so a recycle drops something.
     */
    fun shouldRecycle(config: ChunkLoaderConfig): Boolean =
        snapshot.needsRecycle && (
            snapshot.nodes.nodesBefore(firstKey) > config.minNodesBehind ||
                snapshot.nodes.nodesAfter(lastKey) > config.minNodesAhead
            )
}

/**
 * Runs [block] unless another operation is in progress. A non-null [loadingState] is reported
 * with loading true before, and Idle with loading false after; a failure goes to onError.
 */
private suspend fun performOperation(
    operationInProgressState: MutableState<Boolean>,
    onStateChangedState: State<(LazyMarkdownViewState) -> Unit>,
    onLoadingChangedState: State<(Boolean) -> Unit>,
    onErrorState: State<(Throwable) -> Unit>,
    loadingState: LazyMarkdownViewState?,
    block: suspend () -> Unit,
) {
    // An operation that finds the flag set returns without running block or reporting anything.
    if (operationInProgressState.value) return
    operationInProgressState.value = true
    if (loadingState != null) {
        onStateChangedState.value.invoke(loadingState)
        onLoadingChangedState.value.invoke(true)
    }
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        onErrorState.value.invoke(e)
    } finally {
        // Cleared even after a failure or cancellation; a flag left true would make every later
        // operation return at once.
        operationInProgressState.value = false
        if (loadingState != null) {
            onLoadingChangedState.value.invoke(false)
            onStateChangedState.value.invoke(LazyMarkdownViewState.Idle)
        }
    }
}

/**
 * The number of nodes before the one with [key].
 */
internal fun List<MarkdownChunkNode>.nodesBefore(key: String): Int = indexOfFirst { it.key == key }

/**
 * The number of nodes after the one with [key].
 */
internal fun List<MarkdownChunkNode>.nodesAfter(key: String): Int = size - 1 - indexOfFirst { it.key == key }

/**
 * Turns each visible range into at most one operation, in the order recycle, load before, load
 * after.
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

        // Both tests read the snapshot captured in the emission, not the newest state.
        val loadBefore = visible.shouldLoadBefore(chunkLoaderConfig.minNodesBehind)
        val loadAfter = visible.shouldLoadAfter(chunkLoaderConfig.minNodesAhead)

        // A recycle comes first and passes a null loading state, so no loading is reported; the
        // return leaves any load to a later emission of the new snapshot.
        if (visible.shouldRecycle(chunkLoaderConfig)) {
            performOperation(
                operationInProgressState,
                currentOnStateChangedState,
                currentOnLoadingChangedState,
                currentOnErrorState,
                null,
            ) {
                // The window keeps the configured number of blocks around the visible ones, so
                // what is on screen is not dropped.
                snapshotState.value = window.recycle(firstKey, lastKey)
            }
            return
        }

        // When both sides are short, the last scroll direction picks one: after scrolling backward
        // the load goes before, otherwise after.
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
                    // lastKey lets the window judge the far blocks after the visible ones. The
                    // loop prepends a chunk per pass and stops at the source start, when a recycle
                    // is due, or once enough blocks precede firstKey.
                    snapshot = window.loadBefore(lastKey)
                    // Lets other coroutines run between chunks and lets a cancellation take effect
                    // there.
                    yield()
                } while (snapshot.canLoadBefore &&
                    !snapshot.needsRecycle &&
                    snapshot.nodes.nodesBefore(firstKey) < chunkLoaderConfig.minNodesBehind
                )
                // Published only once the loop ends, so the list redraws once for all the chunks
                // read.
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
                    // firstKey lets the window judge the far blocks before the visible ones; each
                    // pass reads forward until enough blocks follow lastKey, the source ends or a
                    // recycle is due.
                    snapshot = window.loadAfter(firstKey)
                    yield()
                } while (snapshot.canLoadAfter &&
                    !snapshot.needsRecycle &&
                    snapshot.nodes.nodesAfter(lastKey) < chunkLoaderConfig.minNodesAhead
                )
                snapshotState.value = snapshot
            }
        }
    }
}

/**
 * Returned by the DisposableEffect; dispose runs when that effect leaves composition or its key
 * changes.
 */
private class LoadingStateDisposable(
    private val loadingChangedState: State<(Boolean) -> Unit>,
    private val stateChangedState: State<(LazyMarkdownViewState) -> Unit>,
) : DisposableEffectResult {
    override fun dispose() {
        loadingChangedState.value.invoke(false)
        stateChangedState.value.invoke(LazyMarkdownViewState.Idle)
    }
}

/**
 * loadInitial resets the window, so this snapshot replaces any earlier one.
 */
private suspend fun loadInitialSnapshot(
    window: MarkdownNodeWindow,
    snapshotState: MutableState<MarkdownNodeWindowSnapshot>,
) {
    snapshotState.value = window.loadInitial()
}

/**
 * The lambda captures the node list of this composition, so an index is looked up in the list the
 * items were counted from.
 */
private fun <T> indexedItemKey(
    key: (index: Int, item: T) -> Any,
    items: List<T>,
): (Int) -> Any = { index ->
    key.invoke(index, items[index])
}

/**
 * The content type is the node's class, so the LazyColumn reuses an item's composition only for a
 * block of the same class.
 */
private fun indexedItemType(items: List<MarkdownChunkNode>): (Int) -> Any? = { index ->
    items[index].node::class.java
}

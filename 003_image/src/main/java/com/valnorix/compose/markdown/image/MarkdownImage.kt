/*
 * Renders a markdown image with Coil, showing caller-supplied loading and error views and
 * forwarding taps, with the URL and syntax node, to the action handler in scope.
 */
package com.valnorix.compose.markdown.image

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil3.compose.SubcomposeAsyncImage
import coil3.request.CachePolicy
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.valnorix.compose.markdown.config.currentActionHandler
import com.vladsch.flexmark.util.ast.Node

/**
 * Image
 *
 * Loads the image at [url] and forwards clicks on it to the current action handler.
 */
@Composable
fun MarkdownImage(
    url: String,
    contentDescription: String?,
    node: Node,
    errorView: ImageWidgetRenderer,
    loadingView: ImageWidgetRenderer,
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.Center,
    contentScale: ContentScale = ContentScale.Inside,
) {
    val currentContext = LocalContext.current
    val actionHandler = currentActionHandler()
    // Rebuilt on each recomposition; crossfade fades from the loading view to the loaded image.
    val request =
        ImageRequest.Builder(currentContext).data(url).crossfade(true).apply {
            // Memory and disk caching are both enabled for every request.
            memoryCachePolicy(CachePolicy.ENABLED)
            diskCachePolicy(CachePolicy.ENABLED)
        }.build()
    // Keyed on handler, url and node so clickable receives the same lambda until one of them
    // changes.
    val handler: () -> Unit =
        remember(actionHandler, url, node) {
            {
                // Read at click time; a null value makes the tap a no-op.
                actionHandler.value?.handleImageClick(url, node)
            }
        }

    // The slot views get a bare Modifier, so the caller's modifier and click handling apply only
    // to the outer image.
    SubcomposeAsyncImage(
        model = request,
        contentDescription = contentDescription,
        modifier = modifier.clickable(onClick = handler),
        loading = {
            loadingView(url, contentDescription, node, Modifier)
        },
        error = {
            errorView(url, contentDescription, node, Modifier)
        },
        alignment = alignment,
        contentScale = contentScale
    )
}

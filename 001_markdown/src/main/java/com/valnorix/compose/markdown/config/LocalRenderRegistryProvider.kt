package com.valnorix.compose.markdown.config

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import com.valnorix.compose.markdown.render.RenderRegistry

/**
 * The [RenderRegistry] that maps node classes to their renderers. Reading it with no provider
 * throws.
 */
public val LocalRenderRegistry: ProvidableCompositionLocal<RenderRegistry> =
    staticCompositionLocalOf { throw IllegalStateException("No RenderRegistry provided") }

@Composable
@ReadOnlyComposable
public fun currentRenderRegistry(): RenderRegistry = LocalRenderRegistry.current

package com.valnorix.compose.markdown.config

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import com.valnorix.compose.markdown.style.MarkdownTheme

/**
 * The [MarkdownTheme] that renderers read; the default theme when none is provided.
 */
public val LocalMarkdownTheme: ProvidableCompositionLocal<MarkdownTheme> =
    staticCompositionLocalOf { MarkdownTheme() }

@Composable
@ReadOnlyComposable
public fun currentTheme(): MarkdownTheme = LocalMarkdownTheme.current

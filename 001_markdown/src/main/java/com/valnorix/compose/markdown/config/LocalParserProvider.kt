package com.valnorix.compose.markdown.config

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import com.vladsch.flexmark.html2md.converter.FlexmarkHtmlConverter
import com.vladsch.flexmark.parser.Parser

/**
 * The flexmark [Parser] built from the core and plugin extensions. Reading it with no provider
 * throws.
 */
public val LocalParser: ProvidableCompositionLocal<Parser> =
    staticCompositionLocalOf { throw IllegalStateException("No Parser provided") }

/**
 * The converter from HTML to markdown; a default converter when none is provided.
 */
public val LocalHtmlToMdConverter: ProvidableCompositionLocal<FlexmarkHtmlConverter> =
    staticCompositionLocalOf { FlexmarkHtmlConverter.builder().build() }

@Composable
@ReadOnlyComposable
public fun currentParser(): Parser = LocalParser.current

@Composable
@ReadOnlyComposable
public fun currentHtmlToMdConverter(): FlexmarkHtmlConverter = LocalHtmlToMdConverter.current

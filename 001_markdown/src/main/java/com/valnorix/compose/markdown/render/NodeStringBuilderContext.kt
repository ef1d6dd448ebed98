/*
 * Collects the Compose composition locals, a text measurer, a coroutine scope and the configured
 * parser, HTML-to-Markdown converter and render dependency map into one NodeStringBuilderContext
 * for building node strings. The composable reads every input on each recomposition, then caches
 * the built context with remember keyed on all of them, so the same instance is kept until some
 * input changes. The context is split into layout, style and system parts, plus the parser,
 * converter and dependency map.
 */
package com.valnorix.compose.markdown.render

import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import com.valnorix.compose.markdown.config.currentHtmlToMdConverter
import com.valnorix.compose.markdown.config.currentParser
import com.valnorix.compose.markdown.config.currentRenderDependencies
import com.vladsch.flexmark.html2md.converter.FlexmarkHtmlConverter
import com.vladsch.flexmark.parser.Parser

/**
 * 元素生成的上下文。包括部分树节点生成中需要使用的环境变量
 *
 */
data class NodeStringBuilderContext(
    val parser: Parser,
    val htmlToMdConverter: FlexmarkHtmlConverter,
    val textLayoutContext: TextLayoutContext,
    val textStyleContext: TextStyleContext,
    val systemContext: SystemContext,
    // 可以选择进行注册，和节点渲染相关的依赖
    val renderDependencyContext: Map<String, Any>,
)

/**
 * Must be called from a composition; when textStyle is null the ambient LocalTextStyle is used as
 * it is.
 */
@Composable
internal fun rememberNodeStringBuilderContext(
    textSizeConstraints: TextSizeConstraints,
    textAlign: TextAlign,
    textStyle: TextStyle? = null,
): NodeStringBuilderContext {
    /**
     * All locals are read outside remember so this composition observes them and they can serve as
     * keys; reading them inside the block would keep only the first values seen.
     */
    val density = LocalDensity.current
    /**
     * The measurer is itself remembered, so it stays stable across recompositions and does not
     * rebuild the context by itself.
     */
    val textMeasurer = rememberTextMeasurer()
    val contentColor = LocalContentColor.current
    val textSelectionColors = LocalTextSelectionColors.current
    val localTextStyle = LocalTextStyle.current
    val layoutDirection = LocalLayoutDirection.current
    val focusManager = LocalFocusManager.current
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val view = LocalView.current
    val clipboard = LocalClipboard.current
    val uriHandler = LocalUriHandler.current
    val hapticFeedback = LocalHapticFeedback.current
    val fontFamilyResolver = LocalFontFamilyResolver.current
    val resources = LocalResources.current
    val softwareKeyboardController = LocalSoftwareKeyboardController.current
    /**
     * The scope belongs to this composition and is cancelled when it leaves, so coroutines
     * launched through the context end with it.
     */
    val coroutineScope = rememberCoroutineScope()
    /**
     * Keys are compared with equals, so a different parser, converter or dependency map yields a
     * new context.
     */
    val parser = currentParser()
    val htmlToMdConverter = currentHtmlToMdConverter()
    val renderDependencyContext = currentRenderDependencies()
    /**
     * Fields set in textStyle override the ambient ones, for example ambient 14.sp with a
     * textStyle of 18.sp gives 18.sp with the other ambient attributes kept.
     */
    val mergedTextStyle = localTextStyle.merge(textStyle)
    return remember(
        density,
        textMeasurer,
        textSizeConstraints,
        textAlign,
        contentColor,
        textSelectionColors,
        mergedTextStyle,
        fontFamilyResolver,
        layoutDirection,
        context,
        view,
        configuration,
        resources,
        clipboard,
        uriHandler,
        hapticFeedback,
        softwareKeyboardController,
        focusManager,
        coroutineScope,
        parser,
        htmlToMdConverter,
        renderDependencyContext,
    ) {
        // Arguments are positional, so their order must match the constructor parameter order of
        // each context class.
        NodeStringBuilderContext(
            parser,
            htmlToMdConverter,
            TextLayoutContext(
                density,
                textMeasurer,
                textAlign,
                textSizeConstraints,
            ),
            TextStyleContext(
                contentColor,
                textSelectionColors,
                mergedTextStyle,
                fontFamilyResolver,
                layoutDirection,
            ),
            SystemContext(
                context,
                view,
                configuration,
                resources,
                clipboard,
                uriHandler,
                hapticFeedback,
                softwareKeyboardController,
                focusManager,
                coroutineScope,
            ),
            renderDependencyContext,
        )
    }
}

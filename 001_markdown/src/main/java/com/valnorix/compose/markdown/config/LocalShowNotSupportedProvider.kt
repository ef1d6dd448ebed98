package com.valnorix.compose.markdown.config

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Markdown 渲染中不支持的节点是否显示提示
 *
 * 该 provider 用于在组件树中注入一个布尔值，供需要处理不支持节点的组件决定是否显示一个提示。
 * 默认值为 false。
 *
 * 使用示例：
 * ```
 * CompositionLocalProvider(
 *     LocalShowNotSupportedProvider provides true    // 或 false
 * ) {
 *     MyMarkdownContent()
 * }
 * ```
 */
public val LocalShowNotSupportedProvider: ProvidableCompositionLocal<Boolean> =
    staticCompositionLocalOf { false }

/**
 * 获取当前是否应该显示"Not supported"提示文本
 *
 * @return 是否显示提示
 */
@Composable
@ReadOnlyComposable
public fun isShowNotSupported(): Boolean = LocalShowNotSupportedProvider.current

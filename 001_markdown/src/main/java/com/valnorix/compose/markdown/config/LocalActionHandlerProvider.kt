package com.valnorix.compose.markdown.config

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.State
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.mutableStateOf
import com.valnorix.compose.markdown.ActionHandler

/**
 * Markdown 动作处理器 CompositionLocal
 *
 * 该 provider 用于在组件树中注入 [ActionHandler]，供需要处理用户点击等交互的组件使用。
 * 默认值是一个持有 null 的 State。
 *
 * 使用示例：
 * ```
 * CompositionLocalProvider(
 *     LocalActionHandlerProvider provides mutableStateOf(actionHandler)
 * ) {
 *     MyMarkdownContent()
 * }
 *
 * // 在组件中获取：
 * val actionHandler = LocalActionHandlerProvider.current.value
 * ```
 */
val LocalActionHandlerProvider: ProvidableCompositionLocal<State<ActionHandler?>> =
    staticCompositionLocalOf { mutableStateOf<ActionHandler?>(null) }

/**
 * 获取当前的动作处理器
 *
 * @return 当前组件树中应该使用的 [ActionHandler]，如果未设置则返回 nullable State[ActionHandler]
 */
@Composable
@ReadOnlyComposable
public fun currentActionHandler(): State<ActionHandler?> = LocalActionHandlerProvider.current

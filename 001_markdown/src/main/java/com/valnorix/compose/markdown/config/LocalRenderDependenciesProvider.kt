package com.valnorix.compose.markdown.config

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Markdown 渲染依赖映射 CompositionLocal
 *
 * 通过 [CompositionLocal] 向组件树传递扩展依赖，
 * 便于自定义渲染器/附加功能在不增加组件入参的前提下解析所需数据。
 * 未提供时为空映射。
 */
public val LocalRenderDependencies: ProvidableCompositionLocal<Map<String, Any>> =
    staticCompositionLocalOf {
        // With no provider, reads return this empty map. Every lookup then yields null instead of
        // throwing, so renderers must handle absent dependencies.
        emptyMap()
    }

/**
 * 获取当前组件树向下传递的扩展依赖映射
 *
 * @return 与 [LocalRenderDependencies] 提供的同源 [Map]，未提供时为空映射
 */
@Composable
@ReadOnlyComposable
public fun currentRenderDependencies(): Map<String, Any> = LocalRenderDependencies.current

package com.valnorix.compose.markdown.config

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.staticCompositionLocalOf
import com.vladsch.flexmark.util.ast.Node

/**
 * 节点数据映射 CompositionLocal
 *
 * 该 provider 用于在组件树中注入节点数据映射，供需要访问节点附加数据的组件使用。
 * 未提供时读取会抛出 [IllegalStateException]。
 *
 * 使用示例：
 * ```
 * val nodeDataMap = mutableStateMapOf<Node, Any>()
 *
 * CompositionLocalProvider(
 *     LocalNodeDataMap provides nodeDataMap
 * ) {
 *     MyMarkdownContent()
 * }
 *
 * // 在组件中获取：
 * val nodeDataMap = LocalNodeDataMap.current
 * val data = nodeDataMap[someNode]
 * ```
 */
public val LocalNodeDataMap: ProvidableCompositionLocal<SnapshotStateMap<Node, Any>> =
    staticCompositionLocalOf {
        // The default factory runs only when the local is read with no provider above it. Reading
        // it then throws, so a component never sees a map nobody supplied.
        throw IllegalStateException(
            "No NodeDataMap provided",
        )
    }

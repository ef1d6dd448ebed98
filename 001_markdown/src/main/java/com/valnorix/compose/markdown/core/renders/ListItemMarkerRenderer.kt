package com.valnorix.compose.markdown.core.renders

import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle

import com.valnorix.compose.markdown.style.MarkerAlignment
import com.vladsch.flexmark.ast.ListItem

/**
 * 列表项标记渲染接口
 *
 * 负责测量和渲染列表标记（如 -、*、1.、2. 等）
 */
interface ListItemMarkerRenderer<T : ListItem> {

    /**
     * 测量标记的 [TextLayoutResult]
     *
     * @param textMeasurer 文本测量器
     * @param node 列表项节点
     * @param style 标记渲染的样式
     * @return 标记的 [TextLayoutResult]
     */
    fun measureMarker(textMeasurer: TextMeasurer, node: T, style: TextStyle): TextLayoutResult

    /**
     * 在指定位置绘制标记
     *
     * @receiver 绘制范围
     * @param textLayoutResult 测量好的标记布局结果
     * @param firstLineMetrics 首行度量信息（用于计算标记的 Y 坐标）
     * @param alignment 标记在垂直方向的对齐方式（默认基线对齐）
     */
    fun DrawScope.drawMarker(
        textLayoutResult: TextLayoutResult,
        firstLineMetrics: FirstLineMetrics,
        alignment: MarkerAlignment = MarkerAlignment.Baseline
    )
}

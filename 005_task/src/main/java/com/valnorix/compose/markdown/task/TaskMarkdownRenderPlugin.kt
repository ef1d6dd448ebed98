/*
 * Adds task list support: registers flexmark's task list parser extension and maps parsed
 * TaskListItem blocks to the checkbox list item renderer.
 */
package com.valnorix.compose.markdown.task

import com.valnorix.compose.markdown.config.AbstractMarkdownRenderPlugin
import com.valnorix.compose.markdown.render.IBlockRenderer
import com.vladsch.flexmark.ext.gfm.tasklist.TaskListExtension
import com.vladsch.flexmark.ext.gfm.tasklist.TaskListItem
import com.vladsch.flexmark.util.ast.Block
import com.vladsch.flexmark.util.misc.Extension

class TaskMarkdownRenderPlugin : AbstractMarkdownRenderPlugin() {
    override fun extensions(): List<Extension> = listOf(TaskListExtension.create())
    /**
     * Keyed by node class, so only TaskListItem nodes use this renderer.
     */
    override fun blockRenderers(): Map<Class<out Block>, IBlockRenderer<*>> = mapOf(
        TaskListItem::class.java to TaskListItemRenderer()
    )
}

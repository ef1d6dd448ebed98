/*
 * Renders task list items through the shared list item base, using a checkbox marker renderer by
 * default.
 */
package com.valnorix.compose.markdown.task

import com.valnorix.compose.markdown.core.renders.BaseListItemRenderer
import com.vladsch.flexmark.ext.gfm.tasklist.TaskListItem

class TaskListItemRenderer(
    markerRenderer: TaskListMarkerRenderer = TaskListMarkerRenderer(),
) : BaseListItemRenderer<TaskListItem>(markerRenderer)

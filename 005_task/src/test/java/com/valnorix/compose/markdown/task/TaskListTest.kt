package com.valnorix.compose.markdown.task

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import com.valnorix.compose.markdown.ComposeTest
import com.valnorix.compose.markdown.MarkdownView
import com.vladsch.flexmark.ext.gfm.tasklist.TaskListExtension
import com.vladsch.flexmark.ext.gfm.tasklist.TaskListItem
import com.vladsch.flexmark.parser.Parser
import com.vladsch.flexmark.util.data.MutableDataSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TaskListTest : ComposeTest() {
    @Test
    fun openAndDoneItemsGetTheirMarkers() {
        val source = "- [ ] open\n- [x] done\n"
        val items = Parser.builder(MutableDataSet().set(Parser.EXTENSIONS, listOf(TaskListExtension.create()))).build()
            .parse(source).firstChild!!.children.map { it as TaskListItem }
        var markers = emptyList<String>()
        rule.setContent {
            val measurer = rememberTextMeasurer()
            markers = items.map { TaskListMarkerRenderer().measureMarker(measurer, it, TextStyle()).layoutInput.text.text }
            MarkdownView(source, plugins = listOf(TaskMarkdownRenderPlugin()))
        }
        assertEquals(listOf("☐", "☑"), markers)
        // The item text sits right of the marker column.
        listOf("open", "done").forEach {
            assertTrue(rule.onNodeWithText(it).fetchSemanticsNode().positionInRoot.x > 0f)
        }
    }
}

/*
 * Sets up an activity that renders SAMPLE through MarkdownView with the autolink and task plugins
 * and routes the view's actions to the system. Link clicks and image clicks both open their URL in
 * a viewing app. Copy clicks place a code block's text on the clipboard.
 */
package com.valnorix.compose.markdown.example

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valnorix.compose.markdown.ActionHandler
import com.valnorix.compose.markdown.MarkdownView
import com.valnorix.compose.markdown.autolink.AutolinkMarkdownRenderPlugin
import com.valnorix.compose.markdown.task.TaskMarkdownRenderPlugin
import com.vladsch.flexmark.util.ast.Block
import com.vladsch.flexmark.util.ast.ContentNode
import com.vladsch.flexmark.util.ast.Node

/** The sample document the example shows. */
val SAMPLE = """
# Markdown example

Rendered with **Jetpack Compose** from a *markdown* string.

- first item
- second item
    1. nested and numbered

```kotlin
fun main() {
    println("Hello, markdown")
}
```

Read the [documentation](https://example.com/docs) or visit https://example.com directly.

- [x] render the sample
- [ ] tap a link
""".trimIndent()

/** Shows [SAMPLE]; links and images open in a viewer app, Copy puts a code block's text on the clipboard. */
class ExampleActivity : ComponentActivity() {

    // One handler instance serves the whole activity and is passed to MarkdownView as
    // actionHandler.
    private val actionHandler = object : ActionHandler {
        override fun handleUrlClick(url: String, node: Node) = open(url)

        override fun handleCopyClick(block: Block) {
            // The block is read as a ContentNode, and its content characters become the clipboard
            // text.
            val text = (block as ContentNode).contentChars.toString()
            // If the clipboard service is null, the copy is skipped; "code" is only the clip's
            // label.
            getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText("code", text))
        }

        override fun handleImageClick(url: String, node: Node) = open(url)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Modifier order matters here: the safe-drawing insets are applied outside the scroll,
            // and the 16 dp padding sits inside it, so the padding scrolls with the text.
            MarkdownView(
                SAMPLE,
                Modifier.safeDrawingPadding().verticalScroll(rememberScrollState()).padding(16.dp),
                plugins = listOf(AutolinkMarkdownRenderPlugin(), TaskMarkdownRenderPlugin()),
                actionHandler = actionHandler,
            )
        }
    }

    private fun open(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

/*
 * Shared support for the Compose tests. ComposeTest runs each test under Robolectric with native
 * graphics. It registers ComponentActivity with the shadow package manager, then lets the compose
 * rule launch that activity. RecordingActionHandler keeps every click it receives as a label
 * paired with a node. The extension helpers read a node's annotated text, its text layout, and the
 * span styles that cover a substring. Tests extend ComposeTest, set content through rule, and then
 * check the result with these helpers.
 */
package com.valnorix.compose.markdown

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import com.vladsch.flexmark.util.ast.Block
import com.vladsch.flexmark.util.ast.Node
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Runs composables in a ComponentActivity under Robolectric, with real text metrics and drawing. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class ComposeTest {
    /**
     * The rule order matters. Order 0 runs before the compose rule at order 1, so the package
     * manager already knows the activity when createAndroidComposeRule starts it.
     * addActivityIfNotPresent means running this again adds no duplicate.
     */
    @get:Rule(order = 0)
    val registerActivity = object : ExternalResource() {
        override fun before() {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<ComponentActivity>()
}

/** Records the clicks that reach it. */
class RecordingActionHandler : ActionHandler {
    /**
     * Clicks are kept in arrival order. Copy clicks are labelled "copy" and image clicks are
     * labelled "image:" plus the URL. Tests can therefore tell the three kinds of click apart by
     * the first element alone.
     */
    val clicks = mutableListOf<Pair<String, Node>>()

    override fun handleUrlClick(url: String, node: Node) {
        clicks += url to node
    }

    override fun handleCopyClick(block: Block) {
        clicks += "copy" to block
    }

    override fun handleImageClick(url: String, node: Node) {
        clicks += "image:$url" to node
    }
}

/**
 * Takes the first entry of the node's Text semantics. This throws if the node has no text.
 */
fun SemanticsNodeInteraction.annotatedText(): AnnotatedString =
    fetchSemanticsNode().config[SemanticsProperties.Text].first()

fun SemanticsNodeInteraction.textLayout(): TextLayoutResult {
    val results = mutableListOf<TextLayoutResult>()
    // The action fills the list with the node's layout. If the node has no such action, the list
    // stays empty and first() throws.
    fetchSemanticsNode().config.getOrNull(SemanticsActions.GetTextLayoutResult)?.action?.invoke(results)
    return results.first()
}

/** The span styles that cover the first occurrence of [part]. */
fun AnnotatedString.spansOver(part: String): List<SpanStyle> {
    val start = text.indexOf(part)
    check(start >= 0) { "\"$part\" not in \"$text\"" }
    // A span counts only if it covers the whole first occurrence. For example, a part at 3..5
    // matches a span over 0..8, but not a span over 4..8.
    return spanStyles.filter { it.start <= start && it.end >= start + part.length }.map { it.item }
}

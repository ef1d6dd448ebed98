/*
 * Renders one fraction with LatexImage under Robolectric and checks that the node found by its
 * content description has a non-zero size. A first rule registers the activity and starts
 * jlatexmath's init provider before the Compose rule launches that activity.
 */
package com.valnorix.compose.markdown.latex

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ru.noties.jlatexmath.JLatexMathInitProvider

/** The merged manifest and assets of build/latex (tools/prepare.py) make the test app jlatexmath runs in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LatexImageTest {
    /**
     * Order 0 makes this setup run before the order 1 Compose rule starts its activity.
     */
    @get:Rule(order = 0)
    val app = object : ExternalResource() {
        override fun before() {
            val app = RuntimeEnvironment.getApplication()
            // Adds ComponentActivity to the shadow package manager if it is absent, so the rule's
            // activity can be resolved.
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
            // An app starts the manifest's providers; Robolectric leaves that to the test.
            Robolectric.setupContentProvider(JLatexMathInitProvider::class.java)
        }
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun rendersTheFormula() {
        rule.setContent { LatexImage("\\frac{a}{b}", LatexConfig()) }
        val description = "LaTeX Image: \\frac{a}{b}"
        // Polls for up to 5 seconds until a node with that description exists; the expected
        // description is "LaTeX Image: " followed by the formula.
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }
        val size = rule.onNodeWithContentDescription(description).fetchSemanticsNode().size
        // A positive width and height show that the formula took up space; the failure message
        // reports the measured size.
        assertTrue("formula drawn at $size", size.width > 0 && size.height > 0)
    }
}

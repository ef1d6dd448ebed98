/*
 * Launches ExampleActivity, gathers every text string in its unmerged semantics tree, prints them,
 * and checks that five sample phrases appear. It then draws the window's decor view into a bitmap
 * and saves it as a PNG.
 */
package com.valnorix.compose.markdown.example

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Starts the example: prints the text on its screen and writes a screenshot to target/example-screenshot.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
class ExampleActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<ExampleActivity>()

    @Test
    fun showsTheSample() {
        // The unmerged tree lists text from child nodes separately. Each Text property holds a
        // list of annotated strings, which are flattened into one list of plain strings.
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("--- example screen text ---\n" + texts.joinToString("\n") + "\n---")
        for (shown in listOf("Markdown example", "first item", "println(\"Hello, markdown\")", "documentation", "https://example.com")) {
            // Matching is by substring, so a phrase passes when it is part of a longer run such as
            // a whole paragraph.
            assertTrue("$shown is not shown", texts.any { shown in it })
        }
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        compose.runOnIdle { view.draw(Canvas(bitmap)) }
        // The relative path resolves against the test process's working directory.
        val file = File("target/example-screenshot.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }
}

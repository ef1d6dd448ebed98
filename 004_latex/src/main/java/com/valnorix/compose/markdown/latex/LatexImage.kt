/*
 * Renders a LaTeX formula to a Drawable on a background dispatcher and shows it through Coil's
 * AsyncImage once ready, drawing nothing until then.
 */
package com.valnorix.compose.markdown.latex

import android.graphics.drawable.Drawable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun LatexImage(latex: String, latexConfig: LatexConfig, modifier: Modifier = Modifier) {
    // Keyed on both inputs, so a new formula or config resets this to null and hides the old image
    // until the new render finishes.
    var drawable by remember(latex, latexConfig) {
        mutableStateOf<Drawable?>(null)
    }
    
    // Render the formula off the main thread
    LaunchedEffect(latex, latexConfig) {
        // Changing either key cancels the previous effect, so a stale render is not assigned.
        drawable = withContext(Dispatchers.Default) {
            LatexBitmapLoader.createDrawable(latex, latexConfig)
        }
    }
    
    // While null, nothing is emitted and the modifier is not applied.
    drawable?.let {
        AsyncImage(model = it,
            contentDescription = "LaTeX Image: $latex",
            modifier = modifier,
            alignment = Alignment.Center,
            contentScale = ContentScale.Inside)
    }
}

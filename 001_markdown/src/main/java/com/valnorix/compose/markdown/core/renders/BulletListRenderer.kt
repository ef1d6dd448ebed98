/*
 * Bullet lists use ListRenderer unchanged, specialized to BulletList nodes.
 */
package com.valnorix.compose.markdown.core.renders

import com.vladsch.flexmark.ast.BulletList

class BulletListRenderer : ListRenderer<BulletList>()

/*
 * Supplies localized Jupyter plugin strings by key, formatting any given parameters into messages
 * from the JupyterBundle resource bundle.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.AbstractBundle
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "org.jetbrains.plugins.notebooks.jupyter.JupyterBundle"

object JupyterBundle : AbstractBundle(BUNDLE) {
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String =
    getMessage(key, *params)
}

/*
 * Element type for Jupyter tokens; toString adds the JupyterTokenType prefix to debug output.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi

import com.intellij.psi.tree.IElementType
import org.jetbrains.plugins.notebooks.jupyter.JupyterLanguage

internal class JupyterTokenType(debugName: String) : IElementType(debugName, JupyterLanguage) {
  override fun toString(): String = "JupyterTokenType." + super.toString()
}

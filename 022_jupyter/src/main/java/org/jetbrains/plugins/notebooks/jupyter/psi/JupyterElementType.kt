/*
 * Element type for notebook PSI nodes, always tied to JupyterLanguage.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi

import com.intellij.psi.tree.IElementType
import org.jetbrains.plugins.notebooks.jupyter.JupyterLanguage

class JupyterElementType(debugName: String) : IElementType(debugName, JupyterLanguage)

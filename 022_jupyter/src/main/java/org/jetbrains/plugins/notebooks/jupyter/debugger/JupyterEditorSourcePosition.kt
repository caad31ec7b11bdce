package org.jetbrains.plugins.notebooks.jupyter.debugger

import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XSourcePosition

/**
 * A position in a notebook of the project, as the debugger shows it: the line in the notebook's editor.
 */
class JupyterEditorSourcePosition(val project: Project, private val position: XSourcePosition) : XSourcePosition by position

package org.jetbrains.plugins.notebooks.jupyter.debugger

import com.jetbrains.python.debugger.PySourcePosition

/**
 * A position as the kernel's debugger names it in a cell: the cell's id in place of a file, and the line in the cell (from 1).
 */
class JupyterSourcePosition(val cellId: Int, line: Int) : PySourcePosition(cellId.toString(), line)

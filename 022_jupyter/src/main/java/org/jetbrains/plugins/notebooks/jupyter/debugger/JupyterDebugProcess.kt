package org.jetbrains.plugins.notebooks.jupyter.debugger

import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XBreakpointHandler
import com.jetbrains.python.PythonHelpersLocator
import com.jetbrains.python.debugger.PyDebugProcess
import com.jetbrains.python.debugger.PyPositionConverter
import java.net.ServerSocket
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

/**
 * The debugging of a notebook's kernel: the kernel's debugger helper connects to the server socket once the tracing is enabled in it,
 * and reports the cells' frames by cell id, which the [JupyterPositionConverter] turns into the notebook's lines.
 */
class JupyterDebugProcess(session: XDebugSession, serverSocket: ServerSocket, processHandler: ProcessHandler, val project: Project) :
  PyDebugProcess(session, serverSocket, null, processHandler) {
  /**
   * Frames are reported by cell id, so without this converter they could not be mapped to the
   * notebook's lines.
   */
  private val positionConverter = JupyterPositionConverter(project)

  /** The cell run last under this process; its notebook is the one whose kernel connects. */
  @Volatile
  private var latestExecutedCell: JupyterCell? = null

  fun setLatestExecutedCell(cell: JupyterCell) {
    latestExecutedCell = cell
  }

  override fun getPositionConverter(): PyPositionConverter = positionConverter

  /**
   * Only breakpoints of the notebook's line type are sent to the kernel.
   */
  override fun getBreakpointHandlers(): Array<XBreakpointHandler<*>> =
    arrayOf(createLineBreakpointHandler(JupyterLineBreakpointType::class.java))

  companion object {
    /**
     * Puts the host's pydev helpers first on the kernel's module path (once per kernel) and loads its variables helper, binding no
     * name in the user's namespace.
     */
    fun createHelpersCommand(): String {
      // Backslashes are doubled so a Windows path stays literal inside the Python string.
      val pydev = PythonHelpersLocator.getHelperPath("pydev").replace("\\", "\\\\")
      return """# pydev_util_command
if "$pydev" not in __import__("sys").path:
    __import__("sys").path.insert(0, "$pydev")
__import__("pydev_jupyter_vars")
"""
    }

    /** Names the code of the cells run next after the cell id, so the kernel's frames tell which cell they are in. */
    fun setLatestCellIdCommand(cellId: Int): String = createHelpersCommand() + "__import__(\"pydev_jupyter_utils\").set_latest_cell_id($cellId)\n"

    /**
     * Connects the kernel to the debug process of the notebook's latest cell and traces what it runs next (the project's files and
     * the cells being the user's code).
     */
    fun enableTracingCommand(project: Project, jupyterVirtualFile: JupyterVirtualFile): String {
      // The newest session is looked at first. This throws when no Jupyter debug process has run a
      // cell of this file.
      val process = XDebuggerManager.getInstance(project).debugSessions.asReversed().asSequence()
        .mapNotNull { it.debugProcess as? JupyterDebugProcess }
        .first { it.latestExecutedCell?.containingFile?.virtualFile == jupyterVirtualFile }
      // Only the project's base path counts as the user's code; with no base path the list is
      // empty. Paths are escaped like the helpers path.
      val roots = listOfNotNull(project.basePath).joinToString { "\"" + it.replace("\\", "\\\\") + "\"" }
      return createHelpersCommand() + "__import__(\"pydevd_bdb\").settrace(\"${process.host}\", ${process.port}, [$roots])\n"
    }

    /** Ends the tracing and gives the cells their kernel's names again. */
    fun disableTracingCommand(): String =
      createHelpersCommand() + "__import__(\"pydevd_bdb\").stoptrace()\n__import__(\"pydev_jupyter_utils\").set_latest_cell_id(None)\n"
  }
}

/*
 * Singleton function object that forwards each exception to
 * JupyterErrorReporter.displayAndLogError, usable wherever an (Exception) -> Unit handler is
 * expected.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import org.jetbrains.plugins.notebooks.jupyter.connections.ui.JupyterErrorReporter

internal object RunCellErrorReporter : (Exception) -> Unit {

  override fun invoke(exception: Exception) = JupyterErrorReporter.displayAndLogError(exception)

}

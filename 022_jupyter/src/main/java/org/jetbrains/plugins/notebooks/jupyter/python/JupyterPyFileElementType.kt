/*
 * File element type for the Jupyter Python dialect, with external ID JupyterPyFile.
 */
package org.jetbrains.plugins.notebooks.jupyter.python

import com.jetbrains.python.psi.PyFileElementType

object JupyterPyFileElementType : PyFileElementType(JupyterPyDialect) {
  override fun getExternalId(): String = "JupyterPyFile"
}

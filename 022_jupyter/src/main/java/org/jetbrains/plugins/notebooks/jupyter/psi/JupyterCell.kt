/*
 * Extends the base cell contract with access to its marker and magic elements.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi

interface JupyterCell : JupyterCellBase {
  fun getCellMarker() : JupyterCellMarker
  fun getCellMagic() : JupyterCellMagic
}

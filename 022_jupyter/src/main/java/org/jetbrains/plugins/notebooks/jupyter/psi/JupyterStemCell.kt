/*
 * Separates the stem cell from ordinary cells while keeping JupyterCellBase.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi

interface JupyterStemCell : JupyterCellBase

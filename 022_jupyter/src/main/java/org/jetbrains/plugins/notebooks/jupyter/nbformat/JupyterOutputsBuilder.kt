package org.jetbrains.plugins.notebooks.jupyter.nbformat

/**
 * Collects outputs for a cell; build gives them as the cell's outputs.
 */
interface JupyterOutputsBuilder {
  var outputs: List<JupyterOutput>

  /**
   * The result is nullable, so callers must handle build giving no outputs at all.
   */
  fun build(): JupyterOutputs?
}

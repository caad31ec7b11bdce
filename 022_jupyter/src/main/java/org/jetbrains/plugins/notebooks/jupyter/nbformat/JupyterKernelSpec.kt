/*
 * Read-only kernel description in which only argv may be null.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

interface JupyterKernelSpec {
  val displayName: String
  val language: String
  val name: String
  val argv: List<String>?
}

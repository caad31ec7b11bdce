/*
 * Defines the single Jupyter language identity shared by file type and parser.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.lang.Language

object JupyterLanguage : Language("Jupyter")

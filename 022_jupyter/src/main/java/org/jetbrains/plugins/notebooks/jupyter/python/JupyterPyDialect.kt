/*
 * Python dialect for notebook code, registered under the ID JupyterPython.
 */
package org.jetbrains.plugins.notebooks.jupyter.python

import com.intellij.lang.Language
import com.jetbrains.python.PythonLanguage

object JupyterPyDialect : Language(PythonLanguage.getInstance(), "JupyterPython")

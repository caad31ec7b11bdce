// Stand-in for the IDE's Python plug-in: the folder of the professional edition's helpers (here an empty folder "helpers-pro"
// beside the helpers, unless the system property python.helpers.pro.path names another).
package com.jetbrains.python.helpersPro

import com.jetbrains.python.PythonHelpersLocator
import java.io.File

class PyHelpersProLocator {
  companion object {
    fun getHelpersProRoot(): File {
      val path = System.getProperty("python.helpers.pro.path")
      val root = if (path.isNullOrEmpty()) File(PythonHelpersLocator.getHelpersRoot().parentFile, "helpers-pro") else File(path)
      root.mkdirs()
      return root
    }
  }
}

package com.intellij.javascript.debugger.console

import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url

/**
 * Where a console message comes from: a file's line and column (its place kept by a range marker as the file is edited), or, when no
 * file is known, the URL.
 */
class Annotation private constructor(val url: Url?, val file: VirtualFile?, val line: Int, val column: Int, val position: RangeMarker?) {
  /**
   * The private constructor lets only these two shapes exist: a URL without file or marker, or a
   * file without URL.
   */
  constructor(url: Url, line: Int, column: Int) : this(url, null, line, column, null)

  constructor(file: VirtualFile, line: Int, column: Int, position: RangeMarker?) : this(null, file, line, column, position)

  /** The text of the link: the file's (or URL's) name and the line (from 1). */
  val linkText: String
    get() = (file?.name ?: url?.toDecodedForm() ?: "") + if (line >= 0) ":" + (line + 1) else ""

  override fun toString() = linkText
}

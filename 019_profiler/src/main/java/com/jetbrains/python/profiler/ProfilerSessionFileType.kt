/*
 * Fake file type recognised by the virtual file's class rather than by name or extension; its
 * description reads "Profiler Session Fake File Type".
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.fileTypes.ex.FakeFileType
import com.intellij.openapi.vfs.VirtualFile

import icons.PythonProfilerIcons

import javax.swing.Icon

object ProfilerSessionFileType : FakeFileType() {
  override fun getIcon(): Icon? = 	PythonProfilerIcons.Open_PYHeapSnapshot

  override fun getName() = "Profiler Session"

  override fun getDescription() = "${name} Fake File Type"

  override fun isMyFileType(file: VirtualFile) = file is ProfilerSessionVirtualFileImpl
}

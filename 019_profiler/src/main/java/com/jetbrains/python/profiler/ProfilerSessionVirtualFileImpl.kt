/*
 * In-memory file that carries a ProfileStats to the editor; given a path, it resolves the matching
 * disk file, uses it as originalFile and takes its name.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile

class ProfilerSessionVirtualFileImpl(val profileStats: ProfileStats, val filepath: String?) : LightVirtualFile() {
  /**
   * Null when filepath is null or nothing exists there; a missing path still makes getPath return
   * that path, while the name falls back to "Profile stats".
   */
  val file = filepath?.let {
    WriteAction.compute(ThrowableComputable<VirtualFile?, RuntimeException> {
      LocalFileSystem.getInstance().refreshAndFindFileByPath(filepath)
    })
  }

  init {
    fileType = ProfilerSessionFileType
    isWritable = true
    originalFile = file
  }

  override fun getName() = file?.name ?: "Profile stats"

  override fun getPath() = filepath ?: super<LightVirtualFile>.getPath()
}

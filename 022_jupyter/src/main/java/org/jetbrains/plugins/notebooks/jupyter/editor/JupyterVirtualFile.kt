package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.notebook.editor.BackedVirtualFile
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import java.lang.invoke.MethodHandles
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebookBase

/** Virtual file for Jupyter notebooks.
 * Its text is the notebook decoded to source; it is backed by the original notebook file,
 * which receives the notebook's JSON on [flush].
 */
class JupyterVirtualFile(originalFile: VirtualFile, val notebook: JupyterNotebook)
    : LightVirtualFile(originalFile, notebook.asSource(), originalFile.modificationStamp), BackedVirtualFile {
  /**
   * Origin, original file and URL all report the backing notebook file, so this light file is
   * identified as the file on disk.
   */
  private val parentFile: VirtualFile = originalFile

  override fun getOriginFile(): VirtualFile = parentFile

  override fun getOriginalFile(): VirtualFile = parentFile

  override fun getUrl(): String = parentFile.url

  /**
   * Overwrites the backing file with the notebook JSON inside a write action. A read-only file is
   * skipped without error, but the round-trip check below still runs.
   */
  fun flush() {
    if (parentFile.isWritable) {
      WriteAction.run<Nothing> {
        parentFile.getOutputStream(this).writer(Charsets.UTF_8).use {
          it.write(notebook.asJson().toString())
        }
      }
    }

    // the JSON round-trip is verified only in EAP builds and unit tests
    if (ApplicationManager.getApplication().let { it.isEAP || it.isUnitTestMode })
      checkNotebook(notebook)
  }

  /**
   * Re-parses the written JSON and compares its source with the in-memory one. A mismatch is
   * reported through the log rather than thrown.
   */
  private fun checkNotebook(jupyterNotebook: JupyterNotebook) {
    val asSource = jupyterNotebook.asSource().toString()
    val asJson = jupyterNotebook.asJson().toString()
    LOG.assertTrue(asSource == JupyterNotebookBase(asJson.reader()).asSource().toString(),
                   "Jupyter notebook source diverged from JSON content")
  }

  companion object {
    val LOG: Logger = Logger.getInstance(MethodHandles.lookup().lookupClass())
  }
}

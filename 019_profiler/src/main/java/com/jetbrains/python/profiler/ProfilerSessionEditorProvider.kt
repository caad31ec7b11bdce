/*
 * Opens ProfilerSessionEditor only for profiler session files and hides the default editor for
 * them; being DumbAware, it can do so while indexing is running.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

@Suppress("ComponentNotRegistered")
class ProfilerSessionEditorProvider : FileEditorProvider, DumbAware {
  override fun accept(project: Project, file: VirtualFile): Boolean = file is ProfilerSessionVirtualFileImpl

  /**
   * The cast relies on accept having returned true for this file; any other VirtualFile would fail
   * here.
   */
  override fun createEditor(project: Project, file: VirtualFile): FileEditor = ProfilerSessionEditor(project, file as ProfilerSessionVirtualFileImpl)

  override fun getEditorTypeId(): String = "profiler-session-editor"

  override fun getPolicy() = FileEditorPolicy.HIDE_DEFAULT_EDITOR
}

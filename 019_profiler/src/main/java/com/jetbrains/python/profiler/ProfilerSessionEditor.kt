/*
 * Provides the editor tab that displays a profiling session. It takes the ProfileStats carried by
 * a ProfilerSessionVirtualFileImpl, builds a ProfilerView around them and hands that panel to the
 * IDE as its component. The editor itself is the Disposable parent of the view, so disposing the
 * editor disposes the view. It keeps no state of its own, never reports modification and always
 * reports itself valid.
 */
package com.jetbrains.python.profiler

import com.intellij.codeHighlighting.BackgroundEditorHighlighter
import com.intellij.ide.structureView.StructureViewBuilder
import com.intellij.openapi.Disposable
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorLocation
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase

import java.awt.BorderLayout
import java.beans.PropertyChangeListener

import javax.swing.JComponent
import javax.swing.JPanel

class ProfilerSessionEditor(val project: Project, val file: ProfilerSessionVirtualFileImpl) : UserDataHolderBase(), FileEditor {
  /**
   * Built once during construction, with this editor passed as the view's disposal parent.
   */
  val profilerSessionComponent = createProfilerSessionComponent(project, file.profileStats, this)

  override fun getComponent() = profilerSessionComponent

  override fun getPreferredFocusedComponent(): JComponent? = profilerSessionComponent

  override fun getName(): String = file.name

  override fun setState(state: FileEditorState) {}

  override fun isModified() = false

  override fun isValid() = true

  override fun selectNotify() {}

  override fun deselectNotify() {}

  override fun addPropertyChangeListener(listener: PropertyChangeListener) {}

  override fun removePropertyChangeListener(listener: PropertyChangeListener) {}

  override fun getBackgroundHighlighter(): BackgroundEditorHighlighter? = null

  override fun getCurrentLocation(): FileEditorLocation? = null

  override fun getStructureViewBuilder(): StructureViewBuilder? = null

  override fun dispose() {}

  fun createProfilerSessionComponent(project: Project,
                                     profileStats: ProfileStats,
                                     parent: Disposable): JComponent {
    val panel = JPanel(BorderLayout())
    val profileView = ProfilerView()
    // Registered before init runs, so the view is tied to the editor even if init throws.
    Disposer.register(parent, profileView)
    profileView.init(project, profileStats)
    panel.add(profileView.mainPanel)
    return panel
  }
}

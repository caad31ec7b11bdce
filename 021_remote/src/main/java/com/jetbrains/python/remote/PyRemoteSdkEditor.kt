package com.jetbrains.python.remote

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk

/**
 * The editor and files chooser a connection kind brings for its remote SDKs (registered as Pythonid.remoteSdkEditor).
 */
interface PyRemoteSdkEditor {
  /**
   * Only the first registered editor that accepts the data is used for that data.
   */
  fun accepts(data: PyRemoteSdkAdditionalData): Boolean

  fun createSdkEditor(data: PyRemoteSdkAdditionalData, project: Project, sdks: Collection<Sdk>): PyEditRemoteInterpreterDialog

  fun createFilesChooser(data: PyRemoteSdkAdditionalData): PyRemoteFilesChooser?

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<PyRemoteSdkEditor> = ExtensionPointName.create("Pythonid.remoteSdkEditor")

    /** The editor of the first registered editor that takes the data, or null. */
    fun sdkEditor(data: PyRemoteSdkAdditionalData, project: Project, sdks: Collection<Sdk>): PyEditRemoteInterpreterDialog? =
      EP_NAME.extensionList.firstOrNull { it.accepts(data) }?.createSdkEditor(data, project, sdks)

    // Uses the same first accepting editor as sdkEditor; a null chooser from it does not fall
    // through to later editors.
    fun filesChooser(data: PyRemoteSdkAdditionalData): PyRemoteFilesChooser? =
      EP_NAME.extensionList.firstOrNull { it.accepts(data) }?.createFilesChooser(data)
  }
}

/*
 * Builds the form for adding a Python interpreter that runs inside a Vagrant machine. A Vagrant
 * credentials editor, an interpreter path field that starts with a default path, and a status
 * panel are stacked at the top. The path field's browse button resolves remote credentials from
 * the chosen Vagrant folder and machine, so it can browse the remote file system. getOrCreateSdk
 * turns the path text and a copy of the editor's Vagrant folder and machine name into remote SDK
 * data, sets the helpers path, and creates the SDK against the existing SDKs.
 */
package com.jetbrains.python.remote.sdk.add

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.remote.CredentialsType
import com.intellij.remote.RemoteCredentials
import com.intellij.remote.VagrantBasedCredentialsHolder
import com.intellij.remote.VagrantSupport
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.util.AsyncProducer
import com.intellij.util.Consumer
import com.intellij.util.ui.FormBuilder
import com.jetbrains.plugins.remotesdk.ui.RemoteBrowseActionListener
import com.jetbrains.plugins.remotesdk.ui.StatusPanel
import com.jetbrains.plugins.remotesdk.ui.VagrantCredentialsEditor
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData
import com.jetbrains.python.sdk.add.PyAddSdkPanel
import icons.PythonIcons
import java.awt.BorderLayout
import javax.swing.Icon

class PyAddVagrantSdkPanel(private val project: Project?,
                           private val existingSdks: List<Sdk>,
                           private val vagrantSupport: VagrantSupport)
  : PyAddSdkPanel() {

  override val panelName: String = "Vagrant"

  private val statusPanel = StatusPanel()
  override val icon: Icon = PythonIcons.Python.Vagrant

  private val credentialsEditor = VagrantCredentialsEditor(vagrantSupport, null, project, statusPanel)

  private val interpreterPathField = TextFieldWithBrowseButton(JBTextField("/usr/bin/python"))

  init {
    val layout = BorderLayout()
    setLayout(layout)
    val interpreterPathLabel = JBLabel("Python interpreter path:")
    val form = FormBuilder()
      .addComponent(credentialsEditor.panel)
      .addLabeledComponent(interpreterPathLabel, interpreterPathField)
      .addComponent(statusPanel)
    // Anchoring the editor to this label lines up its label column with the interpreter path
    // label.
    credentialsEditor.setAnchor(interpreterPathLabel)
    // The consumer is called only when credentials resolve. If no Vagrant machine is selected, or
    // resolution yields null, the browse request gets no callback.
    val callback = fun(consumer: Consumer<in RemoteCredentials?>) {
      val credentials = computeRemoteCredentials()
      if (credentials != null) {
        consumer.consume(credentials)
      }
    }

    RemoteBrowseActionListener.addShowBrowseRemoteDialogAction(interpreterPathField,
                                                               "Select Python Interpreter",
                                                               AsyncProducer { callback(it) })
    // In NORTH the form keeps its preferred height at the top instead of stretching to fill the
    // panel.
    add(form.panel, BorderLayout.NORTH)
  }

  override fun getOrCreateSdk(): Sdk? {
    val data = PyRemoteSdkAdditionalData(interpreterPathField.text, false)
    // A new holder is filled instead of reusing the editor's object. When the editor has no
    // credentials, the holder keeps its default values.
    val holder = VagrantBasedCredentialsHolder()
    val sourceHolder = credentialsEditor.vagrantCredentials
    if (sourceHolder != null) {
      holder.vagrantFolder = sourceHolder.vagrantFolder
      holder.machineName = sourceHolder.machineName
    }
    data.setCredentials(CredentialsType.VAGRANT.credentialsKey, holder)
    initializeHelpersPath(project, data)
    return createAndInitRemoteSdk(data = data, existingSdks = existingSdks)
  }

  override fun onSelected() {
    credentialsEditor.onSelected()
  }

  /**
   * Returns null when the editor has nothing selected. Otherwise it asks vagrantSupport for
   * credentials using the selected folder and machine name.
   */
  private fun computeRemoteCredentials(): RemoteCredentials? {
    var credentials: RemoteCredentials? = null
    val vagrantCredentials = credentialsEditor.vagrantCredentials
    if (vagrantCredentials != null) {
      credentials = vagrantSupport.getCredentials(vagrantCredentials.vagrantFolder, vagrantCredentials.machineName)
    }
    return credentials
  }
}

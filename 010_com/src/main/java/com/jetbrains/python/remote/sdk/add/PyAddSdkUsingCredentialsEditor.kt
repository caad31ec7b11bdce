package com.jetbrains.python.remote.sdk.add

import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.remote.CredentialsType
import com.intellij.remote.ext.CredentialsEditor
import com.intellij.remote.ext.CredentialsTypeEx
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder
import com.jetbrains.plugins.remotesdk.ui.StatusPanel
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData
import com.jetbrains.python.sdk.add.PyAddSdkPanel
import java.awt.BorderLayout

/**
 * A page of the "Add Python Interpreter" dialog for interpreters of a connection kind a plug-in adds: the kind's credentials editor
 * and the interpreter path; the SDK made keeps the credentials, and the helpers where the kind's interpreters find them.
 */
abstract class PyAddSdkUsingCredentialsEditor<T>(private val existingSdks: List<Sdk>,
                                                 private val credentialsType: CredentialsTypeEx) : PyAddSdkPanel() {
  /**
   * Status line shown under the form; initUI places it last.
   */
  protected val statusPanel: StatusPanel = StatusPanel()

  /**
   * Read by initUI, so a subclass must call initUI only after its own property holding the editor
   * is set. During the base constructor a Kotlin override is not yet initialized.
   */
  protected abstract val credentialsEditor: CredentialsEditor<T>

  private val interpreterPathField = JBTextField("python")

  /** Lays out the page; called once the subclass's editor can be made. */
  protected fun initUI() {
    layout = BorderLayout()
    val interpreterPathLabel = JBLabel("Python interpreter path:")
    val form = FormBuilder()
      .addComponent(credentialsEditor.mainPanel)
      .addLabeledComponent(interpreterPathLabel, interpreterPathField)
      .addComponent(statusPanel)
    add(form.panel, BorderLayout.NORTH)
  }

  override fun onSelected() {
    credentialsEditor.onSelected()
  }

  override fun validateAll(): List<ValidationInfo> {
    // A blank or whitespace-only path is refused here; getOrCreateSdk trims the path, so an
    // accepted path is never empty.
    val interpreterPathProblem = if (interpreterPathField.text.isBlank()) ValidationInfo("Enter the interpreter path", interpreterPathField) else null
    // Order is the editor's problem first, then the path's. An empty list means the page may be
    // finished.
    return listOfNotNull(credentialsEditor.validate(), interpreterPathProblem)
  }

  override fun getOrCreateSdk(): Sdk? {
    // The cast is unchecked. It rests on credentialsType being the type whose credentials the
    // editor's T fills.
    @Suppress("UNCHECKED_CAST")
    val type = credentialsType as CredentialsType<T>
    val credentials = type.createCredentials()
    // Fresh credentials are filled from the editor before being stored under the type's key.
    credentialsEditor.saveCredentials(credentials)
    val data = PyRemoteSdkAdditionalData(interpreterPathField.text.trim(), false)
    data.setCredentials(type.credentialsKey, credentials)
    // The helpers go where the connection kind's interpreters look for them, not to a path the
    // user picks.
    data.helpersPath = credentialsType.defaultHelpersPath
    return createAndInitRemoteSdk(data = data, existingSdks = existingSdks)
  }
}

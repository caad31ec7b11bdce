/*
 * Provides a base for the final wizard step, which shows an SshAdditionalConfigurationForm. Finish
 * is enabled only while form.isValid returns true, and next always throws.
 * savePathMappingSettingsOnFinish writes the form's deployment path mappings into the project's
 * PublishConfig under the server's id. It then applies the form's upload-changes choice through
 * setupPublishOptions.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.jetbrains.plugins.webDeployment.config.PublishConfig
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import com.jetbrains.python.remote.sdk.add.wizard.ui.SshAdditionalConfigurationForm
import com.jetbrains.python.sdk.add.PyAddSdkDialogFlowAction
import java.awt.Component

abstract class AbstractFinishState
  : CreateSshInterpreterWizardState {
  protected abstract val project: Project?
  protected abstract val form: SshAdditionalConfigurationForm

  override val component: Component
    get() = form.mainPanel

  // The Finish state is recomputed on each read, so it follows the form's current validity.
  override val actions: Map<PyAddSdkDialogFlowAction, Boolean>
    get() = mapOf(PyAddSdkDialogFlowAction.PREVIOUS.enabled(),
                  PyAddSdkDialogFlowAction.FINISH to form.isValid())

  override fun next(): CreateSshInterpreterWizardState {
    throw UnsupportedOperationException()
  }

  override fun validateAll(): List<ValidationInfo> = emptyList()

  protected fun savePathMappingSettingsOnFinish(webServerConfig: WebServerConfig) {
    val thisProject = project
    // Mappings are keyed by server id, so a config without one fails here, even when nothing would
    // be saved.
    val serverId = webServerConfig.id ?: throw IllegalStateException("Deployment server config id must not be null")
    val pathMappings = form.deploymentPathMappings
    // Nothing is saved when there are no mappings, no project, or only the default project.
    if (pathMappings.isNotEmpty() && thisProject != null && !thisProject.isDefault) {
      val publishConfig = PublishConfig.getInstance(thisProject)
      publishConfig.setPathMappings(serverId, pathMappings)
      // Publish options are set only inside this branch, so they stay unchanged whenever the
      // mappings are skipped.
      setupPublishOptions(thisProject, webServerConfig, publishConfig, form.isUploadChanges)
    }
  }
}

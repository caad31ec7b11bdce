/*
 * Adds Docker Compose as an interpreter source in the add-SDK dialog, with its own name and icon.
 * The credentials editor is built lazily from the project, the Python Docker Compose contribution
 * and the inherited status panel, and `initUI()` is called from `init`.
 */
package com.jetbrains.python.docker.compose

import com.intellij.docker.remote.DockerComposeCredentialsEditor
import com.intellij.docker.remote.DockerComposeCredentialsHolder
import com.intellij.docker.remote.DockerComposeCredentialsType
import com.intellij.docker.remote.python.DockerComposeCredentialsPythonContribution
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remote.ext.CredentialsLanguageContribution
import com.intellij.remote.ext.CredentialsTypeEx
import com.jetbrains.python.remote.sdk.add.PyAddSdkUsingCredentialsEditor
import icons.DockerIcons
import javax.swing.Icon

class PyAddDockerComposeSdkPanel(project: Project?, existingSdks: List<Sdk>) :
  PyAddSdkUsingCredentialsEditor<DockerComposeCredentialsHolder>(
    existingSdks,
    DockerComposeCredentialsType.getInstance() as CredentialsTypeEx) {

  override val panelName = "Docker Compose"
  override val icon: Icon = DockerIcons.DockerCompose

  /**
   * `lazy` defers building the editor until first read, so it is built with the status panel in
   * place. That first read may happen inside `initUI()`.
   */
  override val credentialsEditor: DockerComposeCredentialsEditor by lazy {
    DockerComposeCredentialsEditor(project, getLanguageContributor(), statusPanel)
  }

  /**
   * `!!` throws a NullPointerException if no `DockerComposeCredentialsPythonContribution`
   * extension is registered.
   */
  private fun getLanguageContributor() =
    CredentialsLanguageContribution.EP_NAME.findExtension(DockerComposeCredentialsPythonContribution::class.java)!!

  init {
    initUI()
  }

}

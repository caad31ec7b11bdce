/*
 * Docker entry in the add-SDK dialog, which reuses its base class's credentials-editor flow with
 * the Docker credentials type, name and icon. initUI runs once construction has set these
 * properties.
 */
package com.jetbrains.python.docker

import com.intellij.docker.remote.DockerCredentialsEditor
import com.intellij.docker.remote.DockerCredentialsHolder
import com.intellij.docker.remote.DockerCredentialsType
import com.intellij.docker.remote.python.DockerCredentialsPythonContribution
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remote.ext.CredentialsLanguageContribution
import com.jetbrains.python.remote.sdk.add.PyAddSdkUsingCredentialsEditor
import icons.DockerIcons
import javax.swing.Icon

class PyAddDockerSdkPanel(existingSdks: List<Sdk>) :
  PyAddSdkUsingCredentialsEditor<DockerCredentialsHolder>(existingSdks, DockerCredentialsType.getInstance()) {

  override val panelName: String = "Docker"
  override val icon: Icon = DockerIcons.Docker

  /**
   * Created on first access instead of at construction, and it hands the base class's statusPanel
   * to the editor.
   */
  override val credentialsEditor: DockerCredentialsEditor by lazy {
    DockerCredentialsEditor(getLanguageContributor(), statusPanel)
  }

  init {
    initUI()
  }

  /**
   * The !! throws if no Python Docker credentials contribution is registered.
   */
  private fun getLanguageContributor() = CredentialsLanguageContribution.EP_NAME.findExtension(DockerCredentialsPythonContribution::class.java)!!
}

/*
 * Offers the Vagrant page only when the platform provides a VagrantSupport instance.
 */
package com.jetbrains.python.remote.sdk.add

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remote.VagrantSupport
import com.jetbrains.python.sdk.add.PyAddSdkProvider
import com.jetbrains.python.sdk.add.PyAddSdkView

class PyAddVagrantSdkProvider : PyAddSdkProvider {
  override fun createView(project: Project?,
                          module: Module?,
                          newProjectPath: String?,
                          existingSdks: List<Sdk>): PyAddSdkView?
  {
    var vagrantSupport: VagrantSupport? = VagrantSupport.getInstance()
    // A null view tells the dialog to leave the Vagrant option out. The module and newProjectPath
    // arguments are not used.
    return if (vagrantSupport != null) PyAddVagrantSdkPanel(project, existingSdks, vagrantSupport) else null
  }
}

/*
 * Keeps Docker Compose settings on Python run configurations and passes them on to the launched
 * command. readExternal turns XML into a settings object and stores it as copyable user data on
 * the configuration. writeExternal writes the settings back only when they are present. At launch,
 * patchCommandLine copies them, even when null, onto the command line's user data. The extension
 * applies only when the settings class can be instantiated.
 */
package com.jetbrains.python.docker.compose.run

import com.intellij.docker.compose.run.configuration.DockerComposeSettings
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.openapi.util.InvalidDataException
import com.intellij.openapi.util.WriteExternalException
import com.intellij.util.xmlb.XmlSerializer
import com.jetbrains.python.run.AbstractPythonRunConfiguration
import com.jetbrains.python.run.PythonRunConfigurationExtension
import org.jdom.Element

class DockerComposeSettingsRunConfigurationExtension : PythonRunConfigurationExtension() {

  /**
   * This id names the element that holds this extension's data.
   */
  override fun getSerializationId(): String = SERIALIZATION_ID

  @Throws(InvalidDataException::class)
  override fun readExternal(runConfiguration: AbstractPythonRunConfiguration<*>, element: Element) {
    val settings = XmlSerializer.deserialize(element, DockerComposeSettings::class.java)
    // Replaces any settings already held under KEY; copyable user data goes along when the
    // configuration is copied.
    runConfiguration.putCopyableUserData(DockerComposeSettings.KEY, settings)
  }

  @Throws(WriteExternalException::class)
  override fun writeExternal(runConfiguration: AbstractPythonRunConfiguration<*>, element: Element) {
    val settings = runConfiguration.getCopyableUserData(DockerComposeSettings.KEY)
    // When no settings were ever set, the element stays untouched.
    if (settings != null) {
      XmlSerializer.serializeInto(settings, element)
    }
  }

  override fun isApplicableFor(configuration: AbstractPythonRunConfiguration<*>): Boolean {
    return isDockerComposeSettingsClassAvailable
  }

  override fun isEnabledFor(applicableConfiguration: AbstractPythonRunConfiguration<*>, runnerSettings: RunnerSettings?): Boolean {
    // Once applicable, the extension is on for every runner.
    return true
  }

  override fun getEditorTitle(): String {
    return "Docker Compose Settings"
  }


  override fun patchCommandLine(configuration: AbstractPythonRunConfiguration<*>, runnerSettings: RunnerSettings?, cmdLine: GeneralCommandLine, runnerId: String) {
    val settings = configuration.getCopyableUserData<DockerComposeSettings?>(DockerComposeSettings.KEY)
    // A null value is stored as well, so the command line never keeps an earlier settings value.
    cmdLine.putUserData(DockerComposeSettings.KEY, settings)
  }

  companion object {
    const val SERIALIZATION_ID = "DockerComposeSettingsRunConfigurationExtension"
  }

  // Instantiating the settings class fails when the Docker Compose plugin classes are missing
  private val isDockerComposeSettingsClassAvailable by lazy {
    // Evaluated once thanks to lazy, so later calls to isApplicableFor reuse the result. Both
    // error types are caught because a missing class may show up as either one.
    try {
      DockerComposeSettings()
      true
    }
    catch (ex: ClassNotFoundException) {
      false
    }
    catch (ex: NoClassDefFoundError) {
      false
    }
  }
}

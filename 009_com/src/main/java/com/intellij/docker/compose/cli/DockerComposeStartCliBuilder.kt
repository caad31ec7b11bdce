/*
 * Builds the command line for a compose start invocation from the base class beginning, the
 * subcommand, and then any service names in the order passed to withServices.
 */
package com.intellij.docker.compose.cli

import com.intellij.execution.configurations.GeneralCommandLine

class DockerComposeStartCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeStartCliBuilder>() {

  override fun getThisBuilder(): DockerComposeStartCliBuilder = this

  private var services: List<String>? = null

  fun withServices(vararg services: String): DockerComposeStartCliBuilder {
    this.services = services.toList()
    return this
  }

  override fun buildCommandLine(): GeneralCommandLine {
    val commandLineBuilder = buildCommandLineBeginning()
    commandLineBuilder.addParameter("start")
    // While services is null, only the subcommand is added.
    services?.let { for (service in it) commandLineBuilder.addParameter(service) }
    return commandLineBuilder
  }

}

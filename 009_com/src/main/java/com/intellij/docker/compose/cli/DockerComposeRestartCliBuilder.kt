/*
 * Builds the command line for a compose restart, adding a timeout only when it differs from the
 * default of 10 seconds, then the chosen service names.
 */
package com.intellij.docker.compose.cli

import com.intellij.execution.configurations.GeneralCommandLine

class DockerComposeRestartCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeRestartCliBuilder>() {
  override fun getThisBuilder(): DockerComposeRestartCliBuilder = this

  private var timeout = 10

  private var services: List<String>? = null

  /**
   * specify a shutdown timeout in seconds
   */
  fun withTimeout(timeout: Int): DockerComposeRestartCliBuilder {
    this.timeout = timeout
    return this
  }

  fun withServices(vararg services: String): DockerComposeRestartCliBuilder {
    this.services = services.toList()
    return this
  }

  override fun buildCommandLine(): GeneralCommandLine {
    val commandLineBuilder = buildCommandLineBeginning()
    commandLineBuilder.addParameter("restart")
    // withTimeout(10) adds nothing here, while withTimeout(5) adds "--timeout" followed by "5".
    if (timeout != 10) {
      commandLineBuilder.addParameter("--timeout")
      commandLineBuilder.addParameter(timeout.toString())
    }
    // Names are added in the order given, and if withServices was never called, no names follow
    // the subcommand.
    services?.let { for (service in it) commandLineBuilder.addParameter(service) }
    return commandLineBuilder
  }
}

/*
 * Builds the command line for a compose stop invocation, with an optional shutdown timeout
 * followed by the chosen service names.
 */
package com.intellij.docker.compose.cli

import com.intellij.execution.configurations.GeneralCommandLine

class DockerComposeStopCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeStopCliBuilder>() {

  override fun getThisBuilder(): DockerComposeStopCliBuilder = this

  private var services: List<String>? = null

  fun withServices(vararg services: String): DockerComposeStopCliBuilder {
    this.services = services.toList()
    return this
  }

  /**
   * Defaults to 10, and while it holds this value buildCommandLine adds no timeout flag, so
   * withTimeout(20) is needed to get "--timeout 20".
   */
  private var timeout = 10

  /**
   * specify a shutdown timeout in seconds
   */
  fun withTimeout(timeout: Int): DockerComposeStopCliBuilder {
    this.timeout = timeout
    return this
  }

  override fun buildCommandLine(): GeneralCommandLine {
    val commandLineBuilder = buildCommandLineBeginning()
    commandLineBuilder.addParameter("stop")
    if (timeout != 10) {
      commandLineBuilder.addParameter("--timeout")
      commandLineBuilder.addParameter(timeout.toString())
    }
    // Names come after the options, and none are added while withServices has not been called.
    services?.let { for (service in it) commandLineBuilder.addParameter(service) }
    return commandLineBuilder
  }

}

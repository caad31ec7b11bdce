/*
 * Builds the command line for a compose run invocation that starts a one-off container for a
 * service. The setters store flags, a container name, an entrypoint, published ports and a
 * command. buildCommandLine writes them in a fixed order: subcommand, flags, named options, extra
 * subcommand options, service, command. The service is lateinit and must be set before building,
 * and any other setting that is null or false is left out.
 */
package com.intellij.docker.compose.cli

import com.intellij.docker.compose.configuration.beans.common.DockerComposePort
import com.intellij.execution.configurations.GeneralCommandLine

class DockerComposeRunCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeRunCliBuilder>() {

  private lateinit var service: String

  private var noDeps = false

  private var detached = false

  private var remove = false

  private var containerName: String? = null

  private var publishPorts: List<DockerComposePort>? = null

  /**
   * Added to the command line by buildCommandLine as "--entrypoint" before the service name.
   */
  private var entrypoint: String? = null

  private var cmd: List<String>? = null

  /**
   * Nullable three-state value that is passed unchanged to buildCommandLineBeginning, and
   * withNoPty() with no argument sets it to true.
   */
  private var noPty: Boolean? = null

  override fun getThisBuilder(): DockerComposeRunCliBuilder = this

  @JvmOverloads
  fun withDetached(detached: Boolean = true): DockerComposeRunCliBuilder {
    this.detached = detached
    return this
  }

  fun withContainerName(containerName: String?): DockerComposeRunCliBuilder {
    this.containerName = containerName
    return this
  }

  fun withEntrypoint(entrypoint: String?): DockerComposeRunCliBuilder {
    this.entrypoint = entrypoint
    return this
  }

  fun withService(service: String): DockerComposeRunCliBuilder {
    this.service = service
    return this
  }

  fun withPublishPorts(publishPorts: List<DockerComposePort>?): DockerComposeRunCliBuilder {
    this.publishPorts = publishPorts
    return this
  }

  @JvmOverloads
  fun withRemove(remove: Boolean = true): DockerComposeRunCliBuilder {
    this.remove = remove
    return this
  }

  @JvmOverloads
  fun withNoDeps(noDeps: Boolean = true): DockerComposeRunCliBuilder {
    this.noDeps = noDeps
    return this
  }

  @JvmOverloads
  fun withNoPty(noPty: Boolean? = true): DockerComposeRunCliBuilder {
    this.noPty = noPty
    return this
  }

  fun withCmd(cmd: Array<String>?): DockerComposeRunCliBuilder {
    // Copies the array into a list, so later writes to the caller's array are ignored, and null
    // drops the command.
    this.cmd = cmd?.toList()
    return this
  }

  override fun buildCommandLine(): GeneralCommandLine {
    val commandLineBuilder = buildCommandLineBeginning(noPty = noPty)
    commandLineBuilder.addParameter("run")
    if (detached) commandLineBuilder.addParameter("-d")
    if (remove) commandLineBuilder.addParameter("--rm")
    if (noDeps) commandLineBuilder.addParameter("--no-deps")
    containerName?.let { commandLineBuilder.addParameters(listOf("--name", it)) }
    entrypoint?.let { commandLineBuilder.addParameters(listOf("--entrypoint", it)) }
    publishPorts?.let { ports ->
      for (port in ports) {
        // Each port adds its own "-p" pair, so two ports give "-p" twice, each followed by that
        // port's stringValue.
        commandLineBuilder.addParameters(listOf("-p", port.stringValue))
      }
    }
    subcommandOptions?.let { commandLineBuilder.addParameters(it) }
    // Throws UninitializedPropertyAccessException if withService was never called.
    commandLineBuilder.addParameter(service)
    // The arguments after the service name form the container command, so this step must stay
    // last.
    cmd?.let { commandLineBuilder.addParameters(it) }
    return commandLineBuilder
  }

}

/*
 * Builds the command line for a compose exec invocation that runs a command inside a service's
 * container. The service and the command must both be set before buildCommandLine, because both
 * are lateinit and reading either one unset throws UninitializedPropertyAccessException.
 */
package com.intellij.docker.compose.cli

import com.intellij.execution.configurations.GeneralCommandLine

class DockerComposeExecCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeExecCliBuilder>() {
  private lateinit var service: String

  private var detached = false

  private lateinit var cmd: List<String>

  /**
   * Nullable so that it has three states, and the value, null included, is passed unchanged to
   * buildCommandLineBeginning.
   */
  private var noPty: Boolean? = null

  private var runtimeEnvironment: Map<String, String>? = null

  override fun getThisBuilder(): DockerComposeExecCliBuilder = this

  @JvmOverloads
  fun withDetached(detached: Boolean = true): DockerComposeExecCliBuilder {
    this.detached = detached
    return this
  }

  fun withService(service: String): DockerComposeExecCliBuilder {
    this.service = service
    return this
  }

  @JvmOverloads
  fun withNoPty(noPty: Boolean? = true): DockerComposeExecCliBuilder {
    this.noPty = noPty
    return this
  }

  fun withCmd(cmd: Array<String>): DockerComposeExecCliBuilder {
    this.cmd = cmd.toList()
    return this
  }

  fun withRuntimeEnvironment(envs: Map<String, String>?): DockerComposeExecCliBuilder {
    // Copies the map so that later changes to the caller's map do not alter the build, and null
    // clears any earlier environment.
    this.runtimeEnvironment = envs?.toMap()
    return this
  }

  protected fun getRuntimeEnvironment(): Map<String, String>? {
    return this.runtimeEnvironment
  }

  override fun buildCommandLine(): GeneralCommandLine {
    val commandLineBuilder = buildCommandLineBeginning(noPty = noPty)
    commandLineBuilder.addParameter(EXEC_COMMAND)
    if (detached) commandLineBuilder.addParameter("-d")
    subcommandOptions?.let { commandLineBuilder.addParameters(it) }
    runtimeEnvironment?.let { env ->
      for ((key, value) in env) {
        // Each entry becomes two arguments, so key A with value 1 gives "-e" followed by "A=1".
        commandLineBuilder.addParameters(listOf("-e", "$key=$value"))
      }
    }
    // Options must come before the service name, because everything after it is the command run in
    // the container.
    commandLineBuilder.addParameter(service)
    commandLineBuilder.addParameters(cmd)
    return commandLineBuilder
  }

}

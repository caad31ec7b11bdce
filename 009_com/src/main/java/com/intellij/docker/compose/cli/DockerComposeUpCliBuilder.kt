/*
 * Builds the command line for docker compose up in fluent style: each with method stores one
 * setting on the builder and returns it. buildCommandLine starts from the shared beginning, adds
 * "up", then appends the flags in a fixed order. The subcommand options follow, and the service
 * names come last.
 */
package com.intellij.docker.compose.cli

import com.intellij.execution.configurations.GeneralCommandLine

class DockerComposeUpCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeUpCliBuilder>() {
  override fun getThisBuilder(): DockerComposeUpCliBuilder = this

  private var services: List<String>? = null

  fun withServices(vararg services: String): DockerComposeUpCliBuilder {
    // This replaces any earlier list. Calling it with no arguments stores an empty list, so no
    // service names are appended.
    this.services = listOf(*services)
    return this
  }

  private val perServiceScaling = mutableMapOf<String, Int>()

  fun withServiceScaled(service: String, count: Int): DockerComposeUpCliBuilder {
    // A repeated service name overwrites its earlier count.
    perServiceScaling[service] = count
    return this
  }

  private var forceBuild: Boolean = false
  @JvmOverloads
  fun withForcedBuild(forceBuild: Boolean = true): DockerComposeUpCliBuilder {
    this.forceBuild = forceBuild
    return this
  }

  private var noDeps: Boolean = false
  @JvmOverloads
  fun withNoDeps(noDeps: Boolean = true): DockerComposeUpCliBuilder {
    this.noDeps = noDeps
    return this
  }

  private var detached: Boolean = false
  fun withDetached(detached: Boolean = true): DockerComposeUpCliBuilder {
    this.detached = detached
    return this
  }

  private var exitCodeFromService: String? = null
  fun withExitCodeFrom(service: String): DockerComposeUpCliBuilder {
    this.exitCodeFromService = service
    return this
  }

  override fun buildCommandLine(): GeneralCommandLine {
    val commandLineBuilder = buildCommandLineBeginning()

    commandLineBuilder.addParameter("up")

    if (detached) {
      commandLineBuilder.addParameter("-d")
    }

    if (noDeps) {
      commandLineBuilder.addParameter("--no-deps")
    }

    if (forceBuild) {
      commandLineBuilder.addParameter("--build")
    }

    // One setting emits both --exit-code-from and --abort-on-container-exit together.
    exitCodeFromService?.let {
      commandLineBuilder.addParameters(listOf("--exit-code-from", it))
      commandLineBuilder.addParameter("--abort-on-container-exit")
    }

    // Each entry adds two parameters, e.g. web scaled to 3 gives --scale web=3. mutableMapOf keeps
    // insertion order, so the flags appear in the order the services were added.
    perServiceScaling.forEach { (service, count) ->
      commandLineBuilder.addParameter("--scale")
      commandLineBuilder.addParameter("$service=$count")
    }

    subcommandOptions?.let {
      commandLineBuilder.addParameters(it)
    }

    // Service names are added after every option.
    services?.let {
      for (service in it) {
        commandLineBuilder.addParameter(service)
      }
    }

    return commandLineBuilder
  }
}

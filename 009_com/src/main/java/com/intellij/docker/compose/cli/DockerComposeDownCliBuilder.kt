/*
 * Builds the command line for a compose "down" invocation from chained setter calls, adding only
 * the options whose settings differ from their defaults. Each with-method stores a value and
 * returns the same builder. buildCommandLine then reads all the stored values in one pass, after
 * the beginning supplied by the base class.
 */
package com.intellij.docker.compose.cli

import com.intellij.execution.configurations.GeneralCommandLine

class DockerComposeDownCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeDownCliBuilder>() {

  override fun getThisBuilder(): DockerComposeDownCliBuilder = this

  /**
   * Defaults to 10, and buildCommandLine leaves out the timeout flag while it holds this value.
   */
  private var timeout = 10

  private var volumes = false

  private var orphans = false

  private var imagesOfKind = ImageKind.none

  @JvmOverloads
  fun withRemoveVolumes(volumes: Boolean = true) : DockerComposeDownCliBuilder {
    this.volumes = volumes
    return this
  }

  /**
   * remove containers for services
   * not defined in the Compose file
   */
  @JvmOverloads
  fun withRemoveOrphans(orphans: Boolean = true) : DockerComposeDownCliBuilder {
    this.orphans = orphans
    return this
  }

  /**
   * remove images used
   * by services
   */
  fun withRemoveImages(kind: ImageKind) : DockerComposeDownCliBuilder {
    this.imagesOfKind = kind
    return this
  }

  /**
   * specify a shutdown timeout in seconds
   */
  fun withTimeout(timeout: Int): DockerComposeDownCliBuilder {
    this.timeout = timeout
    return this
  }

  enum class ImageKind {
    none,
    local,
    all
  }

  override fun buildCommandLine(): GeneralCommandLine {
    val commandLineBuilder = buildCommandLineBeginning()
    commandLineBuilder.addParameter("down")
    // The enum constant's name is used as the flag value, so ImageKind.local becomes "--rmi
    // local", while none adds nothing.
    if (imagesOfKind != ImageKind.none) {
      commandLineBuilder.addParameter("--rmi")
      commandLineBuilder.addParameter(imagesOfKind.name)
    }
    if (orphans) commandLineBuilder.addParameter("--remove-orphans")
    if (volumes) commandLineBuilder.addParameter("--volumes")
    // For example, withTimeout(30) yields "--timeout 30", while withTimeout(10) yields no timeout
    // arguments at all.
    if (timeout != 10) {
      commandLineBuilder.addParameter("--timeout")
      commandLineBuilder.addParameter(timeout.toString())
    }
    return commandLineBuilder
  }
}

/*
 * Builds the shared start of a docker-compose command line from values stored by chained setters.
 * Subclasses supply the concrete builder through getThisBuilder and finish the command in
 * buildCommandLine, which run hands to a process handler. Each with-method stores its value on
 * that builder and returns it, so the setters can be chained in any order.
 * buildCommandLineBeginning then turns the executable, the compose files, the Docker connection
 * settings and the user environment into a GeneralCommandLine.
 */
package com.intellij.docker.compose.cli

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.PtyCommandLine
import com.intellij.execution.process.KillableColoredProcessHandler
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.SystemInfo
import org.jetbrains.annotations.ApiStatus
import java.nio.file.Path

/**
 * T is the concrete subclass type, so chained setters keep returning the subclass and its own
 * methods stay reachable.
 */
abstract class AbstractDockerComposeCmdCliBuilder<T : AbstractDockerComposeCmdCliBuilder<T>> {
  /**
   * Must be set through withDockerComposeExecutable before building; reading it unset throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var dockerComposeExecutable: String
  private var dockerHost: String? = null
  private var dockerTlsVerify: String? = null
  private var dockerCertPath: String? = null
  private var composeConvertWindowsPaths = false
  private var environment: Map<String, String>? = null
  private var paths: List<Path>? = null
  protected var subcommandOptions: List<String>? = null
    private set

  protected abstract fun getThisBuilder(): T

  fun withDockerComposeExecutable(executable: String): T {
    val builder = getThisBuilder()
    builder.dockerComposeExecutable = executable
    return builder
  }

  fun withDockerHost(dockerHost: String): T {
    val builder = getThisBuilder()
    builder.dockerHost = dockerHost
    return builder
  }

  fun withDockerTlsVerify(dockerTlsVerify: String): T {
    val builder = getThisBuilder()
    builder.dockerTlsVerify = dockerTlsVerify
    return builder
  }

  fun withDockerCertPath(dockerCertPath: String): T {
    val builder = getThisBuilder()
    builder.dockerCertPath = dockerCertPath
    return builder
  }

  fun withComposeConvertWindowsPaths(composeConvertWindowsPaths: Boolean): T {
    val builder = getThisBuilder()
    builder.composeConvertWindowsPaths = composeConvertWindowsPaths
    return builder
  }

  fun withEnvironment(envs: Map<String, String>?): T {
    val builder = getThisBuilder()
    // Keep a copy the command builder owns, so later changes to the caller's map don't affect it.
    builder.environment = envs?.toMap()
    return builder
  }

  fun withFiles(paths: List<Path>): T {
    val builder = getThisBuilder()
    // The list is copied, so later changes to the caller's list don't alter the files passed with
    // -f.
    builder.paths = paths.toList()
    return builder
  }

  @ApiStatus.Experimental
  fun withSubcommandOptions(options: List<String>?): T {
    val builder = getThisBuilder()
    builder.subcommandOptions = options?.toList()
    return builder
  }

  /**
   * This is the parent directory of the first file only, and null when no files are set. For
   * example, files [/p/a.yml, /q/b.yml] give /p.
   */
  protected val workDirPath: Path?
    get() = paths?.firstOrNull()?.parent

  /**
   * Returns the basic [GeneralCommandLine] which contains components set up by this builder.
   * It should be the beginning of the real [GeneralCommandLine] build by each implementation.
   *
   * @param isDockerForWinFixRequired indicates whether to skip passing the Docker connection variables
   *                                  when Docker for Windows is detected
   * @param noPty indicates whether to launch the Docker Compose command without a pseudo-terminal.
   *              If set to null, no pseudo-terminal is used on Windows only
   */
  protected fun buildCommandLineBeginning(isDockerForWinFixRequired: Boolean = false,
                                          noPty: Boolean? = null): GeneralCommandLine {
    // With noPty null, Windows gets a plain GeneralCommandLine and other systems a PtyCommandLine;
    // an explicit true or false overrides the platform check.
    val commandLineBuilder = if (noPty ?: SystemInfo.isWindows) GeneralCommandLine() else PtyCommandLine()

    commandLineBuilder.withExePath(dockerComposeExecutable)
    commandLineBuilder.withWorkDirectory(workDirPath?.toString())
    // Each file becomes a separate "-f <path>" pair, kept in the order given.
    paths?.forEach { path ->
      commandLineBuilder.addParameters(listOf("-f", path.toString()))
    }

    // Only here are DOCKER_HOST, DOCKER_TLS_VERIFY and DOCKER_CERT_PATH all left out; otherwise
    // each one that is non-null is set.
    if (isDockerForWinFixRequired && isDockerForWin()) {
      LOG.debug("Skip setting $DOCKER_HOST_ENV_VAR=$dockerHost environment variable " +
                "due to \"OSError: [Errno 9] Bad file descriptor\" error in `docker-compose up` command")
    }
    else {
      dockerHost?.also {
        commandLineBuilder.withEnvironment(DOCKER_HOST_ENV_VAR, it)
      }
      dockerTlsVerify?.also {
        commandLineBuilder.withEnvironment(DOCKER_TLS_VERIFY_ENV_VAR, it)
      }
      dockerCertPath?.also {
        commandLineBuilder.withEnvironment(DOCKER_CERT_PATH_ENV_VAR, it)
      }
    }

    if (composeConvertWindowsPaths) {
      commandLineBuilder.withEnvironment(COMPOSE_CONVERT_WINDOWS_PATHS_ENV_VAR, "1")
    }

    // Docker connection keys are dropped from the user map, so those values come only from the
    // setters above. COMPOSE_CONVERT_WINDOWS_PATHS is not filtered and is only logged below.
    val environment = environment?.filter { it.key !in setOf(DOCKER_HOST_ENV_VAR, DOCKER_TLS_VERIFY_ENV_VAR, DOCKER_CERT_PATH_ENV_VAR) }

    environment?.also {
      it[COMPOSE_CONVERT_WINDOWS_PATHS_ENV_VAR]?.also { value ->
        LOG.debug("Using COMPOSE_CONVERT_WINDOWS_PATHS_ENV_VAR=$value passed from user environment variables")
      }
    }

    // When the filtered user map has entries, the parent environment is not inherited and only
    // explicitly added variables reach the process. A null or empty map keeps the parent
    // environment.
    if (!environment.isNullOrEmpty()) {
      // the user environment replaces the parent environment
      commandLineBuilder.withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.NONE)
      commandLineBuilder.withEnvironment(environment)
    }

    return commandLineBuilder
  }

  // Detects Docker for Windows reached through the local unencrypted TCP port 2375
  private fun isDockerForWin(): Boolean {
    return SystemInfo.isWindows
           && dockerHost?.trim()?.run { (endsWith("localhost:2375") || endsWith("127.0.0.1:2375")) } ?: false
           && dockerTlsVerify == null
           && dockerCertPath == null
  }

  abstract fun buildCommandLine(): GeneralCommandLine

  /**
   * The complete command from the subclass's buildCommandLine is wrapped in
   * DockerComposeCommandProcessHandler, and an ExecutionException from that step propagates to the
   * caller.
   */
  @Throws(ExecutionException::class)
  fun run(): KillableColoredProcessHandler = DockerComposeCommandProcessHandler(buildCommandLine())

  companion object {
    private const val DOCKER_HOST_ENV_VAR = "DOCKER_HOST"
    private const val DOCKER_TLS_VERIFY_ENV_VAR = "DOCKER_TLS_VERIFY"
    private const val DOCKER_CERT_PATH_ENV_VAR = "DOCKER_CERT_PATH"
    private const val COMPOSE_CONVERT_WINDOWS_PATHS_ENV_VAR = "COMPOSE_CONVERT_WINDOWS_PATHS"


    private val LOG = Logger.getInstance(AbstractDockerComposeCmdCliBuilder::class.java)
  }
}

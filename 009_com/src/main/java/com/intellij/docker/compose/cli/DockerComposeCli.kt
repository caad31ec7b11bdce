/*
 * Runs the docker-compose executable with "--version" and returns the version text from its
 * output. getVersion builds the command line and hands it to runCommand, which starts the process
 * and waits for it to finish. If the run neither timed out nor exited non-zero, stdout goes to
 * extractDockerComposeVersion. Otherwise stderr is logged at debug level and an ExecutionException
 * is thrown.
 */
package com.intellij.docker.compose.cli

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.CapturingProcessHandler
import com.intellij.execution.process.ProcessOutput
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import java.io.IOException
import java.util.regex.Pattern

object DockerComposeCli {
  private val log = Logger.getInstance(DockerComposeCli::class.java)
  private const val VERSION_COMMAND = "--version"

  /**
   * Only the "version" group is returned: "docker-compose version 1.2.3, build abc" yields
   * "1.2.3".
   */
  private val pattern = Pattern.compile("docker-compose version (?<version>.+), build (?<build>.+)")

  @Throws(ExecutionException::class)
  fun getVersion(dockerComposeExePath: String, indicator: ProgressIndicator? = null): String {
    val cmd = GeneralCommandLine()
      .withExePath(dockerComposeExePath)
      .withParameters(VERSION_COMMAND)
    val result = runCommand(indicator, cmd)
    // A timed-out run is never treated as success, even when its exit code reads 0.
    if (result.exitCode == 0 && !result.isTimeout) {
      return extractDockerComposeVersion(result.stdout)
    }
    else {
      if (result.isTimeout) {
        log.debug(result.stderr + "\nTimed out")
        throw ExecutionException("docker-compose version command timed out")
      }
      else {
        log.debug(result.stderr + "\nExit code " + result.exitCode)
        throw ExecutionException("docker-compose version command finished with non-zero exit code " + result.exitCode)
      }
    }
  }

  @Throws(ExecutionException::class)
  fun extractDockerComposeVersion(stdout: String): String {
    val matcher = pattern.matcher(stdout)
    // find matches anywhere in stdout, so lines before or after the version line do no harm.
    if (matcher.find()) {
      return matcher.group("version")
    }
    else {
      throw ExecutionException("Could not find version in docker-compose output: $stdout")
    }
  }

  @Throws(ExecutionException::class)
  private fun runCommand(indicator: ProgressIndicator?, cmd: GeneralCommandLine): ProcessOutput {
    val processBuilder = ProcessBuilder().command(cmd.getCommandLineList(null))
    val process: Process
    try {
      process = processBuilder.start()
    }
    catch (e: IOException) {
      // Start failures are wrapped so that callers handle a single exception type.
      throw ExecutionException(e)
    }
    val processHandler = CapturingProcessHandler(process, cmd.getCharset(), cmd.commandLineString)
    // With an indicator the wait is tied to that progress indicator, otherwise it blocks without
    // one.
    if (indicator != null) {
      return processHandler.runProcessWithProgressIndicator(indicator)
    }
    else {
      return processHandler.runProcess()
    }
  }
}

package com.intellij.docker.compose

import com.intellij.docker.compose.cli.buildRunCommand
import com.intellij.docker.compose.configuration.util.DockerComposeConfigurationUtil
import com.intellij.docker.compose.service.commands.ServiceCmdExecUtils
import com.intellij.docker.compose.service.commands.SharedVolume
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressManager
import com.intellij.util.ui.EdtInvocationManager
import org.jetbrains.annotations.ApiStatus
import java.nio.file.Path
import java.util.concurrent.CountDownLatch

@ApiStatus.Experimental
class DockerComposeIntegrationService {

  /**
   * Pre-populate a shared volume by running a service
   *
   * The [DockerComposeIntegrationService] class is a service that can be used to run
   * docker-compose commands. This method is intended to be used to pre-populate a shared volume
   * with the results of a service. The service is started with `docker-compose run --rm`, which
   * automatically removes the container after it exits.
   *
   * @param dockerRuntime the docker runtime to use for the service
   * @param configurationPaths the list of docker-compose configuration files to use
   * @param configurationVersion the version of the docker-compose configuration files
   * @param volume the shared volume to pre-populate
   * @param envs An optional map of environment variables to be passed to the docker-compose command.
   */
  @JvmOverloads
  fun prePopulateSharedVolume(dockerRuntime: RemoteDockerRuntime,
                              configurationPaths: List<Path>,
                              configurationVersion: String,
                              volume: SharedVolume,
                              envs: Map<String, String>? = null) {
    // Add an override docker-compose configuration file with the helper service
    val helpersConfiguration = ServiceCmdExecUtils.setupSharedService(configurationVersion, volume)
    // The helper override file is written on every call, including calls that end up only waiting
    // on another caller's latch.
    val helpersConfigurationFile = ServiceCmdExecUtils.writeDockerComposeOverrideYml(helpersConfiguration)
    val composeProjectName = DockerComposeConfigurationUtil.getEffectiveDockerComposeProjectName(configurationPaths, envs)

    // Thread.join like behavior. One thread will run the doPrePopulateSharedVolume and other will wait for it to finish.
    // If we have a new request to pre-populate the same volume, we will wait until the previous one is finished
    val key = SharedVolumeKey(dockerRuntime.account.apiUrl, composeProjectName, volume.volumeName)
    // The first caller for a key registers a latch and does the work; later callers for the same
    // key get that latch and only wait. The entry is removed once the run completes, so a later
    // call for the same key populates the volume again.
    val (latch, startPopulate) = synchronized(lock) {
      val value = processed[key]
      if (value == null) {
        val countDownLatch = CountDownLatch(1)
        processed[key] = countDownLatch
        Pair(countDownLatch, true)
      }
      else {
        Pair(value, false)
      }
    }
    if (startPopulate) {
      try {
        // The helper file goes last so its service definition is merged over the user's
        // configuration files.
        doPrePopulateSharedVolume(dockerRuntime, configurationPaths + listOf(helpersConfigurationFile.toPath()), volume, envs)
      }
      finally {
        // Counting down in finally releases waiting callers even when population throws, so they
        // never block forever; the exception still reaches only the first caller.
        synchronized(lock) {
          processed.remove(key)
        }
        latch.countDown()
      }
    }
    else {
      // Waiters return without knowing whether the run succeeded, was cancelled or exited
      // non-zero.
      latch.await()
    }
  }

  private fun doPrePopulateSharedVolume(dockerRuntime: RemoteDockerRuntime,
                                        configurationPaths: List<Path>,
                                        volume: SharedVolume,
                                        envs: Map<String, String>?) {
    LOG.info("Populate shared volume ${volume.volumeName}")

    val generalCommandLine = buildRunCommand(dockerRuntime)
      .withFiles(configurationPaths)
      .withRemove(true)
      .withService(volume.serviceName)
      .withEnvironment(envs)
      .buildCommandLine()

    val progressText = "Updating ${volume.volumeName} Volume"
    // On the EDT the command runs under a modal, cancellable progress so the UI stays responsive;
    // elsewhere it blocks the calling thread directly.
    if (EdtInvocationManager.getInstance().isEventDispatchThread) {
      // If this is run in EDT then under progress and under modal progress
      // to allow IDE progresses execute
      ProgressManager.getInstance()
        .runProcessWithProgressSynchronously(
          { executeCommandLine(generalCommandLine, progressText) },
          progressText, true, null
        )
    }
    else {
      // It is expected, that we are running on Background Thread and then we do not need anything
      executeCommandLine(generalCommandLine, progressText)
    }
  }

  private fun executeCommandLine(generalCommandLine: GeneralCommandLine,
                                 progressText: String) {
    val progressManager = ProgressManager.getInstance()
    val progressIndicator = progressManager.progressIndicator
    // Indicator state is pushed and popped around the run so the caller's progress text is
    // restored afterwards.
    progressIndicator?.pushState()
    try {
      val commandString = generalCommandLine.commandLineString
      progressIndicator?.text = progressText
      val terminatingProcessHandler = KillableProcessHandler(generalCommandLine)
      terminatingProcessHandler.startNotify()

      // wait until the process is terminated or the wait is cancelled
      val isCompleted = terminatingProcessHandler.waitFor()
      // Cancellation and non-zero or missing exit codes are only logged; no exception reaches the
      // caller.
      if (!isCompleted) {
        LOG.warn("Populating shared volume with using command $commandString cancelled")
      }
      else {
        val code = terminatingProcessHandler.exitCode
        if (code == null || code != 0) {
          LOG.warn("Populating shared volume with using command $commandString returned $code exit code")
        }
      }
    }
    finally {
      progressIndicator?.popState()
    }
  }

  private data class SharedVolumeKey(val account: String,
                                     val composeProjectName: String?,
                                     val volumeName: String)

  companion object {
    private val LOG = Logger.getInstance(DockerComposeIntegrationService::class.java)

    @JvmStatic
    fun getInstance() = ServiceManager.getService(DockerComposeIntegrationService::class.java)!!

  }

  private val lock = Object()
  /**
   * Guarded by lock; a plain HashMap is enough because every access happens inside synchronized.
   */
  private val processed = HashMap<SharedVolumeKey, CountDownLatch>()
}

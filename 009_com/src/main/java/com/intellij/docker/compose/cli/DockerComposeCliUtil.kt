/*
 * Sets up docker-compose command builders from a Docker runtime's account and the global settings,
 * and reports failed launches to the user. Each build*Command function creates a builder and
 * passes it through initBuilder. initBuilder applies host, TLS and Windows path settings from the
 * account, then sets the executable path from DockerSettings. fixApiUrlSchema rewrites http and
 * https API URLs to tcp. notifyDockerComposeExecutionFailed shows a warning balloon whose action
 * opens the Docker Machine settings.
 */
@file:JvmName("DockerComposeCliUtil")

package com.intellij.docker.compose.cli

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerSettings
import com.intellij.docker.machine.DockerMachineConfigurable
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime
import com.intellij.execution.process.ProcessNotCreatedException
import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationDisplayType
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.util.text.nullize

const val UP_COMMAND = "up"
const val RUN_COMMAND = "run"
const val EXEC_COMMAND = "exec"
private val notificationGroup = NotificationGroup("Docker Compose", NotificationDisplayType.BALLOON, true)
const val DEFAULT_TIMEOUT_SECONDS = 10
private const val HTTP_URL_SCHEMA = "http://"
private const val HTTPS_URL_SCHEMA = "https://"
private const val TCP_URL_SCHEMA = "tcp://"


fun buildRunCommand(dockerRuntime: RemoteDockerRuntime): DockerComposeRunCliBuilder {
  return initBuilder(dockerRuntime, DockerComposeRunCliBuilder())
}

fun buildUpCommand(dockerRuntime: RemoteDockerRuntime): DockerComposeUpCliBuilder {
  return initBuilder(dockerRuntime, DockerComposeUpCliBuilder())
}

fun buildExecCommand(dockerRuntime: RemoteDockerRuntime): DockerComposeExecCliBuilder {
  return initBuilder(dockerRuntime, DockerComposeExecCliBuilder())
}

fun buildDownCommand(dockerRuntime: RemoteDockerRuntime): DockerComposeDownCliBuilder {
  return initBuilder(dockerRuntime, DockerComposeDownCliBuilder())
}

fun buildStartCommand(dockerRuntime: RemoteDockerRuntime): DockerComposeStartCliBuilder {
  return initBuilder(dockerRuntime, DockerComposeStartCliBuilder())
}

fun buildRestartCommand(dockerRuntime: RemoteDockerRuntime): DockerComposeRestartCliBuilder {
  return initBuilder(dockerRuntime, DockerComposeRestartCliBuilder())
}

fun buildStopCommand(dockerRuntime: RemoteDockerRuntime): DockerComposeStopCliBuilder {
  return initBuilder(dockerRuntime, DockerComposeStopCliBuilder())
}

/**
 * The self-referencing bound lets the chain return T, so each build*Command gets its own builder
 * type back.
 */
private fun <T : AbstractDockerComposeCmdCliBuilder<T>> initBuilder(dockerRuntime: RemoteDockerRuntime, builder: T): T {
  // Throws if DockerSettings has no instance.
  val dockerSettings = DockerSettings.getInstance()!!
  return setupDockerEngineParameters(builder, dockerRuntime.account)
    .withDockerComposeExecutable(dockerSettings.dockerComposePath)
}

private fun <T : AbstractDockerComposeCmdCliBuilder<T>> setupDockerEngineParameters(receiver: T, configuration: DockerCloudConfiguration): T {
  receiver.withDockerHost(configuration.apiUrl.fixApiUrlSchema())

  // Blank text counts as absent, so the cert path and the verify flag "1" are only ever set
  // together, and only for a non-blank certificates path.
  configuration.certificatesPath.nullize(true)?.let {
    receiver.withDockerCertPath(it)
    receiver.withDockerTlsVerify("1")
  }

  // Windows path conversion is enabled only on Windows, and only when the account names a
  // non-blank machine.
  if (SystemInfo.isWindows) {
    val machine = configuration.machine
    if (machine != null && machine.isNotBlank()) {
      receiver.withComposeConvertWindowsPaths(true)
    }
  }

  return receiver
}

fun String.fixApiUrlSchema(): String {
  return when {
    startsWith(HTTP_URL_SCHEMA) -> "${TCP_URL_SCHEMA}${substring(HTTP_URL_SCHEMA.length)}"
    startsWith(HTTPS_URL_SCHEMA) -> "${TCP_URL_SCHEMA}${substring(HTTPS_URL_SCHEMA.length)}"
    else -> this
  }
}

fun notifyDockerComposeExecutionFailed(project: Project?, e: ProcessNotCreatedException) {
  notificationGroup.createNotification("Docker Compose Execution Failed", e.localizedMessage, NotificationType.WARNING, null)
    .addAction(object : NotificationAction("Show Settings...") {
      override fun actionPerformed(event: AnActionEvent, notification: Notification) {
        // If the project was disposed before the action runs, null is passed instead of it.
        ShowSettingsUtil.getInstance().showSettingsDialog(project?.notDisposedOrNull(), DockerMachineConfigurable::class.java)
      }
    })
    .notify(project)
}

private fun Project.notDisposedOrNull() = if (isDisposed) null else this

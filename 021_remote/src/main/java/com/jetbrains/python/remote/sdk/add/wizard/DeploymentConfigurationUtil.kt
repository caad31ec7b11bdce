/*
 * Sets up deployment after a remote interpreter is created. It can upload the mapped local roots
 * to a server and switch that server to automatic upload, and it can post a balloon whose
 * Configure action opens the Deployment settings. Every entry point hands its work to
 * invokeLaterNonModal, so the work runs on the event thread only when no modal dialog is showing.
 * Uploading turns the server's path mappings into local VirtualFiles and runs a list-based
 * transfer task over them. That task is announced in the file transfer tool window first.
 */
@file:JvmName("DeploymentConfigurationUtil")

package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.notification.NotificationDisplayType
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory
import com.jetbrains.plugins.webDeployment.DeploymentConfigChangeListener
import com.jetbrains.plugins.webDeployment.ProjectDeploymentRevisionTracker
import com.jetbrains.plugins.webDeployment.TransferTask
import com.jetbrains.plugins.webDeployment.ExecutionContext
import com.jetbrains.plugins.webDeployment.WDBundle
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics
import com.jetbrains.plugins.webDeployment.actions.PublishActionUtil
import com.jetbrains.plugins.webDeployment.config.Deployable
import com.jetbrains.plugins.webDeployment.config.Mappable
import com.jetbrains.plugins.webDeployment.config.PublishConfig
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow
import com.jetbrains.plugins.webDeployment.ui.config.DeploymentConfigurable
import org.apache.commons.vfs2.FileSystemException

/**
 * One balloon group shared by all notifications here; the third argument makes its notifications
 * go to the event log by default.
 */
private val notificationGroup = NotificationGroup("Deployment", NotificationDisplayType.BALLOON, true)

fun setupPublishOptions(
  project: Project,
  webServerConfig: WebServerConfig,
  publishConfig: PublishConfig,
  uploadChanges: Boolean
) {
  // The work is deferred, so it runs after the calling dialog closes; when uploadChanges is false
  // the scheduled block does nothing.
  invokeLaterNonModal {
    if (uploadChanges) {
      uploadPublishConfigToServer(project, webServerConfig, publishConfig)
      // Auto-upload is switched on only after the initial upload task has been started.
      enableAutoUploadChanges(webServerConfig, publishConfig)
    }
  }
}

fun notifyLaterThatDeploymentConfigurationCreated(project: Project?, webServerConfig: WebServerConfig) {
  val remoteCredentials = webServerConfig.fileTransferConfig
  val host = remoteCredentials.host
  // The host comes from the server's file transfer configuration, so the message names the remote
  // machine, not the configuration name.
  val message = "Deployment configuration to ${host} has been created."

  invokeLaterNonModal {
    // The title is empty, so the balloon shows only the message and the Configure action.
    notificationGroup.createNotification("", message, NotificationType.INFORMATION, null)
      .addAction(object : AnAction("Configure...") {
        override fun actionPerformed(e: AnActionEvent) {
          // The settings dialog is itself deferred through invokeLaterNonModal rather than opened
          // inside the action callback.
          showDeploymentOptions(project)
        }
      })
      .notify(project)
  }
}

private fun enableAutoUploadChanges(
  webServerConfig: WebServerConfig,
  publishConfig: PublishConfig
) {
  publishConfig.setDefaultGroupOrServerName(webServerConfig.getName())
  // This server becomes the default, and ALWAYS makes local changes upload automatically to it.
  publishConfig.autoUploadState = PublishConfig.AutoUploadState.ALWAYS
  val messageBus = ApplicationManager.getApplication().getMessageBus()
  // syncPublisher delivers deploymentConfigChanged to subscribers right away on this thread, so it
  // must come after both fields are set, or listeners would read the old values.
  val listener: DeploymentConfigChangeListener = messageBus.syncPublisher(WebDeploymentTopics.DEPLOYMENT_CONFIG)
  listener.deploymentConfigChanged()
}

private fun showDeploymentOptions(project: Project?) {
  invokeLaterNonModal { ShowSettingsUtil.getInstance().showSettingsDialog(project, DeploymentConfigurable::class.java) }
}

private fun uploadPublishConfigToServer(
  project: Project,
  webServerConfig: WebServerConfig,
  publishConfig: PublishConfig
) {
  val server: Deployable = Deployable.create(webServerConfig)
  val pathMappings = publishConfig.getPathMappings(webServerConfig.getId())
  // Mappings whose local path has no VirtualFile are dropped: three mappings with one deleted
  // directory give two roots, and zero roots still run the task.
  val roots = pathMappings.mapNotNull { LocalFileSystem.getInstance().findFileByPath(it.getLocalPath()) }
  uploadToServer(project, server, publishConfig, roots)
}

private fun uploadToServer(
  project: Project, server: Deployable,
  publishConfig: PublishConfig,
  roots: List<VirtualFile>
) {
  val uploadTitle = WDBundle.message(
    "upload.to",
    StringUtil.notNullize(server.getName())
  )

  // An anonymous ListBased task whose operation list is built only from the captured roots.
  val task: TransferTask.ListBased = object : TransferTask.ListBased(
    project, ConnectionOwnerFactory.createConnectionOwner(
      project
    ), true, publishConfig, server, uploadTitle, true,
    true, true, ProjectDeploymentRevisionTracker.getInstance(
      project
    )
  ) {
    @Throws(FileSystemException::class)
    override fun buildOperationsList(context: ExecutionContext): ResultWithErrors<List<Operation?>?> {
      // scanFiles walks the roots in the execution context and returns the operations together
      // with any errors collected.
      val errors = PublishActionUtil.scanFiles(context, roots)
      return errors
    }
  }

  // A title line is printed to the transfer tool window at the publish config's trace level before
  // the task runs.
  FileTransferToolWindow.printWithTimestamp(
    project, server as Mappable, uploadTitle, ConsoleViewContentType.SYSTEM_OUTPUT,
    publishConfig.getTraceLevel()
  )
  ProgressManager.getInstance().run(task)
}

/**
 * Wraps Application.invokeLater with NON_MODAL so all deferred UI work here uses the same modality
 * rule.
 */
private fun invokeLaterNonModal(runnable: () -> Unit) {
  val application = ApplicationManager.getApplication()
  application.invokeLater(runnable, ModalityState.NON_MODAL)
}

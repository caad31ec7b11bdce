/*
 * Builds the Jupyter tool window that shows a running server's console output, and sends
 * notifications when the server starts, runs or stops. getOrCreateJupyterToolWindow registers the
 * window on first use. showJupyterServerManagementToolWindow then attaches a console to the
 * process handler and wraps it in a runner layout with the "JupyterServerActions" toolbar. It
 * installs that layout as the first "Server Log" tab, which cannot be closed. The notify functions
 * post to two groups: one shows balloons on the Jupyter tool window, and the other only writes to
 * the event log.
 */
package org.jetbrains.plugins.notebooks.jupyter.server.ui

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.notification.BrowseNotificationAction
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationListener
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.content.ContentFactory
import icons.PythonJupyterIcons
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterNotebookProcessHandler

private const val RUNNER_ID = "JupyterServerRunner"

const val JUPYTER_TOOL_WINDOW_ID = "Jupyter"

private const val CONTENT_NAME = "Server Log"

/**
 * The last argument turns off event-log logging for this group, so these messages appear only as
 * tool window balloons.
 */
val JUPYTER_NOTIFICATION_GROUP = NotificationGroup.toolWindowGroup("Jupyter Server (Tool Window)", JUPYTER_TOOL_WINDOW_ID, false)
/**
 * Messages in this group go only to the event log, with no balloon, so the start and stop messages
 * below are not shown twice.
 */
private val EVENT_LOG_NOTIFICATION_GROUP = NotificationGroup.logOnlyGroup("Jupyter Server (Event Log)")

fun getOrCreateJupyterToolWindow(project: Project): ToolWindow {
    val toolWindowManager = ToolWindowManager.getInstance(project)
    // getToolWindow returns null until the window is registered, so the first call registers it
    // and later calls reuse the same window.
    return toolWindowManager.getToolWindow(JUPYTER_TOOL_WINDOW_ID) ?: run {
        toolWindowManager.registerToolWindow(JUPYTER_TOOL_WINDOW_ID, true, ToolWindowAnchor.BOTTOM, project, false).also {
            it.setIcon(PythonJupyterIcons.ToolWindowJupyter)
        }
    }
}

internal fun showJupyterServerManagementToolWindow(
    handler: JupyterNotebookProcessHandler,
    project: Project,
    title: String
) {
    val toolWindow = getOrCreateJupyterToolWindow(project)
    val console = ConsoleViewImpl(project, GlobalSearchScope.allScope(project), true, true)
    // The console shows the output of this handler's process.
    console.attachToProcess(handler)
    val ui = RunnerLayoutUi.Factory.getInstance(project).create(RUNNER_ID, title, title, project)
    val consoleContent = ui.createContent(RUNNER_ID, console.component, title, null, console.preferredFocusableComponent)
    ui.addContent(consoleContent)

    val group = DefaultActionGroup(ActionManager.getInstance().getAction("JupyterServerActions"))
    ui.options.setLeftToolbar(group, ActionPlaces.UNKNOWN)

    // Replace any previous server log tab with the new one
    val manager = toolWindow.contentManager
    // Removing the tab by name before adding the new one keeps at most one "Server Log" tab, even
    // when the server is started again; true disposes the old tab.
    manager.findContent(CONTENT_NAME)?.let { manager.removeContent(it, true) }
    val content = ContentFactory.SERVICE.getInstance().createContent(ui.component, CONTENT_NAME, true)
    content.isCloseable = false
    // Index 0 makes the log the first tab in the window.
    manager.addContent(content, 0)

    JUPYTER_NOTIFICATION_GROUP.createNotification("Starting Jupyter Server...", NotificationType.INFORMATION).notify(project)
}

fun notifyJupyterServerStarted(
    project: Project,
    connectionParameters: JupyterConnectionParameters
) {
    // The token goes only into the link target, so the displayed text below shows the bare address
    // without the token.
    val url = "${connectionParameters.urlString}?token=${connectionParameters.token}"
    val message = "Jupyter Server started at ${connectionParameters.urlString}"
    val messageWithURL = "Jupyter Server started at <a href=\"$url\">${connectionParameters.urlString}</a>"
    // URL_OPENING_LISTENER opens the link when the user clicks it in the balloon.
    JUPYTER_NOTIFICATION_GROUP
        .createNotification("", messageWithURL, NotificationType.INFORMATION, NotificationListener.URL_OPENING_LISTENER)
        .notify(project)

    EVENT_LOG_NOTIFICATION_GROUP
        .createNotification("", message, NotificationType.INFORMATION, null)
        .addAction(BrowseNotificationAction("Open in Browser", url))
        .notify(project)
}

fun notifyJupyterServerTerminated(project: Project) {
    // A stop message goes to both groups, so it shows as a balloon and also in the event log.
    listOf(JUPYTER_NOTIFICATION_GROUP, EVENT_LOG_NOTIFICATION_GROUP).forEach {
        it.createNotification("", "Jupyter Server stopped", NotificationType.INFORMATION, null).notify(project)
    }
}

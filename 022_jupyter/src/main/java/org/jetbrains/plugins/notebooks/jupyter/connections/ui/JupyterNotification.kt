/*
 * Shows an informational notification in a project under the Jupyter group, optionally with an
 * action that opens a given URL in the browser.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.ui

import com.intellij.ide.BrowserUtil
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

private const val NOTIFICATION_DISPLAY_ID = "Jupyter"


fun showManagedServerNotification(project: Project, content: String, url: String? = null) {
  // The same constant serves as both the group ID and the title.
  val notification = Notification(NOTIFICATION_DISPLAY_ID, NOTIFICATION_DISPLAY_ID, content, NotificationType.INFORMATION)

  // Without a URL the notification has no actions.
  if (url != null) {
    notification.addAction(object : AnAction("Open in Browser") {
      override fun actionPerformed(e: AnActionEvent) {
        BrowserUtil.browse(url)
      }
    })
  }

  notification.notify(project)
}

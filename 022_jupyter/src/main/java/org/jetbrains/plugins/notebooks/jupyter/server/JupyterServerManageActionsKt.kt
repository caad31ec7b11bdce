/*
 * Shared constants and icons for the server actions, plus a check the start and stop actions use
 * to decide whether they are enabled.
 */
@file:JvmName("JupyterServerManageActionsKt")

package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project

const val JUPYTER_SERVER_ACTIONS_GROUP_NAME = "JupyterServerActions"

internal val startServerIcon = AllIcons.Actions.Execute
internal val stopServerIcon = AllIcons.Actions.Suspend

/**
 * True only for Starting or Started. No current execution, Stopped or Finished all give false, so
 * Start is enabled again after a server ends.
 */
internal fun isJupyterServerStarted(project: Project): Boolean =
  JupyterServerService.getInstance(project).currentExecution?.state?.accept(object : JupyterServerState.Visitor<Boolean> {
    override fun visit(state: JupyterServerStopped) = false
    override fun visit(state: JupyterServerStarting) = true
    override fun visit(state: JupyterServerStarted) = true
    override fun visit(state: JupyterServerFinished) = false
  }) ?: false

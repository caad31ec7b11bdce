/*
 * Builds the run tab for a profiling session and opens profile results or saved snapshots in the
 * editor. The tab pairs the console with a vertical toolbar on its left side. That toolbar holds
 * three actions: capture a snapshot, stop the process, and close the tab. Results are opened
 * through a deferred transaction, because the caller may be running on a background reader thread.
 */
@file:JvmName("ProfileSessionKt")

package com.jetbrains.python.profiler

import com.intellij.execution.actions.StopProcessAction
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.execution.ui.actions.CloseAction
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.TransactionGuard
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

internal fun buildProfileRunContentDescriptor(
    project: Project,
    consoleView: ConsoleView,
    processHandler: ProcessHandler,
    profilerCommunication: ProfilerCommunication,
    name: String
): RunContentDescriptor {
    val executor = DefaultRunExecutor.getRunExecutorInstance()

    val actionGroup = DefaultActionGroup()
    val compositeConsole = createConsolePanel(consoleView, actionGroup)
    // The close action needs this descriptor, so the actions are added only after it exists. The
    // toolbar was built on this same group instance.
    val descriptor = RunContentDescriptor(consoleView, processHandler, compositeConsole, name, AllIcons.Actions.Profile)

    actionGroup.add(SnapshotAction(project, profilerCommunication, processHandler))
    actionGroup.add(StopProcessAction("Stop process", "Stops current process", processHandler))
    actionGroup.add(CloseAction(executor, descriptor, project))
    return descriptor
}

private fun createConsolePanel(view: ConsoleView, actions: ActionGroup): JComponent {
    val panel = JPanel()
    panel.layout = BorderLayout()
    panel.add(view.component, BorderLayout.CENTER)
    panel.add(createToolbar(actions), BorderLayout.WEST)
    return panel
}

private fun createToolbar(actions: ActionGroup): JComponent {
    // Passing false makes the toolbar vertical, which suits its WEST placement in the panel.
    val toolbar = ActionManager.getInstance().createActionToolbar("PyProfileSession", actions, false)
    return toolbar.component
}

/**
 * Only forwards to openSnapshotInEditor, which takes the SDK before the project.
 */
fun processSavedSnapshot(project: Project, sdk: Sdk, snapshotpath: String) {
    openSnapshotInEditor(sdk, project, snapshotpath)
}

fun openProfileResultsInEditor(project: Project, profileData: ProfileStats, file: String?) {
    val tg = TransactionGuard.getInstance()
    // The editor is opened later inside a transaction rather than at once, since processResponse
    // calls this from a pooled reader thread.
    tg.submitTransactionLater(project, Runnable {
        val virtualFile = ProfilerSessionVirtualFileImpl(profileData, file)
        FileEditorManager.getInstance(project).openFile(virtualFile, true)
    })
}

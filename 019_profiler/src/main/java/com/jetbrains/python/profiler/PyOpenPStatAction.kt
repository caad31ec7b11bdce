/*
 * Lets the user pick one file and opens it in an editor as a profiler snapshot. The action first
 * skips files that are already open as a ProfilerSessionVirtualFileImpl for the same original
 * file. It then picks an SDK on a pooled thread and hands the SDK, the project and the file path
 * to openSnapshotInEditor. update hides the action when there is no project.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.sdk.PythonSdkType
import icons.PythonProfilerIcons

/**
 * Open Profiler snapshot
 */
class PyOpenPStatAction : AnAction(PythonProfilerIcons.Open_PYHeapSnapshot) {
    override fun actionPerformed(e: AnActionEvent) {
        val d = FileChooserDescriptorFactory.createSingleFileDescriptor()
                .withTitle("Select PStat file")
        val project = e.project
        // If the chooser is cancelled it returns null, and the action ends here.
        val pstatFile = FileChooser.chooseFile(d, project, null) ?: return
        val module = e.getData(LangDataKeys.MODULE)

        // Without a project no snapshot is opened, even after a file has been chosen.
        if (project != null) {
            val openFiles = FileEditorManager.getInstance(project).openFiles
            // A file counts as a duplicate when an open session file's originalFile equals the
            // chosen file. In that case the action returns without opening a second editor.
            val filesForDuplicates = openFiles.filter { it is ProfilerSessionVirtualFileImpl && pstatFile == it.originalFile }
            if (filesForDuplicates.isNotEmpty()) {
                return
            }

            // The SDK lookup and the opening of the snapshot run off the UI thread.
            ApplicationManager.getApplication().executeOnPooledThread {
                val sdk = findPythonSdk(module, project)
                val path = pstatFile.path
                openSnapshotInEditor(sdk, project, path)
            }
        }
    }

    /**
     * Tries the module's SDK first if it is local, then the first local SDK among the project's
     * modules in ModuleManager order, then findLocalCPython. The loop variable shadows the
     * parameter only inside the loop, so the last call gets the possibly null module argument.
     */
    private fun findPythonSdk(module: Module?, project: Project): Sdk? {
        val sdk = PythonSdkType.findPythonSdk(module)
        if (sdk != null && !PythonSdkType.isRemote(sdk)) {
            return sdk
        }
        for (module in ModuleManager.getInstance(project).modules) {
            val pythonSdk = PythonSdkType.findPythonSdk(module)
            if (pythonSdk != null && !PythonSdkType.isRemote(pythonSdk)) {
                return pythonSdk
            }
        }
        return PythonSdkType.findLocalCPython(module)
    }

    override fun update(e: AnActionEvent) {
        val presentation = e.presentation
        presentation.isVisible = e.project != null
    }
}

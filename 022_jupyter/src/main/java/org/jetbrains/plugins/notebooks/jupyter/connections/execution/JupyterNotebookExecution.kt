/*
 * Helpers for notebook execution. They compute a notebook path relative to its module, read the
 * kernel name from notebook metadata, unwrap an editor file to the underlying file, and release
 * any session held by runtime settings by visiting each settings kind.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.python.sdk.baseDir
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook

/**
 * Resolves the file's module base directory and returns the file's path relative to it, so base
 * /proj and file /proj/nb/a.ipynb give "nb/a.ipynb". If there is no module or base directory, or
 * the relative location is null, it falls back to the bare file name, "a.ipynb".
 */
fun calculateNotebookPathForFile(project: Project, file: VirtualFile) =
        ModuleUtilCore
                .findModuleForFile(file, project)
                ?.baseDir
                ?.let {
                    VfsUtilCore.getRelativeLocation(file, it)
                }
        ?: file.name

/**
 * Walks metadata.kernelspec.name and returns null if any key is absent. Gson's asJsonObject throws
 * if a present value is not an object.
 */
internal fun JupyterNotebook.chooseKernelName() =
        json["metadata"]?.asJsonObject
                ?.get("kernelspec")?.asJsonObject
                ?.get("name")?.asString

/**
 * A JupyterVirtualFile yields its originalFile, and any other file is returned as is.
 */
val VirtualFile.originalVirtualFile: VirtualFile get() {
        return if (this is JupyterVirtualFile) {
                this.originalFile
        } else {
                this
        }
}

/**
 * Offline settings hold no session, so only the two session variants dispose something.
 */
fun JupyterNotebookRuntimeSettings.dispose() {
        accept(object : JupyterNotebookRuntimeSettings.Visitor<Unit> {
                override fun visit(settings: JupyterNotebookOfflineSettings) {
                        // Nothing to do
                }

                override fun visit(settings: JupyterNotebookSessionSettings) {
                        settings.session.dispose()
                }

                override fun visit(settings: ManagedJupyterServerNotebookSessionSettings) {
                        settings.session.dispose()
                }
        })
}

/*
 * Loads a profile file against the project's content roots, shows it in an editor, then lets each
 * registered PythonProfilerCustomizer postprocess the stats; if loading yields null, nothing
 * further happens.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.roots.ProjectRootManager

fun openSnapshotInEditor(sdk: Sdk?, project: Project, pstatFile: String) {
    val instance = ProjectRootManager.getInstance(project)
    val contentRoots = instance.contentRoots
    val profileStats = openProfile(sdk, pstatFile, contentRoots) ?: return
    openProfileResultsInEditor(project, profileStats, pstatFile)

    PythonProfilerCustomizer.EP_NAME.extensions.forEach {
        extension -> extension.postprocessProfile(project, profileStats)
    }
}

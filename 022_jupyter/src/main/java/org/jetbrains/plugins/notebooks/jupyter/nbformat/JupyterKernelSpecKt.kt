/*
 * Builds a python kernel spec for a project, with the display name taken from the project's name
 * and the kernel name keyed by its location hash.
 */
@file:JvmName("JupyterKernelSpecKt")

package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.intellij.openapi.project.Project

internal fun createKernelSpec(project: Project) : JupyterKernelSpec = JupyterKernelSpecBase(
    "PyCharm (${project.name})",
    "python",
    "pycharm-${project.locationHash}"
)

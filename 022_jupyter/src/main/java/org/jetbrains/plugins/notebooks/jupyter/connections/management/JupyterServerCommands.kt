/*
 * Builds a runnable Jupyter process command for a project from its Python interpreters. Home paths
 * of the project interpreter and of every module interpreter are gathered. Each executable name is
 * probed in each home, and the first hit is paired with the argument list for the requested
 * operation. The process runs in the project base directory with that interpreter's virtual
 * environment variables added.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.management

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.jetbrains.python.sdk.PythonSdkType
import com.jetbrains.python.sdk.pythonSdk
import org.jetbrains.plugins.notebooks.jupyter.connections.management.JupyterCommand.*
import org.jetbrains.plugins.notebooks.jupyter.connections.management.JupyterExecutable.*

private val JUPYTER_COMMANDS = mapOf(
    (WINDOWS to START) to listOf("--no-browser"),
    (WINDOWS to LIST) to listOf("list"),
    (UNIX to START) to listOf("notebook", "--no-browser"),
    (UNIX to LIST) to listOf("notebook", "list")
)

fun createJupyterCommandLine(project: Project,
                             command: JupyterCommand): GeneralCommandLine {
    val pythonSdk = project.pythonSdk
    // The union keeps the project interpreter first and drops homes that modules share with it or
    // with each other.
    val sdkHomePaths = listOfNotNull(pythonSdk?.homePath).union(ModuleManager.getInstance(project).modules.mapNotNull {
        it.pythonSdk?.homePath
    })
    if (sdkHomePaths.isEmpty()) {
        throw JupyterCommandLineException("Can't run Jupyter command since project interpreter is not set")
    }

    val executablePaths = JupyterExecutable.values().asSequence().mapNotNull { executable ->
        sdkHomePaths.asSequence().mapNotNull { sdkHome ->
            PythonSdkType.getExecutablePath(sdkHome, executable.executable)?.let {
                // A missing argument entry returns from the inner lambda, so only this home is
                // skipped.
                JupyterCommandLine(it, JUPYTER_COMMANDS[executable to command] ?: return@mapNotNull null, sdkHome)
            }
        }.firstOrNull()
    }

    // Both sequences are lazy, so probing stops at the first executable found, and an empty result
    // raises the not-installed error.
    return executablePaths.map { commandData ->
        GeneralCommandLine(commandData.executablePath).apply {
            setWorkDirectory(project.basePath)
            commandData.parameters.forEach { addParameter(it) }
            environment.putAll(PythonSdkType.activateVirtualEnv(commandData.sdkHomePath))
        }
    }.firstOrNull() ?: throw JupyterCommandLineException("Jupyter package is not installed")
}

/*
 * Bundles everything for one profiling run: the project, the server socket, a
 * ProfilerCommunication built from the SDK, the socket and the run's process handler, and the run
 * content descriptor shown in the UI. All four are set once in init and are only read afterwards
 * through the getters.
 */
package com.jetbrains.python.profiler

import com.intellij.execution.ExecutionResult
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import java.net.ServerSocket

class ProfileSession(project: Project, sdk: Sdk, executionResult: ExecutionResult, serverSocket: ServerSocket, name: String) {
  private val serverSocket: ServerSocket
  private val profilerCommunication: ProfilerCommunication
  private val contentDescriptor: RunContentDescriptor
  private val project: Project

  init {
    this.project = project
    this.serverSocket = serverSocket
    profilerCommunication = ProfilerCommunication(project, sdk, serverSocket, executionResult.processHandler)

    // The execution console is cast to ConsoleView, so a console of any other type throws here,
    // and the descriptor is given the same ProfilerCommunication instance that
    // getProfilerCommunication returns.
    contentDescriptor = buildProfileRunContentDescriptor(
      project,
      executionResult.executionConsole as ConsoleView,
      executionResult.processHandler,
      profilerCommunication,
      name)
  }

  fun getProfilerCommunication(): ProfilerCommunication {
    return profilerCommunication
  }

  fun getContentDescriptor(): RunContentDescriptor {
    return contentDescriptor
  }

  fun getServerSocket(): ServerSocket {
    return serverSocket
  }

  fun getProject(): Project {
    return project
  }
}

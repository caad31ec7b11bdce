/*
 * Shares a user-data key that lets a process handler carry its own console factory, and finds a
 * packager already started for a configuration's working directory.
 */
package com.jetbrains.plugins.reactnative

import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.LocalFileSystem

val PROCESS_RUNNER_FACTORY: Key<ProcessRunnerFactory> = Key.create<ProcessRunnerFactory>("process.runner.factory")

private const val DEBUGGER_ENV_VARIABLE = "REACT_DEBUGGER"

fun findStartedPackager(configuration: ReactNativeRunConfiguration): PackagerState? {
  val packager = ServiceManager.getService(configuration.project, ReactNativePackager::class.java)
  // This is null when no file exists at that path, and it is passed on to the packager service as
  // is.
  val workingDirectory = LocalFileSystem.getInstance().findFileByPath(configuration.effectiveWorkingDirectory)
  return packager.findStartedPackager(workingDirectory)
}

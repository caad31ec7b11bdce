package com.intellij.docker.compose.cli

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.KillableColoredProcessHandler
import com.intellij.execution.process.UnixProcessManager
import com.intellij.openapi.util.SystemInfo
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Process handler that sends SIGINT signal on Unix systems when graceful shutdown is requested
 */
class DockerComposeCommandProcessHandler(generalCommandLine: GeneralCommandLine) : KillableColoredProcessHandler(generalCommandLine, true) {
  /**
   * Atomic so that only one of concurrent kill calls gets the graceful attempt.
   */
  private val isFirstKillProcessInvocation = AtomicBoolean(true)

  override fun destroyProcessGracefully(): Boolean {
    when {
      SystemInfo.isWindows -> return super.destroyProcessGracefully()
      // SIGINT acts like Ctrl+C, letting compose stop its containers; true reports the signal as
      // sent, not that the process stopped.
      SystemInfo.isUnix -> {
        UnixProcessManager.sendSignal(
          UnixProcessManager.getProcessId(this.process),
          UnixProcessManager.SIGINT)
        return true
      }
    }

    // Platforms that are neither Windows nor Unix get no graceful shutdown.
    return false
  }

  override fun killProcess() {
    // The first call only requests a graceful stop; any later call kills the process outright.
    if (isFirstKillProcessInvocation.compareAndSet(true, false)) {
      // first invocation is a try to stop process gracefully
      destroyProcessGracefully()
    }
    else {
      super.killProcess()
    }
  }

}

/*
 * Runs an external command to completion and gathers its exit code and raw bytes into a
 * BinaryProcessOutput, which also receives its text output through a listener added at
 * construction.
 */
package com.jetbrains.python.profiler

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.BinaryOSProcessHandler
import com.intellij.execution.process.CapturingProcessAdapter

class BinaryProcessHandler(commandLine: GeneralCommandLine) : BinaryOSProcessHandler(commandLine) {
  private val binaryOutput = BinaryProcessOutput()

  init {
    addProcessListener(CapturingProcessAdapter(binaryOutput.processOutput))
  }

  fun runProcess(): BinaryProcessOutput {
    startNotify()
    // If waitFor fails, the exit code stays -1 and the byte output stays empty.
    if (waitFor()) {
      binaryOutput.exitCode = process.exitValue()
      val output = getOutput()
      binaryOutput.binaryOutput = output
    }
    else {
      LOG.info("runProcess: exit value unavailable")
    }
    return binaryOutput
  }
}

/*
 * Holds a process's results; -1 and an empty array are the defaults until they are set.
 */
package com.jetbrains.python.profiler

import com.intellij.execution.process.ProcessOutput

class BinaryProcessOutput {
  var exitCode = -1
  var binaryOutput = ByteArray(0)
  val processOutput = ProcessOutput()
}

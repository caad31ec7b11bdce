/*
 * Decodes framed Thrift responses from the profiler and routes each one. A snapshot path opens the
 * saved snapshot. Stats data is wrapped in ProfileStatData and opened in the editor. This file
 * also builds the directory path sent with snapshot requests, which sits under the IDE system
 * directory.
 */
@file:JvmName("ProfilerCommunicationKt")

package com.jetbrains.python.profiler

import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.roots.ProjectRootManager
import com.jetbrains.python.remote.PythonRemoteInterpreterManager
import org.apache.thrift.TDeserializer
import org.apache.thrift.protocol.TBinaryProtocol
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.File
import java.io.IOException

fun processResponse(project: Project, sdk: Sdk, response: ProfilerResponse, processHandler: ProcessHandler?) {
  // The snapshot path is checked first, so a response carrying both fields takes this branch.
  if (response.snapshot_filepath != null) {
    processSavedSnapshot(project, sdk, response.snapshot_filepath)
  } else if (response.ystats != null) {
    val roots = ProjectRootManager.getInstance(project).contentRoots
    val profileStatData = ProfileStatData(response.ystats, response.tree_stats, roots)
    if (processHandler != null) {
      // Copies the process handler's path-mapping settings onto the results, even when that value
      // is null.
      profileStatData.putUserData(PythonRemoteInterpreterManager.PATH_MAPPING_SETTINGS_KEY,
                                  processHandler.getUserData(PythonRemoteInterpreterManager.PATH_MAPPING_SETTINGS_KEY))
    }
    openProfileResultsInEditor(project, profileStatData, null)
  } else {
    // This throws IllegalStateException. On the reader thread only EOF and socket errors are
    // caught, so this exception ends the read loop.
    error("Response should contain snapshot path or snapshot data")
  }
}

fun generateSnapshotPath(project: Project): String {
  // For example, a project named demo gives the system path followed by snapshots and then demo,
  // joined with the platform separator.
  return PathManager.getSystemPath() + File.separator + "snapshots" + File.separator + project.name
}

fun readProfilerResponse(reader: DataInputStream): ProfilerResponse {
  val length = reader.readInt()
  // A negative length is rejected before any buffer is sized from it.
  if (length < 0) {
    throw IOException("Invalid message length: $length")
  }
  val message = readMessageBytes(reader, length)
  return readResponseFromArray(message)
}

private fun readMessageBytes(reader: DataInputStream, length: Int): ByteArray {
  // Reads in chunks of at most 8192 bytes, so a length of 20000 reads 8192, 8192 and then 3616. A
  // length of 0 skips the loop and returns an empty array. If the stream ends early, readFully
  // throws EOFException.
  val buffer = ByteArray(minOf(length, 8192))
  val out = ByteArrayOutputStream(buffer.size)
  var remaining = length
  while (remaining > 0) {
    val count = minOf(remaining, buffer.size)
    reader.readFully(buffer, 0, count)
    out.write(buffer, 0, count)
    remaining -= count
  }
  return out.toByteArray()
}

fun readResponseFromArray(array: ByteArray): ProfilerResponse {
  val result = ProfilerResponse()
  // Fills a fresh response object from the binary Thrift bytes.
  TDeserializer(TBinaryProtocol.Factory()).deserialize(result, array)
  return result
}

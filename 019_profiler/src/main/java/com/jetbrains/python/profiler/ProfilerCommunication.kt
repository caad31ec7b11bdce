/*
 * Talks to the profiled process over a single accepted socket. One pooled thread waits for the
 * connection, then a second pooled thread reads length-prefixed binary Thrift responses until the
 * stream closes. Each response whose id has a pending future completes that future. Any other
 * response goes to processResponse. Requests register their future first and then write. The
 * writer stays null until the connection is accepted, so sending before that throws.
 */
package com.jetbrains.python.profiler

import com.google.common.base.Function
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import org.apache.thrift.TSerializer
import org.apache.thrift.protocol.TBinaryProtocol
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.net.ServerSocket
import java.net.SocketException

class ProfilerCommunication(val project: Project,
                            val sdk: Sdk,
                            val serverSocket: ServerSocket,
                            val processHandler: ProcessHandler?) {
  var writer: DataOutputStream? = null

  /**
   * Maps request ids to pending futures. Both the reader thread and callers of sendRequest use it,
   * always under a lock on the map.
   */
  val responses = HashMap<Int, SettableFuture<ProfilerResponse>>()

  init {
    acceptConnection()
  }

  fun acceptConnection() {
    ApplicationManager.getApplication().executeOnPooledThread {
      // Blocks the pooled thread until the profiled process connects.
      val socket = serverSocket.accept()
      writer = DataOutputStream(socket.getOutputStream())
      val reader = DataInputStream(socket.getInputStream())
      ApplicationManager.getApplication().executeOnPooledThread {
        var response: ProfilerResponse
        try {
          // The loop ends only when the stream hits end of file or a socket error, and in both
          // cases the socket is closed.
          while (true) {
            response = readProfilerResponse(reader)
            val responseProcessor = synchronized(responses) { responses[response.id] }
            if (responseProcessor != null) {
              responseProcessor.set(response)
            } else {
              processResponse(project, sdk, response, processHandler)
            }
          }
        }
        catch (e: EOFException) {
          socket.close()
        }
        catch (e: SocketException) {
          socket.close()
        }
      }
    }
  }

  fun requestStats(): ListenableFuture<Stats> {
    val request = ProfilerRequest(nextId()).setYstats(Stats_Req())
    return sendRequest(request, { it!!.ystats })
  }

  fun captureSnapshot(): ListenableFuture<ProfilerResponse> {
    val request = ProfilerRequest(nextId()).setSave_snapshot(SaveSnapshot_Req(generateSnapshotPath(project)))
    return sendRequest(request, { it })
  }

  fun <T> sendRequest(request: ProfilerRequest, f: (ProfilerResponse?) -> T?): ListenableFuture<T> {
    val future = SettableFuture.create<ProfilerResponse>()
    // The future is registered before writing. Otherwise a fast reply could arrive before its id
    // is known and be treated as unsolicited.
    synchronized(responses) { responses[request.id] = future }
    writeMessage(request)
    // The callback f runs on AppExecutor. requestStats extracts the ystats field, while
    // captureSnapshot passes the whole response through.
    return Futures.transform(future, Function<ProfilerResponse?, T> { f(it) as T }, AppExecutor)
  }

  fun writeMessage(request: ProfilerRequest) {
    val serializer = TSerializer(TBinaryProtocol.Factory())
    val data = serializer.serialize(request)
    // The frame is a 4-byte big-endian length followed by the serialized bytes, matching what
    // readProfilerResponse expects.
    writer!!.writeInt(data.size)
    writer!!.write(data)
    writer!!.flush()
  }

  companion object {
    var id: Int = 0

    /**
     * Ids start at 0 and are shared by every instance through the companion object. Nothing
     * synchronizes the increment.
     */
    fun nextId(): Int = id++
  }
}

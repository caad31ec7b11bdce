package org.jetbrains.v8

import com.google.gson.JsonParser
import com.jetbrains.nodeJs.createRemoteConnection
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.Vm
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * The legacy V8 protocol (Node.js 7 and older, not to be had here), followed on messages the test sends as such a VM would:
 * the handshake connects the VM, a compiled script is added, and a break event makes the debugger ask for the top frame and suspend
 * there.
 */
@Timeout(60)
class V8ProtocolTest {
  private fun OutputStream.send(headers: String, body: String) {
    val bytes = body.toByteArray()
    write("${headers}Content-Length: ${bytes.size}\r\n\r\n".toByteArray() + bytes)
    flush()
  }

  /** The next message's body (headers up to the empty line, then Content-Length bytes). */
  private fun InputStream.receive(): String {
    val header = StringBuilder()
    while (!header.endsWith("\r\n\r\n")) header.append(read().toChar())
    val length = Regex("Content-Length: (\\d+)").find(header)!!.groupValues[1].toInt()
    return String(readNBytes(length))
  }

  @Test
  fun `the handshake connects, a compiled script is added and a break event suspends the VM at the top frame`() {
    ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
      val suspended = CompletableFuture<SuspendContext<*>>()
      val added = CompletableFuture<Script>()
      val connection = createRemoteConnection()
      connection.addDebugListener(object : DebugEventListener {
        override fun suspended(context: SuspendContext<*>) { suspended.complete(context) }
        override fun scriptAdded(vm: Vm, script: Script, sourceMapUrl: String?) { added.complete(script) }
      })
      val vm = connection.open(server.localSocketAddress as InetSocketAddress)
      server.accept().use { socket ->
        val output = socket.getOutputStream()
        output.send("Type: connect\r\nV8-Version: 5.1.281\r\nProtocol-Version: 1\r\nEmbedding-Host: node v6.17.1\r\n", "")
        vm.blockingGet(10)
        output.send("", """{"seq":1,"type":"event","event":"afterCompile","success":true,"body":{"script":{"id":42,"name":"/app/main.js",
          "lineOffset":0,"columnOffset":0,"lineCount":12,"scriptType":2}},"refs":[]}""")
        assertEquals("/app/main.js", added.get(10, TimeUnit.SECONDS).url.toDecodedForm())
        output.send("", """{"seq":2,"type":"event","event":"break","success":true,"body":{"sourceLine":6,"sourceColumn":4,
          "sourceLineText":"    total += n;","script":{"id":42,"name":"/app/main.js","lineOffset":0,"columnOffset":0,"lineCount":12,"scriptType":2}}}""")
        val request = JsonParser.parseString(socket.getInputStream().receive()).asJsonObject
        assertEquals("frame", request["command"].asString)
        output.send("", """{"seq":3,"request_seq":${request["seq"].asInt},"type":"response","command":"frame","success":true,"running":false,
          "body":{"index":0,"scriptId":42,"line":6,"column":4,"func":{"scriptId":42,"name":"sum"},"arguments":[],"locals":[]},"refs":[]}""")
        val context = suspended.get(10, TimeUnit.SECONDS)
        val frame = context.topFrame!!
        assertEquals(Triple("sum", 6, 4), Triple(frame.functionName, frame.line, frame.column))
        assertEquals(42, (context.script as V8Script).id)
      }
      connection.detachAndClose()
    }
  }
}

/*
 * Starts a Jupyter server process and learns how to connect to it by reading its stderr.
 * startNotify attaches a listener that scans stderr chunks for the served directory and for the
 * URL-with-token line; each find counts down a two-count latch. A pooled thread waits on that
 * latch, then publishes connection parameters or reports failure through the constructor
 * callbacks. On termination the parsed fields are cleared and the terminated callback runs on a
 * pooled thread, while destroyProcess retries a graceful stop before killing.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.KillableColoredProcessHandler
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Key
import com.intellij.util.io.BaseOutputReader
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

internal class JupyterNotebookProcessHandler(
  commandLine: GeneralCommandLine,
  private val onServerInit: (JupyterNotebookProcessHandler) -> Unit = {},
  private val onServerTerminated: (JupyterNotebookProcessHandler, ProcessEvent) -> Unit = { _, _ -> },
  private val onServerError: (Exception, JupyterNotebookProcessHandler) -> Unit = { _, _ -> }
) : KillableColoredProcessHandler(commandLine, true) {
  private var urlString: String? = null

  private var token: String? = null

  private var serverPath: String? = null

  /**
   * Collected stderr output. If its length would exceed STDERR_DATA_MAX_CAPACITY, then the data is reset.
   */
  private val STDERR_DATA_MAX_CAPACITY: Int = (8 * 1024)
  private val stderrData = StringBuilder()

  // Two counts, one for the served directory and one for the URL with its token, so the waiting
  // thread resumes only when both have been seen.
  private val serverInitLatch = CountDownLatch(2)

  val connectionParameters: JupyterConnectionParameters?
    get() = _connectionParameters
  // Written on the pooled init thread and read from other threads, hence volatile.
  @Volatile
  private var _connectionParameters: JupyterConnectionParameters? = null

  // Blocks for up to JUPYTER_SERVER_INIT_TIMEOUT seconds, so it must run off the EDT.
  private fun initJupyterServer() {
    val app = ApplicationManager.getApplication()
    assert(!app.isDispatchThread) { "Jupyter server initialization in EDT" }

    // If only the URL line arrives within 5 seconds, the latch stays at 1, await returns false and
    // an error is thrown.
    val connectionDataReceived = serverInitLatch.await(JUPYTER_SERVER_INIT_TIMEOUT, TimeUnit.SECONDS)
    if (!connectionDataReceived) {
      val errorData = collectErrorData()
      // A KeyboardInterrupt line in stderr becomes InterruptedException, which startNotify
      // swallows without calling onServerError.
      if (checkIfInterrupted(errorData))
        throw InterruptedException()
      else
        throw JupyterProcessException(exitCode, errorData)
    }

    val url = urlString
    val token = token
    val path = serverPath

    // The latch reaching zero does not guarantee non-null values, because processTerminated may
    // clear the fields in between.
    return if (url != null && token != null && path != null) {
      _connectionParameters = JupyterConnectionParameters(urlString = url,
                                                         managed = true,
                                                         token = token,
                                                         serverPath = path)
    }
    else {
      throw JupyterProcessException(exitCode, collectErrorData())
    }
  }

  private fun checkIfInterrupted(errorData: String): Boolean {
    // Matches only a whole line equal to KeyboardInterrupt.
    return errorData.lines().asSequence().any { it == "KeyboardInterrupt" }
  }

  private fun collectErrorData(): String {
    return stderrData.toString()
  }


  companion object {
    const val STOP_SERVER_ATTEMPTS = 5

    const val STOP_SERVER_TIMEOUT: Long = 500 // ms

    private val CONNECTION_PATTERN: Pattern =
      Pattern.compile(
        "(?<protocol>\\w+)://((?<host>[-.a-zA-Z0-9]+)|(\\([-.a-zA-Z0-9]+ or (?<localhost>[-.a-zA-Z0-9]+)\\))):(?<port>\\d*)/\\?token=(?<token>\\w+)$")

    private val SERVER_PATH_PATTERN = "Serving notebooks from local directory: (.*)$".toRegex()

    internal fun findConnectionPattern(input: CharSequence): ConnectionPatternMatchResult? {
      val matcher = CONNECTION_PATTERN.matcher(input)
      return if (matcher.find()) {
        ConnectionPatternMatchResult(
          matcher.group("protocol") ?: return null,
          matcher.group("host") ?: matcher.group("localhost") ?: return null,
          matcher.group("port")?.toIntOrNull() ?: -1,
          matcher.group("token") ?: return null)
      }
      else {
        null
      }
    }
  }

  override fun destroyProcess() {
    super.destroyProcess()

    var attempts = 0
    // Waits 500 ms between attempts and retries up to 5 times, so a graceful stop gets about 3
    // seconds.
    while (!waitFor(STOP_SERVER_TIMEOUT) && attempts < STOP_SERVER_ATTEMPTS) {
      super.destroyProcess()
      attempts++
    }

    // Force-kills only if the process is still terminating after the retries.
    if (isProcessTerminating) {
      killProcess()
    }
  }

  override fun startNotify() {
    // Added before super.startNotify so no early stderr output is missed.
    addProcessListener(JupyterProcessListener())

    ApplicationManager.getApplication().executeOnPooledThread {
      try {
        initJupyterServer()
        onServerInit(this)
      }
      catch (ignore: InterruptedException) {
      }
      catch (e: Exception) {
        onServerError(e, this)
      }
    }

    super.startNotify()
  }

  private inner class JupyterProcessListener : ProcessAdapter() {

    override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
      if (outputType == ProcessOutputTypes.STDERR) {
        // store the error output so it can be reported as a generic Jupyter server error
        stderrData.append(event.text, STDERR_DATA_MAX_CAPACITY)

        // Each value is captured once, so repeated lines cannot count the latch down twice.
        if (serverPath == null) {
          SERVER_PATH_PATTERN
            .find(event.text)
            ?.let {
              serverPath = it.groupValues[1]
              serverInitLatch.countDown()
            }
        }

        if (urlString == null) {
          findConnectionPattern(event.text)?.let { result ->
            urlString = URL(result.protocol, result.host, result.port, "").toExternalForm()
            token = result.token
            serverInitLatch.countDown()
          }
        }
      }
    }

    override fun processTerminated(event: ProcessEvent) {
      ApplicationManager.getApplication().executeOnPooledThread {
        onServerTerminated(this@JupyterNotebookProcessHandler, event)
      }

      // Cleared so a stale URL or token is not reused after exit.
      urlString = null
      token = null
      serverPath = null
    }
  }

  override fun readerOptions(): BaseOutputReader.Options {
    return BaseOutputReader.Options.forMostlySilentProcess()
  }

  internal data class ConnectionPatternMatchResult(
    val protocol: String,
    val host: String?,
    val port: Int,
    val token: String)
}

/**
 * Seconds.
 */
private const val JUPYTER_SERVER_INIT_TIMEOUT = 5L

/**
 * Discards earlier text when the new chunk would exceed the limit; a single chunk longer than the
 * limit is still kept whole.
 */
private fun StringBuilder.append(text: String, limit: Int) {
  if (this.length + text.length > limit)
    this.setLength(0)
  this.append(text)
}

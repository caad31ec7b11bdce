/*
 * Finds running Jupyter servers by running the list command, parsing its output and keeping only
 * the servers that answer a ping. The survivors are published synchronously on the discovery
 * topic, so listeners run before discover returns. Instances are obtained per project through the
 * service registry.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.management

import com.intellij.execution.process.ProcessOutput
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.python.sdk.PySdkUtil
import java.lang.invoke.MethodHandles
import java.net.URL
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRestClient
import org.jetbrains.plugins.notebooks.jupyter.connections.management.JupyterCommand.LIST

class JupyterServerDiscoverer(private val project: Project) {
    companion object {
        private val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())
        private val CONNECTION_PATTERN = Regex("(\\w+)://([-.\\w]+):(\\d*)/\\?(?:token=(\\w+))? :: (.*)$")

        @JvmStatic
        fun getInstance(project: Project): JupyterServerDiscoverer =
            ServiceManager.getService(project, JupyterServerDiscoverer::class.java)
    }

    fun discover() {
        val commandLine = createJupyterCommandLine(project, LIST)
        val processOutput = PySdkUtil.getProcessOutput(commandLine, project.basePath, null, 5000, null, false)
        // Each parsed server is pinged, and servers that do not answer are dropped before
        // publishing.
        val activeConnections = processOutput.getConnections().filter { JupyterRestClient(it).ping() }
        project.messageBus.syncPublisher(JUPYTER_SERVER_DISCOVERY_TOPIC).discovered(activeConnections)
    }

    private fun ProcessOutput.getConnections(): List<JupyterConnectionParameters> = ArrayList<JupyterConnectionParameters>().also { connections ->
        for (stdoutLine in stdoutLines) {
            try {
                // Output lines that do not match the pattern are skipped.
                val (protocol, host, port, token, workingDirectory) = CONNECTION_PATTERN.find(stdoutLine)?.destructured
                    ?: continue
                // An empty port becomes -1, the URL default, so it is left out of the external
                // form.
                val url = URL(protocol, host, port.toIntOrNull() ?: -1, "")
                connections.add(JupyterConnectionParameters(url.toExternalForm(),
                                                            true,
                                                            true,
                                                            false,
                                                            token,
                                                            workingDirectory))
            } catch (e: Exception) {
                LOG.error("Discovered Jupyter connection data is invalid", e)
                // One bad line discards every connection, including those already parsed.
                return emptyList()
            }
        }
    }
}

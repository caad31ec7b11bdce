/*
 * Treats an output's JSON as display data with metadata access. fromMessage copies the "data" and
 * "metadata" entries from the message content into a new JSON object, wraps it as an output, and
 * sets its output type from the same message.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.google.gson.JsonObject
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage

open class JupyterDisplayDataOutput(output: JupyterOutput) : JupyterOutputBaseMetadataAware(output.json) {

    companion object {
        fun fromMessage(message: JupyterMessage) : JupyterDisplayDataOutput {
            val content = message.messageContent

            val json = JsonObject().apply {
                add("data", content["data"])
                add("metadata", content["metadata"])
            }

            return JupyterDisplayDataOutput(JupyterOutputBase(json)).also { it.setOutputType(message) }
        }
    }

}

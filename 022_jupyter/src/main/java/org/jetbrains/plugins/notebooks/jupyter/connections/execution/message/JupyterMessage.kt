/*
 * Defines the read-only view shared by protocol messages: headers linking a reply to its request,
 * the content payload, channel and raw JSON.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

import com.google.gson.JsonObject

import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterMetadataAware

interface JupyterMessage : JupyterMetadataAware {
  val header: JupyterMessageHeader
  val parentHeader: JupyterMessageHeader?
  val buffers: List<String>?
  val messageContent: JsonObject
  val channel: JupyterMessageChannel
  val json: JsonObject
}

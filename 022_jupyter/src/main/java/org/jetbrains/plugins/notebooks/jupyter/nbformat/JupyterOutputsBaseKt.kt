/*
 * Copies the message header's type value into the output's output_type JSON field.
 */
@file:JvmName("JupyterOutputsBaseKt")

package org.jetbrains.plugins.notebooks.jupyter.nbformat

import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage

internal fun JupyterOutput.setOutputType(message: JupyterMessage) =
  json.addProperty("output_type", message.header.messageType.value)

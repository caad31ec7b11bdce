/*
 * Registers JupyterFileType with the platform through the file type factory consumer.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.openapi.fileTypes.FileTypeConsumer
import com.intellij.openapi.fileTypes.FileTypeFactory

object JupyterFileTypeFactory : FileTypeFactory() {
  override fun createFileTypes(consumer: FileTypeConsumer) = consumer.consume(JupyterFileType)
}

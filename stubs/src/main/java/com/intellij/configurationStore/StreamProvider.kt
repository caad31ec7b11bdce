// Stand-in for the host IDE's platform: a stream provider, which the settings store asks to read and write settings files in place of its own folder.
package com.intellij.configurationStore

import com.intellij.openapi.components.RoamingType
import java.io.InputStream

interface StreamProvider {
  /** An exclusive provider takes the files it is applicable to away from the store's own folder. */
  val isExclusive: Boolean

  fun isApplicable(fileSpec: String, roamingType: RoamingType): Boolean

  /** Gives the consumer the file's content (null when there is none); false when this provider does not handle the file. */
  fun read(fileSpec: String, roamingType: RoamingType, consumer: (InputStream?) -> Unit): Boolean

  /** Gives the processor each child of the directory that passes the filter: name, content, read-only. */
  fun processChildren(path: String, roamingType: RoamingType, filter: (name: String) -> Boolean,
                      processor: (name: String, input: InputStream?, readOnly: Boolean) -> Boolean): Boolean

  fun write(fileSpec: String, content: ByteArray, size: Int, roamingType: RoamingType)

  fun delete(fileSpec: String, roamingType: RoamingType): Boolean
}

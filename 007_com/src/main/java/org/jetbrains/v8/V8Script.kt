/*
 * Builds a V8Script whose URL is parsed from name, or is a "vm" URI made from the id when name is
 * null or empty.
 */
package org.jetbrains.v8

import com.intellij.util.Url
import com.intellij.util.Urls
import org.jetbrains.debugger.Script

fun V8Script(id: Int, type: Script.Type, name: String?, line: Int, column: Int, endLine: Int): V8Script {
  val url: Url = if (name.isNullOrEmpty()) Urls.newUri("vm", id.toString()) else Urls.parse(name!!, true)!!
  return V8Script(id, type, url, line, column, endLine)
}

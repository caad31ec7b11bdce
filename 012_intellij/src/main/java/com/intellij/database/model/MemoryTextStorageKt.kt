/*
 * Builds an element's database path as a list of "identity{kindCode}" segments, ordered from just
 * below the root down to the element itself.
 */
@file:JvmName("MemoryTextStorageKt")

package com.intellij.database.model

import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.model.basic.BasicRoot

fun BasicElement.getDbPath(): List<String> {
  if (this is BasicRoot) return emptyList()

  val path = ArrayList<String>(if (this is BasicNamespace) 2 else 4)
  var e: BasicElement? = this
  while (e != null) {
    path.add(0, (e.identity() + "{" + e.getKind().code() + "}"))
    e = e.getParent()
    // The root is never added; the walk stops once the parent is a root.
    if (e is BasicRoot) return path
  }
  // Reached when the parent chain ends without hitting a root.
  error("No path from the root found because no root")
}

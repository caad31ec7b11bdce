package com.intellij.database.dialects.base.generator

import com.intellij.database.util.ObjectPath

/**
 * A set of paths that finds those below a given path.
 */
class ObjectPathTrie {
  private val myChildren = HashMap<ObjectPath?, MutableSet<ObjectPath>>()

  fun add(path: ObjectPath) {
    var p: ObjectPath? = path
    while (p != null) {
      // Climbing stops at a path already held, as its ancestors were added with it. Top-level
      // paths sit under the null key.
      if (!myChildren.getOrPut(p.parent) { LinkedHashSet() }.add(p)) return
      p = p.parent
    }
  }

  /**
   * The paths added (or leading to those added) below the path, at any depth.
   */
  fun below(path: ObjectPath): List<ObjectPath> {
    // The walk is breadth-first, so nearer paths come before deeper ones. The path itself is not
    // in the result.
    val result = ArrayList<ObjectPath>()
    val queue = ArrayDeque<ObjectPath>()
    queue.add(path)
    while (queue.isNotEmpty()) {
      for (child in myChildren[queue.removeFirst()] ?: emptySet()) {
        result.add(child)
        queue.add(child)
      }
    }
    return result
  }
}

/*
 * Holds the chain of elements from the topmost ancestor down to one element. Typed accessors scan
 * that chain for the first element of a given kind.
 */
package com.intellij.database.model

import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicMajorObject
import com.intellij.database.model.basic.BasicMinorObject
import com.intellij.database.model.basic.BasicRoot
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.model.basic.BasicTableOrView
import com.intellij.database.model.basic.BasicTableOrViewColumn
import java.util.ArrayList
import java.util.Collections

/**
 * A path from the root to the element.
 */
class Branch private constructor(private val path : List<BasicElement>) {
  constructor(element: BasicElement) : this(pathOf(element))

  val root: BasicRoot? get() = get()
  val database: BasicDatabase? get() = get()
  val schema: BasicSchema? get() = get()
  val major: BasicMajorObject? get() = get()
  val minor: BasicMinorObject? get() = get()
  val table: BasicTableOrView? get() = get()
  val column: BasicTableOrViewColumn? get() = get()

  /**
   * The path is never empty, because `pathOf` always adds the starting element.
   */
  val target: BasicElement get() = path[path.size - 1]
  val length: Int get() = path.size
  val kind: ObjectKind get() = target.kind
  operator fun get(index: Int): BasicElement = path[index]

  /**
   * Scans from the root end, so the element returned is the match nearest the root. It is null
   * when no element matches.
   */
  private inline fun <reified T: BasicElement> get(): T? {
    for (i in 0 until length) {
      val e = get(i)
      if (e is T) return e
    }
    return null
  }

  /**
   * A one-element branch has no parent, so this throws. Otherwise the new branch views the same
   * list minus its last element.
   */
  fun parentBranch(): Branch {
    val n = path.size
    if (n < 2) error("Branch is too short and has no parent")
    return Branch(path.subList(0, n - 1))
  }
}
private fun pathOf(element: BasicElement): List<BasicElement> {
  var e: BasicElement? = element
  val list = ArrayList<BasicElement>(6)
  while (e != null) {
    // Prepending while walking up puts the topmost ancestor at index 0 and the starting element
    // last.
    list.add(0, e)
    e = e.getParent()
  }
  return Collections.unmodifiableList(list)
}

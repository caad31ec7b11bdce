package com.intellij.database.dialects.base.generator

/**
 * Orders operations as a pre-order walk of the scenario meets them: a parent before what is nested in it, siblings in
 * the order they were nested.
 */
internal class PreOrderComparator : Comparator<Operation> {
  override fun compare(o1: Operation, o2: Operation): Int {
    val p1 = positions(o1)
    val p2 = positions(o2)
    for (i in 0 until minOf(p1.size, p2.size)) {
      if (p1[i] != p2[i]) return p1[i].compareTo(p2[i])
    }
    // The shorter list is a prefix, so an ancestor comes first. Example: [0] before [0, 2] before
    // [1].
    return p1.size.compareTo(p2.size)
  }

  private fun positions(op: Operation): List<Int> {
    val result = ArrayList<Int>()
    var cur = op
    while (true) {
      val parent = cur.parent ?: break
      // The index in the insertion-ordered set is the order in which the operation was nested.
      result.add(parent.nestedOperations.indexOf(cur))
      cur = parent
    }
    result.reverse()
    return result
  }
}

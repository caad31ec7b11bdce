package com.intellij.database.dialects.base.generator

import java.util.PriorityQueue

/**
 * A queue that gives the least item first; items that compare equal come out in the order they were added.
 */
internal class LinkedPriorityQueue<T>(private val comparator: Comparator<in T>) {
  private var myCounter = 0L
  private val myQueue = PriorityQueue<Pair<T, Long>> { a, b ->
    val c = comparator.compare(a.first, b.first)
    // The counter breaks ties, since a PriorityQueue alone gives equal items in no fixed order.
    if (c != 0) c else a.second.compareTo(b.second)
  }

  fun add(item: T) {
    // The counter only grows, so a later item always loses a tie.
    myQueue.add(item to myCounter++)
  }

  fun poll(): T? = myQueue.poll()?.first

  fun isEmpty(): Boolean = myQueue.isEmpty()
}

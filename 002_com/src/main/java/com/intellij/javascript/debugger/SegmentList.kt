package com.intellij.javascript.debugger

/** Ranges [start, end) of a text in the order they were added (each starting at or after the previous one's start). */
open class SegmentList {
  /**
   * starts and ends are parallel lists, so index i of one always goes with index i of the other.
   */
  protected val starts = ArrayList<Int>()
  protected val ends = ArrayList<Int>()

  fun add(start: Int, end: Int) {
    starts.add(start)
    ends.add(end)
  }

  /** The index of the range holding the offset (the last added such), or -1. */
  fun indexOf(offset: Int): Int {
    // Searching from the newest range back means a later range wins over an earlier one that also
    // holds the offset. The end is exclusive, so an empty range never matches.
    for (i in starts.indices.reversed()) if (offset >= starts[i] && offset < ends[i]) return i
    return -1
  }

  val size: Int
    get() = starts.size

  open fun clear() {
    starts.clear()
    ends.clear()
  }

  /** The ranges, each with the data it was added with. */
  class SegmentListWithData<T> : SegmentList() {
    /**
     * data stays index for index with starts and ends, so add and clear must touch all three.
     */
    private val data = ArrayList<T>()

    fun add(value: T, start: Int, end: Int) {
      add(start, end)
      data.add(value)
    }

    fun getValueByOffset(offset: Int): T? = indexOf(offset).let { if (it < 0) null else data[it] }

    override fun clear() {
      super.clear()
      data.clear()
    }
  }
}

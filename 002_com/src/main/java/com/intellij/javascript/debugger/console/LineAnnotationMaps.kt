/*
 * Records console annotations in the order of their console text offsets, and can also index them
 * by file for lookup by line and column. get maps an editor line back to an annotation by turning
 * newly added offsets into line numbers in a cache. clear empties all lists and the cache and
 * increments version. add logs an error when offsets arrive out of ascending order, but still
 * stores the entry.
 */
package com.intellij.javascript.debugger.console

import com.intellij.javascript.debugger.LOG
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.containers.IntArrayList
import com.intellij.util.containers.putValue

import gnu.trove.THashMap
import gnu.trove.TIntIntHashMap

internal class LineAnnotationMaps {
  private val consoleOffsets = IntArrayList()
  private val consoleAnnotations = ArrayList<LineAnnotation>()
  /**
   * Maps a document line number to an index in consoleAnnotations; get fills it bit by bit, and
   * its monitor guards every access to it.
   */
  private val consoleLineToIndexCache = TIntIntHashMap()
  private val fileToAnnotations = THashMap<VirtualFile, MutableList<Annotation>>()

  /**
   * Changes on each clear, so a holder of an earlier value can tell that the maps were reset.
   */
  var version = 1
    private set

  fun find(file: VirtualFile, line: Int, column: Int): Annotation? {
    val list = fileToAnnotations.get(file)
    // When several annotations share a position, the most recently added one is returned.
    return list?.findLast { it.line == line && it.column == column }
  }

  fun add(consoleOffset: Int, annotation: LineAnnotation, addToFileMap: Boolean) {
    val lastConsoleOffset = if (consoleOffsets.isEmpty()) null else consoleOffsets.get(consoleOffsets.size() - 1)
    if (lastConsoleOffset != null && consoleOffset < lastConsoleOffset) {
      LOG.error("consoleOffset = $consoleOffset, lastConsoleOffset = $lastConsoleOffset")
    }
    consoleOffsets.add(consoleOffset)
    consoleAnnotations.add(annotation)
    // Only annotations that have a position go into the per-file map.
    if (addToFileMap && annotation.anno.position != null) {
      fileToAnnotations.putValue(annotation.anno.file, annotation.anno)
    }
  }

  fun clear() {
    consoleOffsets.clear()
    consoleAnnotations.clear()
    fileToAnnotations.clear()
    synchronized(consoleLineToIndexCache) {
      consoleLineToIndexCache.clear()
    }
    version++
  }

  fun isEmpty() = consoleOffsets.isEmpty()

  fun get(line: Int, editor: Editor): LineAnnotation? {
    val document = editor.document
    synchronized(consoleLineToIndexCache) {
      try {
        // Resumes from the cache size, so with 3 cached entries and 5 offsets only indices 3 and 4
        // are converted.
        val initialConsoleLineCacheSize = consoleLineToIndexCache.size()
        for (i in initialConsoleLineCacheSize..consoleOffsets.size() - 1) {
          // Two offsets on the same line share one key, and the later index overwrites the earlier
          // one.
          consoleLineToIndexCache.put(document.getLineNumber(consoleOffsets.get(i)), i)
        }
      }
      catch (e: IndexOutOfBoundsException) {
        return null
      }

      return if (consoleLineToIndexCache.containsKey(line))
        consoleAnnotations.get(consoleLineToIndexCache.get(line))
      else
        null
    }
  }

  /**
   * Returns null when nothing has been added; otherwise the last offset paired with the last
   * annotation.
   */
  fun getLast() = if (consoleAnnotations.isEmpty()) null else Pair(consoleOffsets.get(consoleOffsets.size() - 1), consoleAnnotations.last())
}

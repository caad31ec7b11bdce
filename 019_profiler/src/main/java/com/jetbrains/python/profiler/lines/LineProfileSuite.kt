/*
 * Turns a profile's call tree into coverage-style line data, so per-line hit counts can be shown
 * through the coverage machinery. The constructor walks the tree once and merges every node's line
 * hits into a per-file map from line number to LineData. Each call to loadProjectInfo then builds
 * a fresh ProjectData from that map. The data lives only in memory, and the file provider always
 * reports itself as present and valid.
 */
package com.jetbrains.python.profiler.lines

import com.google.common.collect.Maps
import com.intellij.coverage.BaseCoverageSuite
import com.intellij.coverage.CoverageEngine
import com.intellij.coverage.CoverageFileProvider
import com.intellij.openapi.editor.Editor
import com.intellij.rt.coverage.data.LineData
import com.intellij.rt.coverage.data.ProjectData
import com.jetbrains.python.coverage.PyCoverageEngine
import com.jetbrains.python.profiler.CallTreeNode
import com.jetbrains.python.profiler.ProfileStats

class LineProfileSuite(stats: ProfileStats) : BaseCoverageSuite(
    "LineProfiling",
    object : CoverageFileProvider {
        override fun getCoverageDataFilePath(): String {
            return ""
        }

        override fun ensureFileExists() = true
        override fun isValid() = true
    },
    System.currentTimeMillis(),
    false, false, false,
    null
) {
    // Executable lines are returned unchanged rather than post-processed.
    val engine = object : PyCoverageEngine() {
        override fun postProcessExecutableLines(executableLines: Array<Any>, editor: Editor?): Array<Any> {
            return executableLines
        }
    }

    override fun getCoverageEngine(): CoverageEngine {
        return engine
    }

    override fun isCoverageByTestApplicable(): Boolean {
        return false
    }

    // Declared above the init block so it is already set when walkTree runs, because Kotlin
    // initializes properties and init blocks in source order.
    private val myFilesWithLines: HashMap<String, MutableMap<Int, LineData>> = Maps.newHashMap()

    init {
        walkTree(stats.callTree)
    }

    private fun walkTree(tree: CallTreeNode?) {
        tree ?: return
        val lineDataMap = myFilesWithLines.getOrPut(tree.file) { Maps.newHashMap() }
        for ((l, h) in tree.lineHits) {
            val line = l.toInt()
            val hits = h.toInt()
            val lineData = lineDataMap.getOrPut(line) { LineData(line, "") }
            // Hits accumulate across call-tree nodes, so a line hit 3 times in one node and 5 in
            // another ends with 8.
            lineData.hits += hits
        }
        tree.getChildren().forEach {
            walkTree(it)
        }
    }

    override fun loadProjectInfo(): ProjectData? {
        return projectData()
    }

    fun projectData(): ProjectData {
        val data = ProjectData()
        for ((k, lines) in myFilesWithLines.entries) {
            val file = data.getOrCreateClassData(k)
            val linesArray = arrayOfNulls<LineData>(lines.keys.maxOrNull()?.plus(1) ?: 0)
            for ((k, v) in lines) {
                linesArray[k] = v    
            }
            file.lines = linesArray
        }
        return data
    }
}

package com.jetbrains.python.profiler

import backend.start.Start
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.python.PythonHelpersLocator
import com.jetbrains.python.profiler.lines.LineProfileSuite
import com.jetbrains.python.remote.PyRemotePathMapper
import com.jetbrains.python.remote.PythonRemoteInterpreterManager
import org.apache.thrift.TSerializer
import org.apache.thrift.protocol.TBinaryProtocol
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.util.Locale
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.tree.DefaultMutableTreeNode

/** The rules the profiler's views rest on: which functions are listed, merging, percentages, the call tree, remapping, framing. */
class ProfileRulesTest {
  private fun stat(file: String, name: String, line: Int, calls: Int = 1, total: Double = 0.0, own: Double = 0.0) =
    FuncStat(file, name, line, calls, total, own)

  private fun func(stat: FuncStat, vararg callers: FuncStat) = Func(stat, callers.toList())

  private fun node(name: String, count: Int, vararg children: CallTreeStat, lines: Map<Int, Int> = emptyMap()) =
    CallTreeStat(name, count, children.toList(), lines)

  private val exec = stat("~", "<built-in method builtins.exec>", 0, total = 1.0)
  private val module = stat("/p/a.py", "<module>", 1, total = 1.0, own = 0.1)
  private val f = stat("/p/a.py", "f", 3, calls = 2, total = 0.9, own = 0.9)

  @Test
  fun functionsBelowTheEntryPointAreListedButNotTheEntryPointOrTheProfiler() {
    val profiler = stat("~", "<method 'disable' of '_lsprof.Profiler' objects>", 0)
    val data = ProfileStatData(Stats(listOf(func(exec), func(module, exec), func(f, module), func(profiler))), null, emptyArray())
    val listed = data.functionStats!!.associateBy { it.name }
    assertEquals(setOf("<module>", "f"), listed.keys)
    assertEquals(listOf("<module>"), listed["f"]!!.callers.map { it.name })
    assertEquals(900, listed["f"]!!.totalTimeMs)
    assertEquals(2, listed["f"]!!.getCallCount())
    // the base is the longest total among the listed functions (the entry point is not listed)
    assertEquals(1000, data.getBaseTotalTimeMs())
  }

  @Test
  fun functionsOnlyOutsideCodeCallsAreLeftOutUnlessNothingElseRemains(@TempDir dir: Path) {
    val root = LocalFileSystem.getInstance().findFileByPath(dir.toString())!!
    val helper = stat(PythonHelpersLocator.getHelpersRoot().path + "/runner.py", "run_all", 5)
    val library = stat("/usr/lib/python3/lib.py", "call_back", 9)
    val own = stat("$dir/mine.py", "handler", 2)
    val data = ProfileStatData(Stats(listOf(func(helper), func(library, helper), func(own, library))), null, arrayOf(root))
    assertEquals(listOf("handler"), data.functionStats!!.map { it.name })
    // with nothing of the project's, every function stays
    val outside = ProfileStatData(Stats(listOf(func(helper), func(library, helper))), null, arrayOf(root))
    assertEquals(setOf("run_all", "call_back"), outside.functionStats!!.map { it.name }.toSet())
  }

  private val sampled = TreeStats(
    node("py:<module>:1:/p/a.py", 10,
         node("py:f:3:/p/a.py", 6, node("py:g:7:/p/a.py", 6, lines = mapOf(8 to 6)), lines = mapOf(4 to 6)),
         node("py:g:7:/p/a.py", 4, lines = mapOf(8 to 3, 9 to 1)),
         node("broken:name", 2, node("py:h:20:/p/a.py", 2)),
         lines = mapOf(2 to 10)),
    0.01)

  @Test
  fun sampledFunctionsMergeOverTheirCallPathsAndOwnTimeIsNeverNegative() {
    val listed = ProfileStatData(null, sampled, emptyArray()).functionStats!!.associateBy { it.name }
    // a node whose name is not four parts is left out with what it called
    assertEquals(setOf("<module>", "f", "g"), listed.keys)
    assertEquals(100, listed["g"]!!.totalTimeMs)
    assertEquals(setOf("f", "<module>"), listed["g"]!!.callers.map { it.name }.toSet())
    // f's 60 ms less g's 100 ms (g merged over both paths) stops at 0
    assertEquals(0, listed["f"]!!.ownTimeMs)
  }

  @Test
  fun theCallTreeKeepsEachNodesShareOfAllSamplesAndOfItsCallerAndSortsCalleesByTime() {
    val root = ProfileStatData(null, sampled, emptyArray()).callTree!!
    assertEquals(1.0, root.percent)
    assertEquals(1.0, root.percentOfParent)
    assertEquals(listOf("f", "g", ""), root.getChildren().map { it.name })
    val f = root.getChildren()[0]
    assertEquals(0.6, f.percent, 1e-9)
    assertEquals(60, f.getTime())
    val g = f.getChildren().single()
    assertEquals(0.6, g.percent, 1e-9)
    assertEquals(1.0, g.percentOfParent, 1e-9)
    assertEquals(7, g.line)
    assertFalse(root.getChildren()[2].isVisible)
  }

  @Test
  fun hiddenSamplesAreLeftOutOfTheCallTreeViewWithTheirCallees(@TempDir dir: Path) {
    val data = ProfileStatData(null, sampled, emptyArray())
    val view = CallTreeView(project(dir), data.callTree!!, data)
    val shown = ArrayList<String>()
    fun walk(n: DefaultMutableTreeNode) {
      shown.add((n.userObject as CallTreeNode).name)
      n.children().toList().forEach { walk(it as DefaultMutableTreeNode) }
    }
    walk(view.model.root as DefaultMutableTreeNode)
    assertEquals(listOf("<module>", "f", "g", "g"), shown)
  }

  @Test
  fun sampleNamesGiveFunctionLineAndFileAndOtherNamesAreHidden() {
    val sample = parseVmProfSampleName("py:f:3:/p/a.py")
    assertEquals(listOf<Any?>("f", 3, "/p/a.py", true), listOf(sample.getName(), sample.getLine(), sample.getFile(), sample.isVisible()))
    // a file path holding one ':' is joined back
    assertEquals("C:/p/a.py", parseVmProfSampleName("py:f:3:C:/p/a.py").getFile())
    assertEquals("main", parseVmProfSampleName("main").getName())
    val odd = parseVmProfSampleName("py:f")
    assertFalse(odd.isVisible())
    assertEquals("py:f", odd.getFile())
  }

  @Test
  fun percentagesShowOneDecimal() {
    val old = Locale.getDefault()
    Locale.setDefault(Locale.US)
    try {
      assertEquals("12.5%", percent(1, 8))
      assertEquals("12.3%", formatPercent(0.1234))
      assertEquals("100.0%", formatPercent(1.0))
    }
    finally {
      Locale.setDefault(old)
    }
  }

  @Test
  fun aProfileWithoutSamplesIsEmptyAndItsViewSaysSo(@TempDir dir: Path) {
    val data = ProfileStatData(null, TreeStats(null, 0.01), emptyArray())
    assertTrue(data.isEmpty)
    assertNull(data.callTree)
    assertEquals(1, data.getBaseTotalTimeMs())
    val view = ProfilerView()
    view.init(project(dir), data)
    val label = ((view.mainPanel.getComponent(0) as JPanel).getComponent(0) as JLabel).text
    assertTrue(label.startsWith("Profile doesn't contain samples."), label)
  }

  @Test
  fun pathsOfARemoteRunAreMappedBackToFindTheSource(@TempDir dir: Path) {
    val local = Files.writeString(dir.resolve("job.py"), "def run():\n    pass\n")
    val data = ProfileStatData(null, null, emptyArray())
    assertEquals("/srv/app/job.py", tryRemap("/srv/app/job.py", data))
    val mapper = PyRemotePathMapper()
    mapper.addMapping(dir.toString(), "/srv/app", PyRemotePathMapper.PyPathMappingType.USER_DEFINED)
    data.putUserData(PythonRemoteInterpreterManager.PATH_MAPPING_SETTINGS_KEY, mapper)
    assertEquals(local.toString(), tryRemap("/srv/app/job.py", data))
    assertEquals(listOf(local.toString()), findSources(project(dir), data, "/srv/app/job.py").map { it.path })
  }

  @Test
  fun aRemotePathWithoutMappingFindsTheProjectFileOfThatName(@TempDir dir: Path) {
    val local = Files.writeString(dir.resolve("job.py"), "def run():\n    pass\n")
    val data = ProfileStatData(null, null, emptyArray())
    assertEquals(listOf(local.toString()), findSources(project(dir), data, "/srv/app/job.py").map { it.path })
  }

  @Test
  fun framesWithANegativeLengthAreRefusedAndLongOnesAreReadWhole() {
    assertThrows(IOException::class.java) { readProfilerResponse(DataInputStream(ByteArrayInputStream(byteArrayOf(-1, -1, -1, -1)))) }
    val response = ProfilerResponse().setId(7).setYstats(Stats((1..400).map { func(stat("/p/m$it.py", "function_$it", it)) }))
    val body = TSerializer(TBinaryProtocol.Factory()).serialize(response)
    assertTrue(body.size > 8192)
    val bytes = ByteArrayOutputStream()
    DataOutputStream(bytes).apply { writeInt(body.size); write(body) }
    assertEquals(response, readProfilerResponse(DataInputStream(ByteArrayInputStream(bytes.toByteArray()))))
  }

  @Test
  fun lineProfilingSumsTheHitsOfEachLineOverAllPathsOfAFile() {
    val suite = LineProfileSuite(ProfileStatData(null, sampled, emptyArray()))
    val lines = suite.projectData().getClassData("/p/a.py").lines
    assertEquals(10, lines.size)
    assertEquals(9, lines[8].hits)
    assertEquals(6, lines[4].hits)
    assertNull(lines[5])
  }

  private fun project(dir: Path): Project = Start.boot(dir)
}

package com.jetbrains.python.profiler.lines

import com.intellij.coverage.CoverageSuitesBundle
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.markup.HighlighterLayer
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.rt.coverage.data.LineData
import com.intellij.util.Function
import java.util.TreeMap

/**
 * Shows the lines of the chosen line profile over the source: each editor of a profiled file gets, for each line with hits, a
 * gutter mark made by the bundle; editors opened later get theirs when they open.
 */
class ProfileDataManager(private val project: Project) {
  var suitesBundle: CoverageSuitesBundle? = null
    private set

  private val highlighters = HashMap<Editor, List<RangeHighlighter>>()

  init {
    project.messageBus.connect().subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, object : FileEditorManagerListener {
      override fun fileOpened(source: FileEditorManager, file: VirtualFile) {
        for (editor in source.getAllEditors(file)) {
          if (editor is TextEditor) annotate(editor.editor, file)
        }
      }

      override fun fileClosed(source: FileEditorManager, file: VirtualFile) {
        val open = source.allEditors.mapNotNull { (it as? TextEditor)?.editor }.toSet()
        highlighters.keys.retainAll(open)
      }
    })
  }

  /** Shows the bundle's lines (replacing those of the bundle chosen before); null shows none. */
  fun chooseSuitesBundle(bundle: CoverageSuitesBundle?) {
    suitesBundle = bundle
    val manager = FileEditorManager.getInstance(project)
    for (file in manager.openFiles) {
      for (editor in manager.getAllEditors(file)) {
        if (editor is TextEditor) annotate(editor.editor, file)
      }
    }
  }

  private fun annotate(editor: Editor, file: VirtualFile) {
    highlighters.remove(editor)?.forEach { editor.markupModel.removeHighlighter(it) }
    val bundle = suitesBundle ?: return
    val data = bundle.coverageData ?: return
    val classData = data.classes.entries.firstOrNull { FileUtil.toSystemIndependentName(it.key) == file.path }?.value ?: return
    val lines = TreeMap<Int, LineData>()
    classData.lines.filterNotNull().forEach { lines[it.lineNumber] = it }
    val document = editor.document
    val identity = Function<Int, Int> { it }
    val added = ArrayList<RangeHighlighter>()
    for ((line, _) in lines) {
      // profile lines count from 1, the document's from 0
      if (line < 1 || line > document.lineCount) continue
      val renderer = bundle.getLineMarkerRenderer(line, classData.name, lines, false, bundle, identity, identity, false) ?: continue
      val highlighter = editor.markupModel.addRangeHighlighter(document.getLineStartOffset(line - 1), document.getLineStartOffset(line - 1),
                                                               HighlighterLayer.SELECTION - 1, null, HighlighterTargetArea.LINES_IN_RANGE)
      highlighter.lineMarkerRenderer = renderer
      added.add(highlighter)
    }
    highlighters[editor] = added
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ProfileDataManager = project.getService(ProfileDataManager::class.java)
  }
}

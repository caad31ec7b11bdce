/*
 * Shows one entry of the debugger's scripts tree, backed by a FileInfo that is either a file or a
 * directory. update paints the name, and for a file it also paints the URLs of the scripts behind
 * it. buildChildren wraps the FileInfo children in further FileNode instances and folds chains of
 * single-child directories into one node. Double-click or Enter on a file calls navigateToSource,
 * which tries several lookups in turn and opens the first result found.
 */
package com.intellij.javascript.debugger.scripts

import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.treeStructure.CachingSimpleNode
import com.intellij.ui.treeStructure.SimpleNode
import com.intellij.ui.treeStructure.SimpleTree
import com.intellij.util.Url
import org.jetbrains.debugger.Script
import java.awt.event.InputEvent

open class FileNode(private val _name: String, val fileInfo: FileInfo, protected val debugProcess: JavaScriptDebugProcess<*>, parent: NodeDescriptor<Any>?) : CachingSimpleNode(debugProcess.session.project, parent) {
  override fun update(presentation: PresentationData) {
    presentation.addText(_name, SimpleTextAttributes.REGULAR_ATTRIBUTES)

    if (fileInfo.isFile) {
      val scripts = fileInfo.scripts
      // Script URLs are listed in gray when the file has several scripts, or when its one script's
      // URL is not the same object as the file URL. scripts[0] requires a file to have at least
      // one script. Each URL is shortened in the middle to 60 characters and followed by a comma,
      // or by a closing parenthesis after the script identical to the last one.
      if (scripts.size > 1 || scripts[0].url !== fileInfo.url) {
        presentation.addText(" (", SimpleTextAttributes.GRAY_ATTRIBUTES)
        for (script in scripts) {
          presentation.addText(StringUtil.trimMiddle(script.url.toDecodedForm(), 60), SimpleTextAttributes.GRAY_ATTRIBUTES)
          presentation.addText(if (script === scripts[scripts.size - 1]) ")" else ", ", SimpleTextAttributes.GRAY_ATTRIBUTES)
        }
      }
    }

    presentation.setIcon(fileInfo.icon)
  }

  override fun isAlwaysLeaf() = fileInfo.isFile

  override fun getWeight() = fileInfo.weight

  /**
   * Nodes are compared by the FileInfo URL alone.
   */
  override fun getEqualityObjects(): Array<Any> = arrayOf(fileInfo.url)

  override fun buildChildren(): Array<SimpleNode> {
    val children = fileInfo.children
    if (children.isEmpty()) {
      return NO_CHILDREN
    }

    return Array(children.size, {
      var child = children[it]
      val nameBuilder = StringBuilder()
      nameBuilder.append(child.name)

      // Walks down while the current directory has a non-null singleChild that is not a file,
      // appending each name. For example, if lib's only child is directory src, src's only child
      // is directory util, and util reports no single child, then the node is named lib/src/util
      // and shows util.
      var next: FileInfo?
      while (true) {
        next = child.singleChild ?: break
        // Stopping at a file keeps the file in its own node below the folded directory.
        if (next!!.isFile) break
        nameBuilder.append('/').append(next.name)
        child = next
      }
      FileNode(nameBuilder.toString(), child, debugProcess, this).apply {
        nameBuilder.setLength(0)
      }
    })
  }

  public override fun handleDoubleClickOrEnter(tree: SimpleTree, inputEvent: InputEvent) {
    if (fileInfo.isFile) {
      navigateToSource()
    }
  }

  fun navigateToSource() {
    val script = fileInfo.firstScript
    val url = fileInfo.url
    val session = debugProcess.session
    val project = session.project
    // Tries the debug process finder first, then the script's remote file. When the URL differs
    // from the script's own URL, it finally builds a VM file from the source map's embedded
    // content for that URL.
    var file: Navigatable? = debugProcess.finder.findNavigatable(url, project)
    if (file == null) {
      var vmFile: VirtualFile? = findRemoteFile(script, url)
      if (vmFile == null && url !== script.url) {
        val sourceMap = script.sourceMap
        if (sourceMap != null) {
          val sourceIndex = sourceMap.sourceResolver.getSourceIndex(url)
          val sourceContent = sourceMap.sourceResolver.getSourceContent(sourceIndex)
          if (sourceContent != null) {
            vmFile = createVmFile(url, script, sourceContent, sourceIndex)
          }
        }
      }
      if (vmFile != null) {
        file = OpenFileDescriptor(project, vmFile)
      }
    }

    // An OpenFileDescriptor opens in the editor with focus, and any other navigatable navigates
    // itself. Nothing happens if every lookup failed.
    if (file is OpenFileDescriptor) {
      file.navigateInEditor(project, true)
    }
    else {
      file?.navigate(true)
    }
  }
}

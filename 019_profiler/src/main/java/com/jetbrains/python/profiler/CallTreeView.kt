/*
 * Shows a call tree in a Swing JTree: at construction it mirrors the CallTreeNode hierarchy into
 * DefaultMutableTreeNodes, installs CallTreeCellRenderer and expands every row. As a DataProvider
 * it answers with the selected node's matching function stat and its navigation targets, and
 * returns null for the call graph key.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.project.Project

import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel

class CallTreeView(val project: Project, val callTreeRoot: CallTreeNode, val profileStats: ProfileStats) : JTree(
  DefaultTreeModel(DefaultMutableTreeNode(callTreeRoot))), DataProvider {

  // The row count grows while rows are expanded, so it is re-read after each step
  private fun expandAllNodes(tree: JTree) {
    var j = tree.rowCount
    var i = 0
    while (i < j) {
      tree.expandRow(i)
      i++
      j = tree.rowCount
    }
  }

  init {
    // Must run before expansion, since the model starts out holding only the root node.
    walk(model.root as DefaultMutableTreeNode)
    val renderer = CallTreeCellRenderer()
    renderer.icon
    cellRenderer = renderer
    expandAllNodes(this)
  }

  fun walk(treeItem: DefaultMutableTreeNode) {
    val value = treeItem.userObject as CallTreeNode
    for (childNode in value.getChildren()) {
      // An invisible node is dropped together with all its descendants, including visible ones.
      if (childNode.isVisible) {
        val childItem = DefaultMutableTreeNode(childNode)
        treeItem.add(childItem)
        // Recursion depth equals the depth of the call tree.
        walk(childItem)
      }
    }
  }

  override fun getData(dataId: String): Any? {
    if (CALL_GRAPH_VIEW.`is`(dataId)) return null
    if (FUNCTION_STAT.`is`(dataId)) {
      val path = selectionPath
      // The function stat of the CallTreeNode carried by the selected DefaultMutableTreeNode.
      val node = (path?.lastPathComponent as? DefaultMutableTreeNode)?.userObject as? CallTreeNode ?: return null
      // Matches on file, name and line and returns the first match, or null when there are no
      // function stats or none matches.
      return profileStats.functionStats?.find { it.file == node.file && it.name == node.name && it.line == node.line }
    }

    if (CommonDataKeys.NAVIGATABLE_ARRAY.`is`(dataId)) {
      val lastPathComponent = selectionPath?.lastPathComponent
      if (lastPathComponent != null) {
        // The selection must hold a DefaultMutableTreeNode carrying a CallTreeNode; unlike the
        // function stat branch, these casts are unchecked.
        val userObject = (lastPathComponent as DefaultMutableTreeNode).userObject as CallTreeNode
        return findNavigatables(project, userObject, profileStats)
      }
    }
    return null
  }
}

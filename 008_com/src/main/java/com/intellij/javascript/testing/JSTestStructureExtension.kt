/*
 * Adds test suites and tests to the JavaScript and TypeScript structure view of test files.
 * getChildren reads the cached test structures from every builder that JsTestFileIndexingHandler
 * returns. It adds a node for each test element inside the requested PSI element, passing through
 * tests that enclose that element. filterChildren then drops regular nodes that lie inside those
 * test elements, so the same code is not listed twice. getCurrentEditorElement returns null, so
 * this extension never picks the node for the caret.
 */
package com.intellij.javascript.testing

import com.intellij.icons.AllIcons
import com.intellij.ide.structureView.StructureViewExtension
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.javascript.testFramework.AbstractTestStructureElement
import com.intellij.javascript.testFramework.JsTestFileIndexingHandler
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.structureView.JSStructureViewElement
import com.intellij.lang.javascript.structureView.SimpleItemPresentation
import com.intellij.lang.typescript.structureView.TypeScriptStructureViewElement
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

internal class JSTestStructureExtension: StructureViewExtension {
  override fun getCurrentEditorElement(editor: Editor?, parent: PsiElement?): Any? {
    return null
  }

  override fun getType(): Class<out PsiElement> {
    return JSElement::class.java
  }

  override fun filterChildren(currentChildren: MutableCollection<StructureViewTreeElement>,
                              extensionChildren: Array<out StructureViewTreeElement>?) {
    if(extensionChildren.isNullOrEmpty()) {
      return
    }
    // Extension nodes whose value is not a PsiElement are ignored here.
    val psiElements = extensionChildren.mapNotNull { it.value as? PsiElement }

    // drop regular children that lie inside an element already provided by this extension
    currentChildren.removeIf {
      // isAncestor is non-strict, so a regular node for the same element as a test node is removed
      // too. For example, a function written inside a describe block is removed, because the
      // describe node's element contains it.
      !extensionChildren.contains(it) && psiElements.any { parent -> PsiTreeUtil.isAncestor(parent, it.value as PsiElement, false) }
    }
  }

  override fun getChildren(element: PsiElement): Array<StructureViewTreeElement>? {
    // Files that are not JavaScript files, or not test files, return null.
    val file = element.containingFile as? JSFile ?: return null
    if (!file.isTestFile) {
      return null
    }

    val structures = JsTestFileIndexingHandler.getFileStructureBuilders()
      .mapNotNull { it.fetchCachedTestFileStructure(file) }
      .filter { !it.isEmpty }
    val result = arrayListOf<StructureViewTreeElement>()
    structures.forEach {
      it.children.forEach {child -> addChildren(child, element, result) }
    }
    return result.toTypedArray()
  }

  private fun addChildren(child: AbstractTestStructureElement<*>, element: PsiElement, result: MutableList<StructureViewTreeElement>) {
    child.enclosingPsiElement ?: return
    // The test element encloses or equals the requested element, so it is not added. Instead, its
    // children are searched for tests that lie inside the requested element.
    if (PsiTreeUtil.isAncestor(child.enclosingPsiElement!!, element, false)) {
      child.children.forEach { test ->
        addChildren(test, element, result)
      }
      return
    }

    // Test elements outside the requested element are skipped, along with all their children.
    if (!PsiTreeUtil.isAncestor(element, child.enclosingPsiElement!!, false)) {
      return
    }

    // Only this outermost matching test gets a node here; its nested tests are not added by this
    // call.
    val presentation = SimpleItemPresentation(child.name, null, if (child.children.size > 0) AllIcons.Nodes.TestGroup else AllIcons.Nodes.Test)
    val testElement = if (DialectDetector.isTypeScript(element)) {
      TypeScriptStructureViewElement(child.enclosingPsiElement!!, presentation)
    }
    else {
      JSStructureViewElement(child.enclosingPsiElement!!, presentation)
    }
    result.add(testElement)
  }
}

/*
 * Limits completion for this string literal's file reference to directories and Gherkin files, so
 * the user can step folder by folder down to a feature file.
 */
package com.jetbrains.python.pytestBdd

import com.intellij.openapi.util.Condition
import com.intellij.psi.PsiFileSystemItem
import com.jetbrains.python.psi.PyStringLiteralExpression
import com.jetbrains.python.psi.PyStringLiteralFileReferenceSet
import org.jetbrains.plugins.cucumber.psi.GherkinFileType

/**
 * File reference set for the first argument to `@scenario` PyTest-BDD decorator
 */

class GherkinFileReferenceSet(literal: PyStringLiteralExpression) : PyStringLiteralFileReferenceSet(literal) {
  override fun getReferenceCompletionFilter() = object : Condition<PsiFileSystemItem> {
    // Directories must pass so completion can go into subfolders; any other item passes only when
    // its file type is the Gherkin file type.
    override fun value(item: PsiFileSystemItem): Boolean = item.isDirectory || item.virtualFile.fileType == GherkinFileType.INSTANCE
  }
}

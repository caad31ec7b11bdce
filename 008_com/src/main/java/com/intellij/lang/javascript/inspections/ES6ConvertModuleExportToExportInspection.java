package com.intellij.lang.javascript.inspections;

import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.refactoring.util.JSRefactoringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The checks of the CommonJS-export-to-ES6-export conversion: where an assignment to module.exports (or exports) can become an
 * export, and which member of the exports it assigns.
 */
public class ES6ConvertModuleExportToExportInspection {
  /** Whether the assignment is in a statement at the top level of the file (where an export statement can stand). */
  public static boolean checkContext(@NotNull JSAssignmentExpression assignment) {
    // The nearest enclosing source element. It is top level when its parent is the file or
    // embedded content, such as a script block in HTML.
    JSSourceElement statement = PsiTreeUtil.getParentOfType(assignment, JSSourceElement.class);
    PsiElement parent = statement == null ? null : statement.getParent();
    return parent instanceof JSFile || parent instanceof JSEmbeddedContent;
  }

  /**
   * The names after module.exports (or exports) the assignment assigns: none for "module.exports = ...", ["a", "b"] for
   * "exports.a.b = ..."; null where it assigns nothing of the exports.
   */
  @Nullable
  public static List<String> checkAssignmentToBeExport(@NotNull JSAssignmentExpression assignment) {
    JSDefinitionExpression definition = assignment.getDefinitionExpression();
    JSExpression expression = definition == null ? null : definition.getExpression();
    List<String> names = new ArrayList<>();
    // Walks the qualifiers leftwards until module.exports or exports. For example, exports.a.b
    // collects "b" and then "a".
    while (expression instanceof JSReferenceExpression && !JSRefactoringUtil.isModuleExportsOrExports(expression)) {
      String name = ((JSReferenceExpression)expression).getReferenceName();
      // A reference with no name gives null.
      if (name == null) return null;
      names.add(name);
      expression = ((JSReferenceExpression)expression).getQualifier();
    }
    // A chain that ends elsewhere, such as foo.a = ..., gives null.
    if (!JSRefactoringUtil.isModuleExportsOrExports(expression)) return null;
    // Back to source order: ["a", "b"].
    Collections.reverse(names);
    return names;
  }
}

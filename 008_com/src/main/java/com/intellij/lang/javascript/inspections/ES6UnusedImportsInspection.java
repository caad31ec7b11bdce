/*
 * Reports unused ES6 import declarations and TypeScript import statements, using
 * ES6UnusedImportsHelper to decide what is unused. A TypeScript import statement is flagged as a
 * whole, with a fix that removes its AST node. An ES6 declaration whose parts are all unused and
 * that has no syntax errors is also flagged as a whole with a removal fix. Otherwise each unused
 * binding and specifier gets its own problem and a DeleteImportPartFix that deletes just that
 * part.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.ES6NamedImports;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.highlighting.JSFixFactory;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.typescript.imports.ES6UnusedImportsHelper;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6UnusedImportsInspection extends JSInspection {
  public static final String SHORT_NAME = calcShortNameFromClass(ES6UnusedImportsInspection.class);

  @Override
  @NotNull
  public String getDisplayName() {
    return JSBundle.message("js.unused.es6.import.inspection.name");
  }

  @NotNull
  @Override
  protected PsiElementVisitor createVisitor(final ProblemsHolder holder, final LocalInspectionToolSession session) {
    JSElementVisitor visitor = new JSElementVisitor() {
      @Override
      public void visitTypeScriptImportStatement(@NotNull final TypeScriptImportStatement importStatement) {
        if (ES6UnusedImportsHelper.isUnusedTypeScriptImport(importStatement)) {
          LocalQuickFixAndIntentionActionOnPsiElement fixAndIntentionAction = JSFixFactory.getInstance().removeASTNodeFix(
            "javascript.unused.import.remove", importStatement.getNode());
          holder.registerProblem(importStatement, JSUnusedLocalSymbolsInspection.unusedMessage(importStatement),
                                 ProblemHighlightType.LIKE_UNUSED_SYMBOL, fixAndIntentionAction);
        }
      }

      @Override
      public void visitES6ImportDeclaration(final ES6ImportDeclaration importDeclaration) {
        ES6UnusedImportsHelper.UnusedInfo info = ES6UnusedImportsHelper.getInfo(importDeclaration);
        // A declaration with parse errors is never flagged as a whole, even when every part is
        // unused. It falls to the else branch, which reports its unused parts one by one.
        boolean allUnused = info.isAllUnused() && !PsiTreeUtil.hasErrorElements(importDeclaration);
        if (allUnused) {
          String message = JSBundle.message("js.unused.symbol.full", importDeclaration.getText());
          final LocalQuickFixAndIntentionActionOnPsiElement removeImportFix = createRemoveImportFix(importDeclaration);
          // A null range highlights the whole declaration. When the helper reports the info as
          // empty, the highlight narrows to the named-imports clause, unless there is none.
          TextRange rangeInElement = info.isEmpty() ? getSpecifiersRange(importDeclaration) : null;
          holder.registerProblem(importDeclaration, message, ProblemHighlightType.LIKE_UNUSED_SYMBOL, rangeInElement, removeImportFix);
        } else {
          // Bindings and specifiers are reported separately, but both use the same per-part fix.
          for (ES6ImportedBinding importedBinding: info.getUnusedBindings()) {
            final DeleteImportPartFix fix = new DeleteImportPartFix(importedBinding);
            holder.registerProblem(importedBinding, JSUnusedLocalSymbolsInspection.unusedMessage(importedBinding),
                                   ProblemHighlightType.LIKE_UNUSED_SYMBOL, fix);
          }
          for (ES6ImportSpecifier specifier: info.getUnusedSpecifiers()) {
            final DeleteImportPartFix fix = new DeleteImportPartFix(specifier);
            holder.registerProblem(specifier, JSUnusedLocalSymbolsInspection.unusedMessage(specifier),
                                   ProblemHighlightType.LIKE_UNUSED_SYMBOL, fix);
          }
        }
      }
    };
    return visitor;
  }

  @Nullable
  private static TextRange getSpecifiersRange(@NotNull final ES6ImportDeclaration es6ImportDeclaration) {
    final ES6NamedImports declaredImports = es6ImportDeclaration.getNamedImports();
    if (declaredImports == null) return null;
    final TextRange range = declaredImports.getTextRange();
    final int startOffsetInParent = declaredImports.getStartOffsetInParent();
    // The range must be relative to the parent, so the clause length is placed at its offset in
    // the parent. For example, a clause starting 7 characters into its parent with length 3 gives
    // (7, 10).
    return new TextRange(startOffsetInParent, startOffsetInParent + range.getLength());
  }

  @NotNull
  private static LocalQuickFixAndIntentionActionOnPsiElement createRemoveImportFix(@NotNull final ES6ImportDeclaration importDeclaration) {
    LocalQuickFixAndIntentionActionOnPsiElement removeImportFix = JSFixFactory.getInstance().removeASTNodeFix(
      "javascript.unused.import.remove", importDeclaration.getNode());
    return removeImportFix;
  }

  /**
   * Deletes only the single import part it was built for, leaving the rest of the declaration in
   * place.
   */
  private static class DeleteImportPartFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    protected DeleteImportPartFix(@Nullable PsiElement element) {
      super(element);
    }

    @NotNull
    @Override
    public String getText() {
      return JSBundle.message("javascript.unused.import.remove.specifier");
    }

    @Override
    public void invoke(@NotNull final Project project,
                       @NotNull final PsiFile file,
                       @Nullable final Editor editor,
                       @NotNull final PsiElement startElement,
                       @NotNull final PsiElement endElement) {
      // Elements that are not import/export declaration parts are left untouched, so invoking the
      // fix on anything else does nothing.
      if (startElement instanceof ES6ImportExportDeclarationPart) {
        startElement.delete();
      }
    }

    @Nls
    @NotNull
    @Override
    public String getFamilyName() {
      // The family name equals the text, so fixes for different specifiers share one family.
      return getText();
    }
  }
}

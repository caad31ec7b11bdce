/*
 * Decides whether selected JavaScript declarations can be moved between ES6 modules, then starts
 * the move. canMove and tryToMove both map a PSI element to a movable declaration and then to its
 * enclosing file or embedded module. canMove also requires that every element sits in one
 * equivalent module. In unit test mode, doMove runs ES6MoveModuleMembersProcessor directly, taking
 * the target file and the escalation flag from project user data under the two keys. Otherwise it
 * opens the dialog with the source file's path filled in as both source and target.
 */
package com.intellij.lang.ecmascript6.refactoring;

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.refactoring.move.MoveCallback;
import com.intellij.refactoring.move.MoveHandlerDelegate;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.ObjectUtils;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

public class ES6MoveModuleMembersHandler extends MoveHandlerDelegate {
  /**
   * Read only in unit test mode. The target file must be set, and the escalation flag must be
   * non-null because ObjectUtils.notNull requires it.
   */
  public static final Key<PsiFile> EXPLICIT_TARGET_FILE_KEY = new Key<>("ES6MoveModuleMembersHandler.EXPLICIT_TARGET_FILE_KEY");
  public static final Key<Boolean> EXPLICIT_ESCALATE_VISIBILITY_KEY = new Key<>("ES6MoveModuleMembersHandler.EXPLICIT_ESCALATE_VISIBILITY_KEY");

  @Override
  public boolean canMove(PsiElement[] elements, @Nullable PsiElement targetContainer) {
    PsiElement sourceModuleOrFile = null;
    // With an empty array the loop is skipped and canMove returns true.
    for (PsiElement element : elements) {
      PsiElement movableElement = getMovableElement(element);
      if (movableElement != null &&
          !CommonRefactoringUtil.checkReadOnlyStatus(element.getProject(), movableElement)) {
        return false;
      }
      PsiElement moduleOrFile = getModuleOrContainingFile(movableElement);
      if (moduleOrFile == null) return false;
      // The first element's module becomes the reference, and any later element in a
      // non-equivalent module rejects the whole selection.
      if (sourceModuleOrFile == null) {
        sourceModuleOrFile = moduleOrFile;
      }
      else if (!sourceModuleOrFile.isEquivalentTo(moduleOrFile)) {
        return false;
      }
    }
    return true;
  }

  @Nullable
  private static PsiElement getMovableElement(@Nullable PsiElement element) {
    // Only dialects that support import declarations are handled. Whitespace, such as a caret just
    // after a declaration, is mapped to the previous sibling.
    if (!DialectDetector.hasFeature(element, JSLanguageFeature.IMPORT_DECLARATIONS)) return null;
    if (element instanceof PsiWhiteSpace) element = element.getPrevSibling();
    if (element instanceof JSQualifiedNamedElement || element instanceof ES6ExportDefaultAssignment) {
      return element;
    }
    // A var statement counts only when it declares exactly one variable, so "let a, b" yields
    // null.
    if (element instanceof JSVarStatement) {
      JSVariable[] vars = ((JSVarStatement)element).getVariables();
      if (vars.length == 1) return vars[0];
    }

    return null;
  }

  @Nullable
  private static PsiElement getModuleOrContainingFile(@Nullable PsiElement element) {
    // Takes the nearest enclosing JS file or embedded content.
    final PsiElement module = PsiTreeUtil.getContextOfType(element, JSFile.class, JSEmbeddedContent.class);
    if (module != null && isAcceptableFileOrModule(module)) {
      return module;
    }
    return null;
  }

  private static boolean isAcceptableFileOrModule(@Nullable PsiElement element) {
    if (element instanceof JSFile) {
      JSFile.ModuleStatus moduleStatus = ((JSFile)element).getModuleStatus();
      // Only ES6 and NONE statuses are accepted, and any other module status is rejected.
      return moduleStatus == JSFile.ModuleStatus.ES6 || moduleStatus == JSFile.ModuleStatus.NONE;
    }
    if (ES6PsiUtil.isEmbeddedModule(element)) return true;
    return false;
  }


  @Override
  public void doMove(Project project, PsiElement[] elements, @Nullable PsiElement targetContainer, @Nullable MoveCallback callback) {
    // The base implementation runs first, before the early returns.
    super.doMove(project, elements, targetContainer, callback);
    if (elements.length == 0) return;
    // The source module comes from the first element alone, relying on the single-module rule that
    // canMove checks.
    PsiElement sourceModuleOrFile = getModuleOrContainingFile(elements[0]);
    if (sourceModuleOrFile == null) return;
    VirtualFile virtualFile = PsiUtilCore.getVirtualFile(sourceModuleOrFile);
    if (virtualFile == null) return;
    final String initialPath = StringUtil.notNullize(virtualFile.getPresentableUrl());
    // Only JSQualifiedNamedElement instances are kept, so an ES6ExportDefaultAssignment accepted
    // by getMovableElement is dropped here.
    List<JSQualifiedNamedElement> selectedElements = Arrays.stream(elements)
      .filter(el -> el instanceof JSQualifiedNamedElement)
      .map(el -> (JSQualifiedNamedElement)el)
      .collect(Collectors.toList());
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      PsiFile targetFile = project.getUserData(EXPLICIT_TARGET_FILE_KEY);
      boolean escalateVisibility = ObjectUtils.notNull(project.getUserData(EXPLICIT_ESCALATE_VISIBILITY_KEY));
      assert targetFile != null;
      new ES6MoveModuleMembersProcessor(selectedElements, targetFile, sourceModuleOrFile, escalateVisibility, null).run();
    }
    else {
      // The source path fills both the from and to fields, and the user edits the target.
      ES6MoveModuleMembersDialog dialog = new ES6MoveModuleMembersDialog(project, initialPath, initialPath, selectedElements, sourceModuleOrFile, callback);
      dialog.show();
    }
  }

  @Override
  public boolean tryToMove(PsiElement element, Project project, DataContext dataContext, @Nullable PsiReference reference, Editor editor) {
    final PsiElement targetElement = getMovableElement(element);
    // Computed before the null check on targetElement, with the null case left to
    // getModuleOrContainingFile.
    final PsiElement targetModule = getModuleOrContainingFile(targetElement);
    if (targetElement != null && !CommonRefactoringUtil.checkReadOnlyStatus(project, targetElement)) return false;
    if (targetModule != null) {
      // The movable element is moved on its own, with no target container and no callback.
      doMove(project, new PsiElement[]{targetElement}, null, null);
      return true;
    }
    return false;
  }
}

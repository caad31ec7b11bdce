/*
 * Offers an editor action on the from-clause of an ES6 import that rewrites the module path to
 * another specifier that resolves to a module supplying the same imported symbols. Both
 * isAvailable and invoke gather the declaration's imported symbols through getResolvedElements,
 * then ask getModuleInfos for alternative module names produced by JSImportPathBuilder.
 * isAvailable stops after two candidates, which is enough to choose between a single-target title
 * and a generic one. invoke collects all candidates and either rewrites the clause directly or
 * lets the user pick one from a popup. Edits run in their own write action because
 * startInWriteAction returns false.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.codeInsight.navigation.NavigationUtil;
import com.intellij.lang.ecmascript6.intentions.ES6ReplaceImportFromClauseFix;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.lang.ecmascript6.psi.impl.JSImportPathBuilder;
import com.intellij.lang.ecmascript6.psi.impl.JSImportPathConfigurationImpl;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.modules.JSModuleNameInfo;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.PopupChooserBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.ui.components.JBList;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JList;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class ES6ChangeImportIntention extends JavaScriptIntention {

  /**
   * Collects module name candidates, other than the one already in the clause, whose resolved file
   * supplies every imported element. Returns an empty list when elements is empty or the first
   * element has no virtual file. With stopIfMoreThanOne, processing halts as soon as a second
   * candidate is added, so the list holds at most two entries.
   */
  @NotNull
  public static List<JSModuleNameInfo> getModuleInfos(@NotNull ES6ImportDeclaration declaration,
                                                      @NotNull ES6FromClause clause,
                                                      Collection<? extends JSQualifiedNamedElement> elements,
                                                      boolean stopIfMoreThanOne) {
    ApplicationManager.getApplication().assertReadAccessAllowed();

    JSQualifiedNamedElement firstItem = ContainerUtil.getFirstItem(elements);
    if (firstItem == null) return ContainerUtil.emptyList();

    final List<JSModuleNameInfo> infos = ContainerUtil.newArrayList();
    final Map<VirtualFile, Boolean> checkedFiles = ContainerUtil.newHashMap();
    // The clause text is unquoted so it can be compared with plain module names; a null reference
    // text becomes empty.
    final String importText = JSStringUtil.unquoteStringLiteralValue(StringUtil.notNullize(clause.getReferenceText()));

    // Returning true tells the builder to continue; invalid candidates and the name already used
    // in the clause are skipped.
    Processor<JSModuleNameInfo> processor = info -> {
      if (!info.isValid()) return true;
      if (StringUtil.equals(importText, info.getModuleName())) return true;

      // check that the candidate module provides all imported symbols
      boolean allIncluded = true;
      final VirtualFile resolvedFile = info.getResolvedFile();
      // Results are cached per resolved file, since several module names can lead to the same
      // file. A cached FALSE rejects the candidate at once, and a cached TRUE leaves allIncluded
      // true.
      Boolean value = checkedFiles.get(resolvedFile);
      if (value == null) {
        // The first element is not checked here because the builder below is configured from it.
        // Every other element must be found in the candidate file, checked relative to the
        // importing file.
        for (final JSQualifiedNamedElement element : elements) {
          if (element != firstItem &&
              !ES6CreateImportUtil.checkSymbolInFile(element.getProject(), resolvedFile, element, declaration.getContainingFile())) {
            allIncluded = false;
          }
        }
        checkedFiles.put(resolvedFile, allIncluded);
      }
      else if (Boolean.FALSE.equals(value)) return true;

      if (allIncluded) {
        infos.add(info);
      }

      // Example: with stopIfMoreThanOne, adding the second accepted info makes the size 2, so
      // false is returned and processing ends.
      return !stopIfMoreThanOne || infos.size() <= 1;
    };

    // Without a virtual file for the first element there is nothing to build paths from, so the
    // empty list is returned.
    final VirtualFile originalFile = PsiUtilCore.getVirtualFile(firstItem);
    if (originalFile == null) return infos;

    JSImportPathBuilder builder = JSImportPathBuilder.createBuilder(new JSImportPathConfigurationImpl(declaration, firstItem, originalFile, true));
    builder.processModuleNames(processor);
    return infos;
  }

  /**
   * Gathers the targets of both named specifiers and default bindings into a set, so a symbol
   * reached through several results is passed on once. Invalid resolve results and targets that
   * are not qualified named elements are dropped.
   */
  private static Collection<JSQualifiedNamedElement> getResolvedElements(@NotNull ES6ImportDeclaration declaration) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    Collection<JSQualifiedNamedElement> resolvedElements = ContainerUtil.newHashSet();

    for (ES6ImportSpecifier specifier : declaration.getImportSpecifiers()) {
      for (ResolveResult result : specifier.multiResolve(false)) {
        if (!result.isValidResult()) continue;
        PsiElement element = result.getElement();
        if (element instanceof JSQualifiedNamedElement) {
          resolvedElements.add((JSQualifiedNamedElement)element);
        }
      }
    }

    // default named imports
    for (ES6ImportedBinding binding : declaration.getImportedBindings()) {
      final Collection<JSQualifiedNamedElement> elements = binding.findReferencedElements().stream()
        .filter(el -> el instanceof JSQualifiedNamedElement)
        .map(el -> (JSQualifiedNamedElement)el)
        .collect(Collectors.toList());
      resolvedElements.addAll(elements);
    }

    return resolvedElements;
  }

  @Override
  @Nls
  @NotNull
  public String getFamilyName() {
    return JSBundle.message("ts.change.import.action.family.name");
  }

  @Override
  public void invoke(@NotNull final Project project, final Editor editor, @NotNull final PsiElement element) throws IncorrectOperationException {
    // The element may be any node inside the declaration, so the nearest enclosing import
    // declaration is looked up; without it or its from-clause, nothing happens.
    ES6ImportDeclaration importDeclaration = PsiTreeUtil.getParentOfType(element, ES6ImportDeclaration.class);
    if (importDeclaration == null) return;

    final ES6FromClause clause = importDeclaration.getFromClause();
    if (clause == null) return;

    Collection<JSQualifiedNamedElement> elements = getResolvedElements(importDeclaration);
    List<JSModuleNameInfo> infos = getModuleInfos(importDeclaration, clause, elements, false);
    if (infos.isEmpty()) return;

    // In unit test mode the first candidate is applied without a popup, exactly as when there is
    // only one candidate.
    if (infos.size() == 1 || ApplicationManager.getApplication().isUnitTestMode()) {
      JSModuleNameInfo info = infos.get(0);
      WriteAction.run(() -> ES6ReplaceImportFromClauseFix.changeImportFromText(clause, info.getModuleName()));
    }
    else {
      JList<JSModuleNameInfo> list = new JBList<>(infos);

      list.setFont(EditorUtil.getEditorFont());
      final PopupChooserBuilder builder = new PopupChooserBuilder(list);
      builder.setTitle(JSBundle.message("ts.change.import.action.dialog.title"));

      final JBPopup popup = builder.setItemChoosenCallback(() -> {
        // The chooser callback runs later, so it rechecks that the project and element still exist
        // before editing. The rewrite is wrapped in a named command so it forms a single undoable
        // step.
        if (project.isDisposed() || !element.isValid()) return;
        JSModuleNameInfo info = list.getSelectedValue();

        if (info != null) {
          Runnable toRun = () -> WriteAction.run(() -> ES6ReplaceImportFromClauseFix.changeImportFromText(clause, info.getModuleName()));
          CommandProcessor.getInstance().executeCommand(project, toRun, JSBundle.message("ts.change.import.action.command"), null);
        }
      }).createPopup();

      builder.getScrollPane().setBorder(null);
      builder.getScrollPane().setViewportBorder(null);
      NavigationUtil.hidePopupIfDumbModeStarts(popup, project);
      popup.showInBestPositionFor(editor);
    }
  }

  @Override
  public boolean isAvailable(@NotNull Project project, final Editor editor, @NotNull PsiElement element) {
    // A leaf token, such as the module string, is replaced by its parent before the from-clause
    // test.
    if (element instanceof LeafPsiElement) {
      element = element.getParent();
    }
    if (!(element instanceof ES6FromClause) || !super.isAvailable(project, editor, element)) return false;
    if (!DialectDetector.hasFeature(element, JSLanguageFeature.IMPORT_DECLARATIONS)) return false;

    // The generic title is set first and is replaced below only when exactly one candidate exists.
    setText(JSBundle.message("ts.change.import.action.many.title"));

    final ES6ImportDeclaration importDeclaration = PsiTreeUtil.getParentOfType(element, ES6ImportDeclaration.class);
    if (importDeclaration == null) return false;

    ES6FromClause clause = importDeclaration.getFromClause();
    if (clause == null) return false;

    // Only a from-clause that resolves to exactly one JS file is handled; any other result makes
    // the action unavailable.
    Collection<PsiElement> psiElements = clause.resolveReferencedElements();

    // handle modules only
    if (psiElements.size() != 1 || !(ContainerUtil.getFirstItem(psiElements) instanceof JSFile)) return false;

    Collection<JSQualifiedNamedElement> elements = getResolvedElements(importDeclaration);
    // Passing true keeps this check cheap, because two candidates are enough to know that the
    // generic title applies.
    List<JSModuleNameInfo> infos = getModuleInfos(importDeclaration, clause, elements, true);
    if (infos.size() == 0) return false;
    if (infos.size() == 1) setText(JSBundle.message("ts.change.import.action.one.title", infos.get(0).toString()));

    return true;
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }
}

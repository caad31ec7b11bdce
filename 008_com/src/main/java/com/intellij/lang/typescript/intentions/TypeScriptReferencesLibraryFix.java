/*
 * Quick fix and intention for a TypeScript file whose references point at files outside the
 * project. It gathers those files through the reference path validator and adds them to one shared
 * project library, linked to the module of the file. Non-strict updating keeps the library's
 * earlier out-of-project sources, so fixes applied in different files build up one library.
 */
package com.intellij.lang.typescript.intentions;

import com.intellij.codeInsight.intention.HighPriorityAction;
import com.intellij.lang.javascript.highlighting.JSFixFactory;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.validation.fixes.FixAndIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptReferencesLibraryFix extends FixAndIntentionAction implements HighPriorityAction {

  /**
   * Every instance updates this same library, so repeated fixes extend one library rather than
   * creating new ones.
   */
  public static final String LIBRARY_NAME = "ts-external-references";

  public TypeScriptReferencesLibraryFix(PsiElement comment) {
    registerElementRefForFix(comment, null);
  }

  @Override
  protected void applyFix(Project project, PsiElement psiElement, PsiFile psiFile, Editor editor) {
    // Only JSFile instances are handled; other files are left untouched.
    if (!(psiFile instanceof JSFile)) return;
    JSFile file = (JSFile)psiFile;

    Collection<VirtualFile> files = getFilesForLibrary(file);
    // Without out-of-project references there is nothing to add, so the library is not touched.
    if (files.isEmpty()) return;

    // If the file has no virtual file, the list is empty and no modules are passed;
    // configureModules then links every project module.
    Collection<Module> modules = TypeScriptLibraryUtil.getModules(project, ContainerUtil.createMaybeSingletonList(file.getVirtualFile()));
    TypeScriptLibraryUtil.updateLibrary(project, modules, LIBRARY_NAME, files, false);
  }

  @NotNull
  private static Collection<VirtualFile> getFilesForLibrary(JSFile file) {
    return JSFixFactory.getInstance().typeScriptReferencePathValidator().getOutOfProjectReferences(file);
  }

  @Override
  protected boolean isAvailable(Project project, PsiElement element, Editor editor, PsiFile psiFile) {
    if (!(psiFile instanceof JSFile)) return false;
    JSFile file = (JSFile)psiFile;
    return JSFixFactory.getInstance().typeScriptReferencePathValidator().hasOutOfProjectReferences(file);
  }

  @Override
  @Nls
  @NotNull
  public String getName() {
    return "Create library with files outside the project";
  }

  /**
   * Returns null, so no file is named for a writability check before the fix runs.
   */
  @Nullable
  public PsiElement getElementToMakeWritable(@NotNull PsiFile file) {
    return null;
  }

  /**
   * Runs in a write action because updateLibrary edits the library table and module links.
   */
  @Override
  public boolean startInWriteAction() {
    return true;
  }
}

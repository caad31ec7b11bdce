package com.intellij.lang.javascript.service;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A language service a provider offers for files: it highlights the files it takes (their errors), offers fixes for its errors, and
 * is told when a file's editor opens and its last editor closes.
 */
public interface JSLanguageService {
  /**
   * Same answer as the filter of getAcceptableFilesFilter.
   */
  default boolean isAcceptable(@NotNull VirtualFile file) {
    return getAcceptableFilesFilter().value(file);
  }

  /** The files the service takes. */
  @NotNull
  Condition<VirtualFile> getAcceptableFilesFilter();

  /**
   * Checked per PSI file. The annotator highlights only files that pass both this and
   * isAcceptable.
   */
  boolean canHighlight(@NotNull PsiFile file);

  /** The errors of the file (null where the service gives none now). */
  @Nullable
  Future<List<JSAnnotationError>> highlight(@NotNull PsiFile file, @NotNull JSFileHighlightingInfo info);

  /** The fixes of one of the service's errors at the element. */
  @NotNull
  Collection<? extends IntentionAction> getServiceFixes(@NotNull PsiFile file, @Nullable PsiElement element, @NotNull JSAnnotationError result);

  /**
   * Told when the file's first editor opens, paired with closeLastEditor.
   */
  void openEditor(@NotNull VirtualFile file);

  void closeLastEditor(@NotNull VirtualFile file);
}

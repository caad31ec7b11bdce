package com.intellij.lang.javascript.service;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.List;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

/**
 * Marks a file with the errors of the language services that take it (those the JavaScript.LanguageServiceProvider extensions
 * offer and that can highlight the file), each at its range with its category's severity and the service's fixes; suggestions
 * (category "hide") are not shown.
 */
public class JSLanguageServiceAnnotator implements Annotator {
  @Override
  public void annotate(@NotNull PsiElement element, @NotNull AnnotationHolder holder) {
    // Works only at file level, so each file is annotated once rather than per element.
    if (!(element instanceof PsiFile)) return;
    PsiFile file = (PsiFile)element;
    VirtualFile virtualFile = file.getVirtualFile();
    Project project = file.getProject();
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    if (virtualFile == null || document == null) return;
    for (JSLanguageServiceProvider provider : JSLanguageServiceProvider.getProviders(project)) {
      JSLanguageService fileService = provider.getService(virtualFile);
      // The provider's service for this file where it has one, otherwise all of its services, each
      // filtered below.
      List<JSLanguageService> services = fileService != null ? List.of(fileService) : provider.getAllServices();
      for (JSLanguageService service : services) {
        if (!service.isAcceptable(virtualFile) || !service.canHighlight(file)) continue;
        // highlight runs in a read action. Each service gets an update context built with its own
        // filter.
        Future<List<JSAnnotationError>> future = ReadAction.compute(() -> service.highlight(file, new JSFileHighlightingInfo(
          virtualFile, JSHighlightingInfoBuilder.createUpdateContext(project, service.getAcceptableFilesFilter()))));
        // Blocks here until the service answers; a null result skips the service.
        List<JSAnnotationError> errors = JSLanguageServiceUtil.awaitFuture(future);
        if (errors == null) continue;
        for (JSAnnotationError error : errors) {
          if ("hide".equals(error.getCategory())) continue;
          JSLanguageServiceUtil.PsiElementInfo info = JSLanguageServiceUtil.getElementInfo(file, document, error);
          // Errors with neither a range nor an element cannot be placed and are dropped. The range
          // wins over the element's range.
          if (info == null || info.getRange() == null && info.getElement() == null) continue;
          TextRange range = info.getRange() != null ? info.getRange() : info.getElement().getTextRange();
          Annotation annotation = holder.createAnnotation(getSeverity(error), range, error.getDescription());
          // Only this error type carries a tooltip.
          if (error instanceof JSLanguageServiceAnnotationResult && ((JSLanguageServiceAnnotationResult)error).getTooltipText() != null) {
            annotation.setTooltip(((JSLanguageServiceAnnotationResult)error).getTooltipText());
          }
          for (IntentionAction fix : service.getServiceFixes(file, info.getElement(), error)) {
            annotation.registerFix(fix);
          }
        }
      }
    }
  }

  @NotNull
  private static HighlightSeverity getSeverity(@NotNull JSAnnotationError error) {
    if ("warning".equals(error.getCategory())) return HighlightSeverity.WARNING;
    // A null category counts as an error. Any other category except warning becomes a weak warning
    // ("hide" never reaches here).
    if ("error".equals(error.getCategory()) || error.getCategory() == null) return HighlightSeverity.ERROR;
    return HighlightSeverity.WEAK_WARNING;
  }
}

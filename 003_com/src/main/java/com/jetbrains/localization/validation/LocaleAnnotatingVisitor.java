/*
 * Builds one instance of each annotator class the locale language lists, once at construction,
 * then hands every element and holder to each instance in list order on every annotate call.
 */
package com.jetbrains.localization.validation;

import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiElement;
import com.jetbrains.localization.LocaleFileType;
import com.jetbrains.localization.LocaleLanguage;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LocaleAnnotatingVisitor implements Annotator {
  private static final Logger LOGGER = Logger.getInstance(LocaleAnnotatingVisitor.class.getName());

  private final List<LocaleAnnotator> myAnnotators = new ArrayList<LocaleAnnotator>();

  public LocaleAnnotatingVisitor() {
    for (Class<? extends LocaleAnnotator> annotator : ((LocaleLanguage) LocaleFileType.INSTANCE.getLanguage()).getAnnotators()) {
      final LocaleAnnotator inst;
      try {
        // newInstance needs an accessible no-argument constructor; if it fails, the error is
        // logged and that class is skipped, so the remaining annotators still load.
        inst = annotator.newInstance();
      } catch (InstantiationException e) {
        LOGGER.error(e);
        continue;
      } catch (IllegalAccessException e) {
        LOGGER.error(e);
        continue;
      }
      myAnnotators.add(inst);
    }
  }

  @Override
  public void annotate(@NotNull PsiElement psiElement, @NotNull AnnotationHolder holder) {
    // Elements are not filtered here, so every element reaches every annotator that loaded.
    for (LocaleAnnotator annotator : myAnnotators) {
      annotator.annotateElement(psiElement, holder);
    }
  }
}

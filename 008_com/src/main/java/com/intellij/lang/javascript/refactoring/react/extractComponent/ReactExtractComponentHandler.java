package com.intellij.lang.javascript.refactoring.react.extractComponent;

import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.names.JSNameSuggestionsUtil;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.refactoring.util.JSRefactoringUtil;
import com.intellij.openapi.ui.InputValidatorEx;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What making a React component from code shares: the code templates a new component comes from, the component's text with
 * some of its references rewritten, and the check of a new component's name.
 */
public class ReactExtractComponentHandler {
  /** The kinds of component a template makes. */
  public enum ComponentType {
    Function
  }

  /** The code template a new component of the kind comes from (in typed dialects, the one with types). */
  @NotNull
  public static String getCodeTemplateName(@NotNull ComponentType type, boolean typed) {
    // For example, Function with typed set gives "React Function Component.tsx".
    return "React " + type.name() + " Component." + (typed ? "tsx" : "jsx");
  }

  /**
   * The code template filled with the properties, parsed in the language of the context; its first top-level declaration of the
   * class (a var statement's first variable counts), whose file holds the rest of the template. Null when it has none.
   */
  @Nullable
  public static <T extends PsiElement> T expandTemplate(@NotNull PsiElement context,
                                                        @NotNull Properties properties,
                                                        @NotNull String templateName,
                                                        @NotNull Class<T> aClass) {
    String text = FileTemplateManager.getInstance(context.getProject()).getCodeTemplate(templateName).getText(properties);
    String contextFileName = context.getContainingFile().getName();
    int dot = contextFileName.lastIndexOf('.');
    // The extension of the context's file is reused so the template is parsed in the same dialect,
    // e.g. "Foo.tsx" gives "component.tsx". A name with no dot falls back to "component.js".
    PsiFile file = PsiFileFactory.getInstance(context.getProject())
      .createFileFromText("component" + (dot < 0 ? ".js" : contextFileName.substring(dot)), DialectDetector.languageOfElement(context), text);
    for (PsiElement child : file.getChildren()) {
      PsiElement candidate = child;
      // A var statement is looked through to its first variable, so "const C = ..." can match a
      // variable class. Empty statements are taken as they stand.
      if (child instanceof JSVarStatement && ((JSVarStatement)child).getVariables().length > 0) {
        candidate = ((JSVarStatement)child).getVariables()[0];
      }
      if (aClass.isInstance(candidate)) return aClass.cast(candidate);
    }
    return null;
  }

  /** The text of the range of the element's file, each of the occurrences in it written as the replacement gives. */
  @NotNull
  public static String replaceOccurrences(@NotNull PsiElement scope,
                                          @NotNull TextRange range,
                                          @NotNull Collection<? extends PsiElement> occurrences,
                                          @NotNull Function<? super PsiElement, String> replacement) {
    String fileText = scope.getContainingFile().getText();
    List<PsiElement> sorted = new ArrayList<>(occurrences);
    // Occurrences are walked by start offset because the text is built left to right.
    sorted.sort(Comparator.comparingInt(element -> element.getTextRange().getStartOffset()));
    StringBuilder result = new StringBuilder();
    int offset = range.getStartOffset();
    for (PsiElement occurrence : sorted) {
      TextRange occurrenceRange = occurrence.getTextRange();
      // An occurrence outside the range, or one starting inside text already replaced, is skipped,
      // so overlapping occurrences are replaced once. For example, range 10..30 with occurrences
      // 12..15 and 20..22 gives text[10,12) + r + text[15,20) + r + text[22,30).
      if (!range.contains(occurrenceRange) || occurrenceRange.getStartOffset() < offset) continue;
      result.append(fileText, offset, occurrenceRange.getStartOffset()).append(replacement.apply(occurrence));
      offset = occurrenceRange.getEndOffset();
    }
    return result.append(fileText, offset, range.getEndOffset()).toString();
  }

  /** Accepts a name that is an identifier and that no declaration visible in the scope has yet. */
  @NotNull
  public static InputValidatorEx createNameValidator(@NotNull PsiElement scope) {
    return new InputValidatorEx() {
      @Override
      public String getErrorText(String name) {
        if (!JSRefactoringUtil.isValidIdentifier(name, scope.getProject())) {
          return JSBundle.message("javascript.refactoring.react.invalid.component.name", name);
        }
        // The name is taken if making it unique changes it. An empty exclusion set means only
        // declarations in the scope count.
        if (!name.equals(JSNameSuggestionsUtil.ensureUniqueVariableName(name, scope, Collections.emptySet(), false))) {
          return JSBundle.message("javascript.refactoring.react.component.name.exists", name);
        }
        return null;
      }

      @Override
      public boolean checkInput(String name) {
        return getErrorText(name) == null;
      }

      @Override
      public boolean canClose(String name) {
        // The dialog closes only on a name getErrorText accepts.
        return checkInput(name);
      }
    };
  }
}

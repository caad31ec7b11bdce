/*
 * Suggests names while the caret is on the name identifier of a variable declaration.
 * fillCompletionVariants tries its sources in order and stops at the first that applies: a
 * declared type, the initializer, the inferred type, and last, if the setting allows, capitalized
 * names from the global symbol index turned into camel-case suggestions. Names from a type or from
 * the index get priority -1 and are never auto-inserted.
 */
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.AutoCompletionPolicy;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.names.JSNameSuggestionsUtil;
import com.intellij.lang.javascript.names.JSNamedEntityKind;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.stubs.JSGlobalSymbolIndex;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.lang.javascript.refactoring.util.JSRefactoringUtil;
import com.intellij.lang.javascript.settings.JSApplicationSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.NameUtil;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class JSVariableNameCompletionContributor extends CompletionContributor {

  /**
   * Fields and destructuring patterns get no suggestions, and neither does a variable whose type
   * element is not a JSTypeDeclaration, because the method returns as soon as any type element
   * exists.
   */
  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull final CompletionResultSet result) {
    final PsiElement position = parameters.getPosition();

    if (!(position instanceof LeafPsiElement) ||
        ((LeafPsiElement)position).getElementType() != JSTokenTypes.IDENTIFIER) {
      return;
    }

    PsiElement parent = position.getParent();
    if (parent instanceof JSField) return;

    if (parent instanceof JSVariable &&
        ((JSVariable)parent).getNameIdentifier() == position &&
        !JSDestructuringUtil.isDestructuring(parent.getParent())) {

      final PsiElement typeElement = ((JSVariable)parent).getTypeElement();
      if (typeElement != null) {
        if (typeElement instanceof JSTypeDeclaration) {
          final JSType type = ((JSTypeDeclaration)typeElement).getJSType();
          addAllNamesForType(result, type, parent);
        }
        return;
      }

      // Names from the initializer are added plainly, without the lowered priority or the
      // auto-completion policy used for type-based names.
      final JSExpression initialValue = ((JSVariable)parent).getInitializerOrStub();
      if (initialValue != null) {
        for (String value : JSNameSuggestionsUtil.generateVariableNamesFromExpression(
          initialValue, parent, "", ContainerUtil.<String>emptyList(), JSNamedEntityKind.Variable)) {
          result.addElement(LookupElementBuilder.create(value));
        }
        return;
      }

      final JSType type = JSTypeUtils.getTypeOfElement(parent);
      if (type != null) {
        addAllNamesForType(result, type, parent);
        return;
      }

      // Index keys qualify only if they are capitalized, not all upper case and free of
      // underscores: Point passes, while URL and My_Type do not. Each key is normalized, expanded
      // by NameUtil and filtered to valid identifiers.
      if (!JSApplicationSettings.getInstance().isUseVarNamesCompletion()) return;

      final Project project = parameters.getOriginalFile().getProject();
      Collection<String> keys = StubIndex.getInstance().getAllKeys(JSGlobalSymbolIndex.KEY, project);
      for (String key : keys) {
        if (StringUtil.isCapitalized(key) && !StringUtil.isUpperCase(key) && !StringUtil.containsChar(key, '_')) {
          for (String suggestion : NameUtil.getSuggestionsByName(normalizeVariableName(key), "", "", false, false, false)) {
            if (!JSRefactoringUtil.isValidIdentifier(suggestion, project)) continue;
            result.addElement(PrioritizedLookupElement.withPriority(
              LookupElementBuilder.create(suggestion).withAutoCompletionPolicy(AutoCompletionPolicy.NEVER_AUTOCOMPLETE), -1));
          }
        }
      }
    }
  }

  /**
   * If the key still starts with a capital after decapitalize, the loop runs. Example:
   * XMLHttpRequest gives x, m, l, h, then at 't' the preceding 'h' is raised back to 'H', giving
   * xmlHttpRequest.
   */
  @NotNull
  private static String normalizeVariableName(@NotNull String key) {
    key = StringUtil.decapitalize(key);
    // Expects a non-empty key, since charAt(0) is read.
    if (!Character.isUpperCase(key.charAt(0))) return key;

    // lowercase the leading run of capitals, keeping the last one before the first lowercase char
    StringBuilder result = new StringBuilder();
    boolean first = true;
    for (int i = 0; i < key.length(); i++) {
      char c = key.charAt(i);
      // When this branch first runs i is at least 1, because index 0 is known to be uppercase, so
      // result already holds i characters and i - 1 is in range.
      if (first && !Character.isUpperCase(c)) {
        result.replace(i - 1, i, String.valueOf(Character.toUpperCase(result.charAt(i - 1))));
        first = false;
      }
      result.append(first ? Character.toLowerCase(c) : c);
    }
    return result.toString();
  }

  private static void addAllNamesForType(@NotNull CompletionResultSet result, JSType type, PsiElement parent) {
    for (String value : JSNameSuggestionsUtil.generateVariableNamesFromType(type, parent, ContainerUtil.<String>emptyList())) {
      result.addElement(PrioritizedLookupElement.withPriority(
        LookupElementBuilder.create(value).withAutoCompletionPolicy(AutoCompletionPolicy.NEVER_AUTOCOMPLETE), -1));
    }
  }
}

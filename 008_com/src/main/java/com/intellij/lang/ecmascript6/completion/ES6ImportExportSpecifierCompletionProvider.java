/*
 * Provides completion for names inside an import or export specifier list. addCompletions collects
 * candidates through a result sink that rejects names already used by other specifiers of the same
 * declaration and rejects TypeScript module augmentations. It also adds inner aliases of the types
 * the specifier yields, through a variants processor. Both sets are submitted together; for an
 * import without a from clause, the combined list is also handed to addExportedVariants.
 */
package com.intellij.lang.ecmascript6.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.completion.JSLookupUtilImpl;
import com.intellij.lang.javascript.completion.JSReferenceCompletionContributor;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.resolve.ResultSink;
import com.intellij.lang.javascript.psi.resolve.VariantsProcessor;
import com.intellij.lang.javascript.refactoring.util.JSRefactoringUtil;
import com.intellij.lang.typescript.completion.ES6ImportCompletionUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6ImportExportSpecifierCompletionProvider extends CompletionProvider<CompletionParameters> {

  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
    PsiElement parent = parameters.getPosition().getParent();
    // The position's parent must be a specifier; with assertions disabled, any other parent fails
    // at the cast instead.
    assert parent instanceof ES6ImportExportSpecifier;
    ES6ImportExportSpecifier specifier = (ES6ImportExportSpecifier)parent;

    ResultSink sink = createResultSink(specifier);

    // Fills the sink with candidate elements and returns the types whose inner aliases are then
    // added through the processor.
    List<JSType> types = ES6PsiUtil.processSpecifier(specifier, sink);

    VariantsProcessor processor = new VariantsProcessor(parent.getContainingFile(), parent, true, parameters, result);
    ES6PsiUtil.addInnerAliases(types, processor);
    JSReferenceCompletionContributor.processCompeteMatchedElements(processor);

    // Sink results come first and processor results second. The same list is reused below, so
    // addExportedVariants sees what was already added.
    List<LookupElement> addedElements = ContainerUtil.newArrayList(ContainerUtil.concat(
      buildResult(sink.getResults()),
      processor.getFinalResults()
    ));
    result.addAllElements(addedElements);

    ES6ImportExportDeclaration importExportDeclaration = specifier.getDeclaration();
    // Exported variants are only added for import declarations that have no from clause.
    if (importExportDeclaration instanceof ES6ImportDeclaration && importExportDeclaration.getFromClause() == null){
      ES6ImportCompletionUtil.addExportedVariants(specifier, addedElements, result);
    }
  }

  /**
   * Collects the reference names of the declaration's other specifiers. The current specifier is
   * left out, and so is the specifier directly after it once whitespace is skipped. For example,
   * with the caret in b of "{a, b}", the result is {"a"}. Declarations that are neither imports
   * nor exports, including null, give an empty set, and null reference names are dropped.
   */
  @NotNull
  private static Set<String> getExistingElements(@Nullable ES6ImportExportDeclaration declaration,
                                                 @NotNull ES6ImportExportSpecifier current) {
    Stream<ES6ImportExportSpecifier> specifiers = null;
    PsiElement element = JSRefactoringUtil.skipWhitespaces(current.getNextSibling(), true);
    ES6ImportExportSpecifier mergedSpecifier = element instanceof ES6ImportExportSpecifier ? (ES6ImportExportSpecifier)element : null;
    if (declaration instanceof ES6ImportDeclaration) {
      specifiers = Arrays.stream(((ES6ImportDeclaration)declaration).getImportSpecifiers());
    }
    if (declaration instanceof ES6ExportDeclaration) {
      specifiers = Arrays.stream(((ES6ExportDeclaration)declaration).getExportSpecifiers());
    }
    if (specifiers == null) return Collections.emptySet();

    return specifiers.filter(el -> el != current && el != mergedSpecifier)
      .map(el -> el.getReferenceName())
      .filter(el -> el != null)
      .collect(Collectors.toSet());
  }

  @NotNull
  public static ResultSink createResultSink(@NotNull ES6ImportExportSpecifier specifier) {

    Set<String> existingElements = getExistingElements(specifier.getDeclaration(), specifier);

    // The existing-name set is computed once here and captured, so every accepts call checks
    // against the same snapshot.
    return new ResultSink(specifier) {
      @Override
      public boolean accepts(PsiElement element) {
        // Augmentation modules are never offered, and neither are exportable TypeScript elements
        // whose external module is an augmentation.
        if (element instanceof TypeScriptModule && ((TypeScriptModule)element).isAugmentation()) {
          return false;
        }

        // A name already listed in the declaration is rejected, so the same binding is not offered
        // twice.
        if (element instanceof PsiNamedElement && existingElements.contains(((PsiNamedElement)element).getName())) {
          return false;
        }
        if (ES6PsiUtil.isElementCanBeExported(element) && DialectDetector.isTypeScript(element)) {
          PsiElement module = ES6PsiUtil.findExternalModule(element);

          if (module instanceof TypeScriptModule && ((TypeScriptModule)module).isAugmentation()) {
            return false;
          }
        }
        return super.accepts(element);
      }

      @Override
      public String getName() {
        return null;
      }
    };
  }

  /**
   * Each specifier is replaced by what it resolves to, so the item shows the real declaration. A
   * specifier that does not resolve is kept as it is. Elements without names are skipped, and a
   * null list gives an empty result.
   */
  @NotNull
  private static List<LookupElement> buildResult(@Nullable List<PsiElement> elements) {
    if (elements == null) return Collections.emptyList();

    List<LookupElement> result = new ArrayList<>(elements.size());
    for (PsiElement element : elements) {
      if (element instanceof ES6ImportExportSpecifier) {
        PsiElement resolved = ((ES6ImportExportSpecifier)element).resolve();
        if (resolved != null) {
          element = resolved;
        }
      }
      if (!(element instanceof PsiNamedElement)) continue;

      result.add(JSLookupUtilImpl.createLookupElement((PsiNamedElement)element));
    }

    return result;
  }

}

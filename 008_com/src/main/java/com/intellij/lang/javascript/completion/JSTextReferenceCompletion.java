/*
 * Produces completion variants for JavaScript text references, such as names written inside string
 * literals and JSDoc tags. addVariants chooses between two paths: when the reference uses the
 * ActionScript index it resolves straight into a CompletionResultSink, optionally limited to
 * inheritors of given base classes; otherwise, and for string literals in any case, it gathers
 * "smart" items first and hands them to calcDefaultVariants. calcDefaultVariants feeds one
 * VariantsProcessor in a fixed order: smart items, index-path results, local variants, then
 * indexed symbols, demoting all but the smart items whenever smart items exist. Helper methods
 * adjust lookup elements for demotion, forced qualification and JSDoc primitive type names.
 */
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResult;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.impl.ActionScriptTextReference;
import com.intellij.lang.javascript.psi.impl.JSTextReference;
import com.intellij.lang.javascript.psi.impl.PublicInheritorFilter;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagValue;
import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocReference;
import com.intellij.lang.javascript.psi.resolve.CompletionResultSink;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.lang.javascript.psi.resolve.VariantsProcessor;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Consumer;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class JSTextReferenceCompletion {
  /**
   * The two paths are not exclusive: a string literal under the index path gets both, and the sink
   * results already added to the result set here are passed again to calcDefaultVariants as
   * localResults.
   */
  static void addVariants(JSTextReference reference, @NotNull CompletionParameters completionParameters, @NotNull CompletionResultSet resultSet) {
    final PsiElement element = reference.getElement();
    final PsiFile containingFile = element.getContainingFile();

    List<LookupElement> localResults = null;

    final boolean newResolveAndCompletion = reference.useActionScriptIndex(containingFile);

    if (newResolveAndCompletion) {
      CompletionResultSink resultSink = new CompletionResultSink(containingFile, resultSet.getPrefixMatcher());
      // Only ActionScript references carry base-class FQNs; a null or empty array leaves the sink
      // unfiltered.
      final String[] baseClassFqns = reference instanceof ActionScriptTextReference ?
                                     ((ActionScriptTextReference)reference).getBaseClassFqns() : ArrayUtil.EMPTY_STRING_ARRAY;
      if (baseClassFqns != null && baseClassFqns.length > 0) {
        setCompletionFilter(resultSink, baseClassFqns, containingFile);
      }
      reference.processToSink(containingFile, resultSink);

      localResults = resultSink.getResultsAsObjects();
      resultSet.addAllElements(localResults);
      forceQualifyIfNeeded(reference, localResults);
    }

    // localResults is still null here unless the index path ran, which tells calcDefaultVariants
    // whether there are index results to add.
    if (!newResolveAndCompletion || element instanceof JSLiteralExpression) {
      List<LookupElement> smartResults = ContainerUtil.newArrayList();

      if (element instanceof JSLiteralExpression) {
        // The contributor is looked up by the element's dialect, so each language supplies its own
        // string-literal candidates; a null list adds nothing.
        JSSmartCompletionContributor contributor = JSSmartCompletionContributor.EP_NAME.forLanguage(
          DialectDetector.languageOfElement(element));
        final List<LookupElement> stringLiteralVariants = contributor.getStringLiteralVariants((JSExpression)element, true);

        if (stringLiteralVariants != null) {
          smartResults.addAll(stringLiteralVariants);
        }
      }

      final PsiElement parent = element.getParent();

      // When the element sits inside an indexed access such as obj["name"], the default variants
      // of the whole access expression are gathered and treated as smart items.
      if (parent instanceof JSIndexedPropertyAccessExpression) {
        // items are only collected, nothing is passed on
        final TextReferencePropertiesCollector innerSet = new TextReferencePropertiesCollector(resultSet.getPrefixMatcher(), new Consumer<CompletionResult>() {
          @Override
          public void consume(CompletionResult result) {
          }
        });
        JSReferenceCompletionUtil.calcDefaultVariants((JSExpression)parent,
                                                      containingFile,
                                                      containingFile.getLanguage() == JavaScriptSupportLoader.ECMA_SCRIPT_L4,
                                                      new HashSet<>(),
                                                      completionParameters,
                                                      innerSet);
        smartResults.addAll(innerSet.getCollectedItems());
      }

      calcDefaultVariants(reference, containingFile, localResults, smartResults, completionParameters, resultSet);
      // JSDoc primitive type names are added after all other variants.
      if (reference instanceof JSDocReference) {
        addJSDocPredefinedTypes(reference, resultSet);
      }
    }
  }

  private static void addJSDocPredefinedTypes(JSTextReference reference, CompletionResultSet set) {
    // Only a primary reference inside a JSDoc tag value gets the four primitive names, each at
    // SMART_PRIORITY.
    if (reference.getElement() instanceof JSDocTagValue && reference.isPrimary()) {
      set.addElement(JSCompletionUtil.withJSLookupPriority(LookupElementBuilder.create("boolean"), JSLookupPriority.SMART_PRIORITY));
      set.addElement(JSCompletionUtil.withJSLookupPriority(LookupElementBuilder.create("function"), JSLookupPriority.SMART_PRIORITY));
      set.addElement(JSCompletionUtil.withJSLookupPriority(LookupElementBuilder.create("number"), JSLookupPriority.SMART_PRIORITY));
      set.addElement(JSCompletionUtil.withJSLookupPriority(LookupElementBuilder.create("string"), JSLookupPriority.SMART_PRIORITY));
    }
  }

  /**
   * localResults may be null, but smartResults must not be, since its size is read. The method
   * stops early in two places: with smart items and no extended completion the indexed symbols are
   * skipped, and when processIndexedSymbols returns false the processor's final results are never
   * added.
   */
  @NotNull
  public static void calcDefaultVariants(@NotNull final JSTextReference reference,
                                         final PsiFile containingFile,
                                         List<LookupElement> localResults,
                                         List<? extends LookupElement> smartResults,
                                         @NotNull CompletionParameters parameters,
                                         @NotNull CompletionResultSet resultSet) {
    final PsiElement referenceElement = reference.getElement();

    final boolean hasSmartItems = smartResults.size() > 0;

    final PsiElement originalElement = CompletionUtil.getOriginalElement(referenceElement);

    // The reference found at the same offset in the original file, not the completion copy,
    // supplies a canonical name; the processor also treats elements with that qualified name as
    // the original element.
    String originalQualifiedName = null;
    if (originalElement != null) {
      final PsiReference ref = originalElement.findReferenceAt(reference.getRangeInElement().getStartOffset());
      if (ref != null) {
        originalQualifiedName = ref.getCanonicalText();
      }
    }

    final String finalOriginalQualifiedName = originalQualifiedName;
    final VariantsProcessor processor = new VariantsProcessor(containingFile, referenceElement, false, parameters, resultSet) {
      @Override
      protected boolean isOriginalElement(@NotNull JSPsiElementBase element) {
        return super.isOriginalElement(element) ||
               (finalOriginalQualifiedName != null && finalOriginalQualifiedName.equals(element.getQualifiedName()));
      }
    };

    // For a qualified reference like a.b.c the parent name a.b becomes a namespace whose type
    // hierarchy is searched; an unqualified reference searches the global type, except in
    // ActionScript files.
    JSQualifiedName qualifier = reference.getQualifiedName().getParent();
    if (qualifier != null) {
      JSNamespace ns = JSNamedTypeFactory.createNamespace(qualifier, JSContext.UNKNOWN, reference.getElement(), true);
      processor.addTypeHierarchy(ns);
    } else if (!DialectDetector.isActionScript(containingFile)) {
      processor.getTypeInfo().addGlobalType();
    }

    // Smart items go in before setAddOnlyCompleteMatches is switched on.
    if (hasSmartItems) {
      processor.populateCompletionList(smartResults, false, resultSet);
    }
    processor.setAddOnlyCompleteMatches();

    // An unqualified string literal also accepts partial results.
    if (qualifier == null && referenceElement instanceof JSLiteralExpression) {
      processor.allowPartialResults();
    }

    // These index-path results are demoted only when smart items exist, so the smart items stay
    // above them.
    if (localResults != null) {
      if (hasSmartItems) {
        patchResultPrioritiesAndDecorations(containingFile, localResults);
      }

      processor.populateCompletionList(localResults, false, resultSet);
    }

    final PsiElement context = containingFile.getContext();
    // Local variants are collected only for a primary reference or for a file with a non-null
    // context element.
    if (context != null || reference.isPrimary()) {
      final CompletionResultSink sink = new CompletionResultSink(referenceElement, resultSet.getPrefixMatcher());
      final SinkResolveProcessor<CompletionResultSink> localProcessor = new SinkResolveProcessor<CompletionResultSink>(sink);
      reference.processLocalVariants(localProcessor);
      final List<LookupElement> processorResults = sink.getResultsAsObjects();
      if (processorResults.size() > 0) {
        if (hasSmartItems) {
          patchResultPrioritiesAndDecorations(containingFile, processorResults);
        }

        processor.populateCompletionList(processorResults, false, resultSet);
      }
    }

    // With any smart item present, the index lookup below runs only in extended completion.
    if (!smartResults.isEmpty() && !parameters.isExtendedCompletion()) return;

    List<Collection<LookupElement>> populatedResults = ContainerUtil.newArrayList();

    // process index
    final boolean stop = !JSReferenceCompletionContributor.processIndexedSymbols(referenceElement, processor, resultSet,populatedResults);
    if (stop) {
      return;
    }

    // This copy is the list that patchResultPrioritiesAndDecorations rewrites element by element.
    final List<LookupElement> results = ContainerUtil.newArrayList(processor.getFinalResults());
    if (hasSmartItems) {
      patchResultPrioritiesAndDecorations(containingFile, results);
    }

    processor.populateCompletionList(results, false, resultSet);
  }

  /**
   * Each element is replaced, at its own index, by its setBold(false) form wrapped at
   * LOWEST_PRIORITY; lists from ActionScript files are left as they are.
   */
  private static void patchResultPrioritiesAndDecorations(PsiFile containingFile, List<LookupElement> localResults) {
    // kludge to display of index/imports completions after local results
    if (!DialectDetector.isActionScript(containingFile)) {
      for (int i = 0; i < localResults.size(); ++i) {
        LookupElement element = localResults.get(i);
        element = JSLookupUtilImpl.setBold(element, false);
        localResults.set(i, JSCompletionUtil.withJSLookupPriority(element, JSLookupPriority.LOWEST_PRIORITY));
      }
    }
  }

  /**
   * Applies only to a primary ActionScript reference whose isOnlyFqns is true; entries that are
   * not LookupElement instances are skipped.
   */
  private static void forceQualifyIfNeeded(JSTextReference reference, List<LookupElement> localResults) {
    final boolean isOnlyFqns = reference instanceof ActionScriptTextReference && ((ActionScriptTextReference)reference).isOnlyFqns();
    if (isOnlyFqns && reference.isPrimary()) {
      for(Object result:localResults) {
        if (result instanceof LookupElement) {
          JSLookupUtilImpl.setForceQualify((LookupElement)result);
        }
      }
    }
  }

  /**
   * Without a module no filter is set. One FQN gives a single PublicInheritorFilter; several are
   * combined so a class passes if any per-FQN filter accepts it, e.g. with two FQNs a class
   * accepted only by the second still passes. Each filter searches the module together with its
   * libraries.
   */
  private static void setCompletionFilter(CompletionResultSink resultSink, @NotNull final String[] baseClassFqns, PsiFile containingFile) {
    final Module module = ModuleUtilCore.findModuleForPsiElement(containingFile);
    Condition<JSClass> filter = null;
    if (module != null) {
      final GlobalSearchScope scope = GlobalSearchScope.moduleWithLibrariesScope(module);
      if (baseClassFqns.length == 1) {
        filter = new PublicInheritorFilter(module.getProject(), baseClassFqns[0], scope, false);
      } else {
        final List<Condition<JSClass>> conditions = ContainerUtil.map(baseClassFqns, new Function<String, Condition<JSClass>>() {
          @Override
          public Condition<JSClass> fun(String baseClassFqn) {
            return new PublicInheritorFilter(module.getProject(), baseClassFqn, scope, false);
          }
        });
        filter = new Condition<JSClass>() {
          @Override
          public boolean value(JSClass aClass) {
            for (Condition<JSClass> condition : conditions) {
              if (condition.value(aClass)) return true;
            }
            return false;
          }
        };
      }
      resultSink.acceptOnlyClasses(filter);
    }
  }
}

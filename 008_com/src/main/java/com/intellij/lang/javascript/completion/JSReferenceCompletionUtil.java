/*
 * Computes default completion variants for a reference or indexed property access, choosing a path
 * by its qualifier. Local resolve qualifiers walk local declarations through a
 * SinkResolveProcessor, and other qualifiers are type-evaluated with the dialect's completion
 * processor; both paths fill one CompletionResultSink. Some cases return the sink's results early.
 * Otherwise, sink results, indexed symbols, conditional compilation constants and the
 * VariantsProcessor's final results are gathered into lists and concatenated. Variants are pushed
 * to the result set as they are found and are also returned, with pushedSmartVariants marking
 * names already offered.
 */
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.javascript.JSFileReference;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSConditionalCompilationDefinitionsProvider;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSReferenceExpressionImpl;
import com.intellij.lang.javascript.psi.resolve.BaseJSSymbolProcessor;
import com.intellij.lang.javascript.psi.resolve.CompletionResultSink;
import com.intellij.lang.javascript.psi.resolve.JSContextResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.resolve.QualifiedItemProcessor;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.lang.javascript.psi.resolve.VariantsProcessor;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class JSReferenceCompletionUtil {

  @NotNull
  public static Collection<LookupElement> calcDefaultVariants(final @NotNull JSExpression refExpr,
                                                              final PsiFile containingFile,
                                                              final boolean ecma,
                                                              final @NotNull Set<String> pushedSmartVariants,
                                                              final @NotNull CompletionParameters parameters,
                                                              final @NotNull CompletionResultSet resultSet) {
    final JSExpression qualifier;
    // Precondition: only these two expression kinds are handled; the casts below depend on it.
    assert refExpr instanceof JSReferenceExpression || refExpr instanceof JSIndexedPropertyAccessExpression;
    if (refExpr instanceof JSIndexedPropertyAccessExpression) {
      qualifier = ((JSIndexedPropertyAccessExpression) refExpr).getQualifier();
    } else {
      qualifier = refExpr instanceof JSReferenceExpressionImpl ?
                  ((JSReferenceExpressionImpl)refExpr).getResolveQualifier() :
                  ((JSReferenceExpression)refExpr).getQualifier();
    }

    // The sink shares the result set's prefix matcher, and both branches below feed it.
    final CompletionResultSink sink = new CompletionResultSink(refExpr, resultSet.getPrefixMatcher());
    final PsiElement parent = refExpr.getParent();

    if (JSReferenceExpressionImpl.isLocalResolveQualifier(qualifier)) {
      // When the reference is the name its parent declares, no ordinary variants apply.
      if ((refExpr instanceof JSReferenceExpression) && JSResolveUtil.isSelfReference(parent, refExpr)) {
        // For qualified named declarations other than package statements and class-level
        // variables, the only suggestion is the file's name without extension, capitalized in
        // TypeScript.
        if (parent instanceof JSQualifiedNamedElement &&
            !(parent instanceof JSPackageStatement) &&
            !(parent instanceof JSVariable && JSResolveUtil.findParent(parent) instanceof JSClass)) {
          final List<LookupElement> results = new SmartList<>();

          VirtualFile vFile = containingFile.getOriginalFile().getVirtualFile();
          String fileName = JSFileReference.getFileNameWithoutExtension(vFile.getName(), JSFileReference.IMPLICIT_EXTENSIONS);
          String capitalizedName = DialectDetector.isTypeScript(containingFile) ? capitalizeWords(fileName) : fileName;
          results.add(LookupElementBuilder.create(capitalizedName));
          return JSCompletionUtil.pushVariants(results, pushedSmartVariants, resultSet);
        }
        // Other self references, such as a package statement name, get nothing.
        return Collections.emptyList();
      }

      final SinkResolveProcessor<?> processor = new SinkResolveProcessor<>(sink);
      final boolean allowMembersOnly = true;

      JSReferenceExpressionImpl.doProcessLocalDeclarations(refExpr, qualifier, processor, ecma, allowMembersOnly, null);

      // In ECMA L4 files, when resolution met no any-typed access and no dynamic class, the local
      // results are complete and the general search below is skipped.
      if (ecma && !processor.processingEncounteredAnyTypeAccess() && !processor.isEncounteredDynamicClasses()) {
        List<LookupElement> results = sink.getResultsAsObjects();
        if (refExpr instanceof JSReferenceExpression) {
          results = ContainerUtil.concat(results, conditionalCompilationVars((JSReferenceExpression)refExpr));
        }

        return JSCompletionUtil.pushVariants(results, pushedSmartVariants, resultSet);
      } else if (DialectDetector.isTypeScript(containingFile)) {
        if (!(qualifier instanceof JSThisExpression) || (JSContextResolver.findContextElement((JSThisExpression)qualifier) instanceof JSClass)) {
          return sink.pushVariantsWithOverflowHandling(resultSet, pushedSmartVariants);
        }
      }
    } else {
      // A non-local qualifier has its type evaluated against the original file, and the members
      // found flow into the sink through the dialect's processor.
      final QualifiedItemProcessor<?> processor =
        JSDialectSpecificHandlersFactory.forElement(refExpr).createCompletionItemProcessor(sink, containingFile);
      JSTypeEvaluator.evaluateTypes(
        BaseJSSymbolProcessor.getOriginalQualifier(qualifier),
        containingFile.getOriginalFile(),
        processor);

      // Once the processor reports that no more results are possible, only the sink's results are
      // returned.
      if (processor.noMoreResultsPossible()) {
        return JSCompletionUtil.pushVariants(sink.getResultsAsObjects(), pushedSmartVariants, resultSet);
      }
    }

    // Each group of variants is kept as its own list and concatenated only on return.
    final List<Collection<LookupElement>> lists = ContainerUtil.newArrayList();

    VariantsProcessor processor = new VariantsProcessor(containingFile, refExpr, false, parameters, resultSet);
    processor.addPushedVariants(pushedSmartVariants);

    List<LookupElement> results = sink.getResultsAsObjects();
    // Sink results are pushed first, with a TypeScript-specific flag.
    if (results.size() > 0) {
      processor.populateCompletionList(results, DialectDetector.isTypeScript(containingFile), resultSet);
      lists.add(results);
    }

    // Outside ECMA L4, references used in the current scope are also collected; the flag tells the
    // processor whether the reference is qualified.
    if (!ecma) processor.collectReferencesUsedInCurrentScope(refExpr, qualifier != null);

    if (!JSUtils.isPrivateFieldSharpAccessContext(refExpr)) {
      // Indexed symbols are skipped in private `#` field access. A false return stops here, so
      // conditional constants and final results are left out.
      if (!JSReferenceCompletionContributor.processIndexedSymbols(refExpr, processor, resultSet, lists)) return ContainerUtil.concat(lists);
    }

    // Only unqualified references in ECMA L4 files also get conditional compilation constants.
    if (qualifier == null && ecma && refExpr instanceof JSReferenceExpression) {
      final List<LookupElement> conditionalCompilationVars = conditionalCompilationVars((JSReferenceExpression)refExpr);
      JSCompletionUtil.pushVariants(conditionalCompilationVars, pushedSmartVariants, resultSet);
      lists.add(conditionalCompilationVars);
    }

    lists.add(finishCompletion(resultSet, processor));
    return ContainerUtil.concat(lists);
  }

  public static String capitalizeWords(String fileName) {
    // For example, "my-button.component" splits on '-' and '.', and each word is capitalized; with
    // original delimiters dropped the words are space-joined, and removing spaces gives
    // "MyButtonComponent".
    return StringUtil.capitalizeWords(fileName, "-.", true, false).replace(" ", "");
  }

  /**
   * Final results are always populated with the TypeScript flag off.
   */
  protected static Collection<LookupElement> finishCompletion(@NotNull CompletionResultSet resultSet, VariantsProcessor processor) {
    final Collection<LookupElement> infos = processor.getFinalResults();
    processor.populateCompletionList(infos, false, resultSet);
    return infos;
  }

  @NotNull
  private static List<LookupElement> conditionalCompilationVars(JSReferenceExpression refExpr) {
    // If the namespace reference resolves to itself, only that namespace's constants are offered;
    // otherwise constants from every namespace are offered.
    final JSReferenceExpression namespaceOfConditionalCompilationConstant = JSReferenceExpressionImpl.getNamespaceReference(refExpr);
    List<LookupElement> conditionalCompilationVars = namespaceOfConditionalCompilationConstant != null &&
                                                     namespaceOfConditionalCompilationConstant.resolve() == namespaceOfConditionalCompilationConstant
                                         ? getConditionalCompilationConstantNamesForNamespace(refExpr, namespaceOfConditionalCompilationConstant.getReferenceName())
                                         : getAllConditionalCompilationConstants(refExpr);
    return conditionalCompilationVars;
  }

  @NotNull
  private static List<LookupElement> getAllConditionalCompilationConstants(final PsiElement context) {
    List<LookupElement> result = new ArrayList<>();
    Set<String> names = ContainerUtil.newHashSet();
    for (JSConditionalCompilationDefinitionsProvider provider : JSConditionalCompilationDefinitionsProvider.EP_NAME.getExtensions()) {
      for (String constantName : provider.getAllConstants(ModuleUtilCore
                                                            .findModuleForPsiElement(context))) {
        // A name already offered by an earlier provider is skipped, so the first provider wins.
        if (!names.add(constantName)) continue;

        LookupElement lookupElement = LookupElementBuilder.create(constantName, constantName);
        result.add(JSCompletionUtil.withJSLookupPriority(lookupElement, JSLookupPriority.CONDITIONAL_COMPILATION_CONSTANTS_PRIORITY));
      }
    }
    return result;
  }

  @NotNull
  private static List<LookupElement> getConditionalCompilationConstantNamesForNamespace(final PsiElement context, final String namespaceName) {
    // Unlike the all-constants list, this one is not de-duplicated and carries no lookup priority.
    List<LookupElement> result = Arrays.stream(JSConditionalCompilationDefinitionsProvider.EP_NAME.getExtensions())
      .flatMap(
        provider -> provider.getConstantNamesForNamespace(ModuleUtilCore.findModuleForPsiElement(context), namespaceName).stream()
      )
      .map(constantName -> LookupElementBuilder.create(constantName))
      .collect(Collectors.toList());
    return result;
  }
}

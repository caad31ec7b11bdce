/*
 * Resolves a JavaScript or TypeScript reference expression to its candidate declarations for the
 * resolve cache. Resolution runs in a fixed order and stops at the first stage that produces
 * results: reference providers, then either local declarations (unqualified or local qualifier) or
 * type evaluation of the qualifier, then global declarations and symbol indices through a walk-up
 * processor. Unqualified global lookups are cached per file in a name-keyed map that is dropped on
 * any PSI modification, with a separate map when performance limits are ignored. All fields are
 * taken from one reference in the constructor, so an instance serves only that reference.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.impl.JSReferenceExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.lang.javascript.statistics.JSResolveStatisticsCollector;
import com.intellij.lang.typescript.TypeScriptResolveHelper;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.THashMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSReferenceExpressionResolver implements ResolveCache.PolyVariantResolver<JSReferenceExpressionImpl> {
  /**
   * Per-file cache of global results keyed by referenced name; the second key keeps results found
   * with performance limits ignored apart from limited ones.
   */
  private static final Key<ParameterizedCachedValue<Map<String, ResolveResult[]>, PsiFile>>
    TOP_LEVEL_RESULTS_KEY = Key.create("top.level.cached.results");

  private static final Key<ParameterizedCachedValue<Map<String, ResolveResult[]>, PsiFile>>
    TOP_LEVEL_RESULTS_WITH_IGNORE_PERF_LIMITS_KEY = Key.create("top.level.cached.results.with.ignore.perf.limits");

  /**
   * Read from the system property "js.max.results.count.to.keep" (default 20) when the class
   * loads; a non-numeric value makes Integer.valueOf throw then. Index results above this count
   * become a single too-many-candidates result unless limits are ignored.
   */
  public static final int MAX_RESULTS_COUNT_TO_KEEP = Integer.valueOf(System.getProperty("js.max.results.count.to.keep", "20"));
  protected final JSReferenceExpressionImpl myRef;
  protected final PsiElement myParent;
  protected final PsiFile myContainingFile;
  /**
   * Null when the reference has no name, in which case resolve returns an empty array straight
   * away.
   */
  @Nullable protected final String myReferencedName;
  protected final JSExpression myQualifier;
  /**
   * The local branch of resolve also receives a null qualifier, which it handles as a plain global
   * name after the local search fails.
   */
  protected final boolean myUnqualifiedOrLocalResolve;
  private final boolean myIgnorePerformanceLimits;

  /**
   * Everything resolve needs is captured here; resolve ignores its own expression argument and
   * uses these fields instead.
   */
  public JSReferenceExpressionResolver(@NotNull final JSReferenceExpressionImpl expression, final boolean ignorePerformanceLimits) {
    myRef = expression;
    myContainingFile = expression.getContainingFile();

    // Goes through an overridable hook, so a subclass can change the name that is looked up.
    myReferencedName = adjustReferencedName(myRef);
    myParent = myRef.getParent();
    myQualifier = myRef.getResolveQualifier();
    myUnqualifiedOrLocalResolve = JSReferenceExpressionImpl.isLocalResolveQualifier(myQualifier);
    myIgnorePerformanceLimits = ignorePerformanceLimits;
  }

  @NotNull
  @Override
  public ResolveResult[] resolve(@NotNull JSReferenceExpressionImpl expression, boolean incompleteCode) {
    if (myReferencedName == null) return ResolveResult.EMPTY_ARRAY;
    final PsiElement currentParent = JSResolveUtil.getTopReferenceParent(myParent);
    // A reference that is its own declaration resolves to the enclosing top reference parent with
    // no further search.
    if (JSResolveUtil.isSelfReference(currentParent, myRef)) {
      return new ResolveResult[]{new JSResolveResult(currentParent)};
    }
    // Provider references take precedence: the first one that resolves to anything decides the
    // result.
    final ResolveResult[] resolveResults = resolveFromProviders();
    if (resolveResults != null) return resolveResults;

    final ResolveResultSink sink = new ResolveResultSink(myRef, myReferencedName, incompleteCode);

    SinkResolveProcessor<ResolveResultSink> processor;
    if (myUnqualifiedOrLocalResolve) {
      processor = createLocalResolveProcessor(sink);
      // Hierarchy processing is switched on before the local walk so inherited members are
      // considered too.
      processor.setToProcessHierarchy(true);

      JSReferenceExpressionImpl.doProcessLocalDeclarations(myRef, myQualifier, processor, false, false, null);

      final PsiElement jsElement = processor.getResult();
      if (jsElement != null) {
        final ResolveResult[] localResults = processor.getResultsAsResolveResults();

        // A low-importance implicit element is a weak local match, so the global lookup is given a
        // chance to replace it.
        if (jsElement instanceof JSImplicitElement && ((JSImplicitElement)jsElement).hasMinorImportance()) {
          return mergeIncompleteLocalResolveWithGlobal(localResults, incompleteCode);
        }
        else {
          JSResolveStatisticsCollector.getInstance().consume(JSResolveStatisticsCollector.ResolveSource.LOCAL, localResults.length);
          return localResults;
        }
      }

      // handle obvious cases
      if (myQualifier == null) {
        // With no qualifier and nothing local, only global declarations remain; an empty result
        // here may still become the dummy self-result.
        final ResolveResult[] globalResolve = resolveGlobalReference(incompleteCode);
        return isDummyResolve(processor, globalResolve) ? dummyResult(myRef) : globalResolve;
      }
    }
    else {
      QualifiedItemProcessor<ResolveResultSink> item = createQualifiedItemProcessor(sink);
      item.setTypeContext(true);
      // The qualifier's evaluated types feed their members into the processor, which filters them
      // by the referenced name.
      JSTypeEvaluator.evaluateTypes(myQualifier, myContainingFile, item, JSEvaluateContext.JSEvaluationPlace.REFERENCE_EXPRESSION);
      // Stop early when the processor reports that no further results can come or it already holds
      // a complete match.
      if (item.noMoreResultsPossible() || (item.getResultSink().getCompleteResult() != null)) {
        final ResolveResult[] results = item.getResultsAsResolveResults();
        JSResolveStatisticsCollector.getInstance().consume(JSResolveStatisticsCollector.ResolveSource.QUALIFIED, results.length);
        return results;
      }
      // The partial qualified results are not discarded: resolveFromIndices copies them into its
      // walk-up processor.
      processor = item;
    }

    ResolveResult[] results = resolveFromIndices(processor, false, JSResolveUtil.isExprInTypeContext(myRef));

    // Index and local results can name the same declaration twice; duplicates are removed before
    // the dummy check.
    results = TypeScriptPsiUtil.removeDuplicates(Arrays.asList(results), Function.identity(), myRef).toArray(ResolveResult.EMPTY_ARRAY);
    return isDummyResolve(processor, results) ? dummyResult(myRef) : results;
  }

  /**
   * Example: unqualified "undefined" with only invalid results gives true; an empty array gives
   * true only after an XML literal was met or for unqualified "globalThis"; any non-empty array
   * that is not an "undefined" case gives false.
   */
  private boolean isDummyResolve(@NotNull SinkResolveProcessor<ResolveResultSink> processor, @Nullable ResolveResult[] resolveResults) {
    if (undefinedResolve(resolveResults)) return true;
    return resolveResults == null || resolveResults.length == 0 ? processor.isEncounteredXmlLiteral() || isGlobalThis() : false;
  }

  protected boolean isGlobalThis() {
    return myQualifier == null && "globalThis".equals(myReferencedName);
  }

  @NotNull
  private ResolveResult[] mergeIncompleteLocalResolveWithGlobal(@NotNull final ResolveResult[] localResults, boolean incompleteCode) {
    final ResolveResult[] globalResults = resolveGlobalReference(incompleteCode);

    if (globalResults.length == 0) return localResults;
    else if (globalResults.length == 1) {
      PsiElement resolve = globalResults[0].getElement();
      if (resolve != null && JSResolveUtil.isSameReference(myRef, resolve)) return localResults;
    }
    return globalResults;
  }

  @NotNull
  private ResolveResult[] resolveGlobalReference(boolean incompleteCode) {
    // Stays null when caching is skipped, which also prevents the put below.
    Map<String, ResolveResult[]> cachedResultsMap = null;
    // top-level results are cached per file, except for definition expressions outside ES5
    if (!(myParent instanceof JSDefinitionExpression) || JSResolveUtil.isEcmaScript5(myRef)) {
      cachedResultsMap = getCachedTopLevelResultsMap(myContainingFile, myIgnorePerformanceLimits);
      ResolveResult[] results = cachedResultsMap.get(myReferencedName);
      // The cache holds unfiltered arrays, so the value-or-type filter is reapplied for each
      // reference's own context.
      if (results != null) return valuesOrTypes(results);
    }

    assert myReferencedName != null;
    final QualifiedItemProcessor<ResolveResultSink> resultSink = processGlobalDeclarations(myReferencedName, myRef, incompleteCode);

    // Global-only indices, and type-only symbols excluded, since this path serves an unqualified
    // value name.
    ResolveResult[] processorResults = resolveFromIndices(resultSink, true, false);

    processorResults =
      TypeScriptPsiUtil.removeDuplicates(Arrays.asList(processorResults), Function.identity(), myRef).toArray(ResolveResult.EMPTY_ARRAY);

    // Later references with the same name in this file reuse this array until the next PSI
    // modification.
    if (cachedResultsMap != null) {
      cachedResultsMap.put(myReferencedName, processorResults);
    }

    return valuesOrTypes(processorResults);
  }

  /**
   * A global name that TypeScript declares both as an interface and as a value ("interface Math" beside "declare var Math: Math")
   * names the value outside a type and the interface in a type: the results of the other kind go where one of this kind is there.
   * In a type the interface is its first declaration, where others add to it ("interface Date" again in lib.scripthost.d.ts).
   */
  @NotNull
  private ResolveResult[] valuesOrTypes(@NotNull ResolveResult[] results) {
    boolean inType = JSResolveUtil.isExprInTypeContext(myRef);
    // Example: results [interface Date, var Date, interface Date] give only the first interface in
    // a type and only the var elsewhere; [var Math] in a type keeps nothing of that kind, so all
    // results are returned unchanged.
    ResolveResult[] kept = Arrays.stream(results).filter(r -> r.getElement() instanceof TypeScriptInterface == inType)
      .limit(inType ? 1 : results.length).toArray(ResolveResult[]::new);
    return kept.length == 0 ? results : kept;
  }

  @NotNull
  private static QualifiedItemProcessor<ResolveResultSink> processGlobalDeclarations(@NotNull String referenceName, @NotNull final PsiElement place, boolean incompleteCode) {
    ResolveResultSink sink = new ResolveResultSink(place, referenceName, incompleteCode);
    final QualifiedItemProcessor<ResolveResultSink> q = JSDialectSpecificHandlersFactory.forElement(place).createQualifiedItemProcessor(sink, place);
    q.setTypeContext(true);
    TypeScriptResolveHelper.processGlobalThings(q, ResolveState.initial(), place);
    return q;
  }

  @NotNull
  public static ResolveResult[] resolveGlobalReference(@NotNull String referenceName, @NotNull final PsiElement place, boolean incompleteCode) {
    final QualifiedItemProcessor<ResolveResultSink> item = processGlobalDeclarations(referenceName, place, incompleteCode);
    ResolveResult[] processorResults = item.getResultsAsResolveResults();

    GlobalSearchScope scope = JSIndexBasedResolveUtil.getScopeForGlobalResolve(JSResolveUtil.getResolveScope(place));
    List<JSPsiElementBase> implicitElements =
      ContainerUtil.newArrayList(JSClassResolver.getInstance().findElementsByQNameIncludingImplicit(referenceName, scope));
    if (implicitElements.isEmpty()) return processorResults;
    else {
      ResolveResult[] implicitResults = Arrays.copyOf(processorResults, processorResults.length + implicitElements.size(), ResolveResult[].class);
      for (int i = processorResults.length; i < implicitResults.length; i++) {
        implicitResults[i] = new JSResolveResult(implicitElements.get(i - processorResults.length));
      }
      return implicitResults;
    }
  }

  @Nullable
  protected ResolveResult[] resolveFromProviders() {
    for (PsiReference reference : ReferenceProvidersRegistry.getReferencesFromProviders(myRef)) {
      if (reference instanceof PsiPolyVariantReference) {
        ResolveResult [] v = ((PsiPolyVariantReference)reference).multiResolve(false);
        if (v.length > 0) return v;
      }
      else {
        PsiElement resolve = reference.resolve();
        if (resolve != null) return new ResolveResult[]{new JSResolveResult(resolve)};
      }
    }
    return null;
  }

  @NotNull
  protected SinkResolveProcessor<ResolveResultSink> createLocalResolveProcessor(@NotNull ResolveResultSink sink) {
    return new SinkResolveProcessor<>(myReferencedName, myRef, sink);
  }

  @NotNull
  protected QualifiedItemProcessor<ResolveResultSink> createQualifiedItemProcessor(@NotNull ResolveResultSink sink) {
    return JSDialectSpecificHandlersFactory.forElement(myRef).createQualifiedItemProcessor(sink, myRef);
  }

  /**
   * Convenience overload that searches all indices and includes type-only symbols.
   */
  protected ResolveResult[] resolveFromIndices(@NotNull SinkResolveProcessor<ResolveResultSink> localProcessor) {
    return resolveFromIndices(localProcessor, false, true);
  }

  protected ResolveResult[] resolveFromIndices(@NotNull SinkResolveProcessor<ResolveResultSink> localProcessor, boolean onlyGlobalIndices, boolean includeTypeOnlyContextSymbols) {
    assert myReferencedName != null;
    final WalkUpResolveProcessor processor = new WalkUpResolveProcessor(myReferencedName, myContainingFile, myRef);
    // The global-only restriction is honoured only when the processor's type info is itself a
    // global context.
    onlyGlobalIndices &= processor.myTypeInfo.isGlobalContext();

    // Results already gathered by the local or qualified processor are carried over so the index
    // search adds to them.
    processor.addLocalResults(localProcessor);

    // When prepareProcessor turns the index search off, only the carried-over local results are
    // returned.
    if (prepareProcessor(processor, localProcessor)) {
      JSResolveUtil.tryProcessXmlFileImplicitElements(myRef, processor);
      JSResolveUtil.tryProcessAllElementsInInjectedContext(myContainingFile, element -> {
        final JSPsiElementBase jsElement = (JSPsiElementBase)element;
        // Elements of an injected context are matched by exact name before the qualified check;
        // returning true keeps the iteration going.
        if (myReferencedName.equals(jsElement.getName())) processor.doQualifiedCheck(jsElement);
        return true;
      });

      JSIndexBasedResolveUtil.processAllSymbols(processor, myIgnorePerformanceLimits, onlyGlobalIndices, includeTypeOnlyContextSymbols);
    }

    final ResolveResult[] results = getResultsFromProcessor(processor);
    JSResolveStatisticsCollector.getInstance().consume(JSResolveStatisticsCollector.ResolveSource.SYMBOL, results.length);
    // An assignment target or destructuring target with no match resolves to its own definition
    // instead of staying unresolved.
    if (results.length == 0 && (myParent instanceof JSDefinitionExpression || JSDestructuringUtil.parentIsDestructuringAssignmentLHS(myRef))) {
      return getResultsForDefinition();
    }
    return myIgnorePerformanceLimits || results.length <= MAX_RESULTS_COUNT_TO_KEEP ? results : JSResolveResult.tooManyCandidatesResult();
  }

  protected ResolveResult[] getResultsFromProcessor(WalkUpResolveProcessor processor) {
    return processor.getResults();
  }

  /**
   * True only for unqualified "undefined" whose results are missing, empty or all invalid; a
   * single valid result makes it false.
   */
  public boolean undefinedResolve(ResolveResult[] resolveResults) {
    if ("undefined".equals(myReferencedName) && myQualifier == null) {
      if (resolveResults == null || resolveResults.length == 0) return true;
      for(ResolveResult r:resolveResults) if (r.isValidResult()) return false;
      return true;
    }
    return false;
  }

  @Nullable
  protected String adjustReferencedName(@NotNull JSReferenceExpression ref) {
    return ref.getReferenceName();
  }

  /**
   * Returns whether the indices should be searched. Inside a definition expression only complete
   * matches are kept; a qualified target is looked up in the indices only when its qualifier's
   * type is an instance or prototype, while an unqualified one skips definitions.
   */
  protected boolean prepareProcessor(WalkUpResolveProcessor processor, @NotNull SinkResolveProcessor<ResolveResultSink> localProcessor) {
    boolean searchInIndexes = true;
    boolean inDefinition = false;
    if (myParent instanceof JSDefinitionExpression) {
      inDefinition = true;
      if (processor.myContext instanceof JSReferenceExpression) {
        JSReferenceExpression expr = (JSReferenceExpression)processor.myContext;
        final JSExpression qualifier = expr.getQualifier();
        if (qualifier != null) {
          JSType jsType = JSResolveUtil.getExpressionJSType(qualifier);
          searchInIndexes = JSTypeUtils.isInstanceOrPrototype(jsType);
        }
        else {
          processor.setSkipDefinitions(true);
        }
      }
    }

    if (inDefinition) {
      processor.forceSetAddOnlyCompleteMatches();
    }
    return searchInIndexes;
  }

  protected ResolveResult[] getResultsForDefinition() {
    // An unqualified definition in ES5 resolves to nothing; otherwise the definition expression is
    // its own declaration.
    if (myQualifier == null && JSResolveUtil.isEcmaScript5(myRef)) return ResolveResult.EMPTY_ARRAY;
    return new ResolveResult[]{new JSResolveResult(myParent)};
  }

  protected ResolveResult[] dummyResult(final JSReferenceExpression expression) {
    // The dummy result resolves the reference to itself.
    return new ResolveResult[]{new JSResolveResult(expression)};
  }

  private static Map<String, ResolveResult[]> getCachedTopLevelResultsMap(final PsiFile containingFile, final boolean ignorePerformanceLimits) {
    final Key<ParameterizedCachedValue<Map<String, ResolveResult[]>, PsiFile>> key = ignorePerformanceLimits ?
                                                                                     TOP_LEVEL_RESULTS_WITH_IGNORE_PERF_LIMITS_KEY :
                                                                                     TOP_LEVEL_RESULTS_KEY;

    // The map is wrapped with Collections.synchronizedMap so gets and puts from separate resolves
    // are serialized; it is recreated after any PSI modification count change.
    return CachedValuesManager.getManager(containingFile.getProject()).getParameterizedCachedValue(
      containingFile,
      key,
      file -> new CachedValueProvider.Result<>(Collections.synchronizedMap(new THashMap<>()),
                                               PsiModificationTracker.MODIFICATION_COUNT),
      false, containingFile);
  }
}

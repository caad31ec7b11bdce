/*
 * Resolves a required name by querying stub and file-based indexes and feeding the matching PSI
 * elements into a WalkUpResolveProcessor. The private processAllSymbols first looks up the
 * qualified name for each context level, then checks the buffered candidates. If no complete valid
 * match exists, it falls back to a plain-name index lookup, and it finally walks the
 * implicit-element proxies. JSSymbolCollector sits between the index queries and the processor: it
 * filters and buffers candidates, and it remembers which ones were already checked so a later
 * query does not dispatch them twice. Before each lookup an index-size probe can abandon
 * resolution by calling setTooManyCandidates.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.index.JSImplicitElementsIndex;
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSOffsetBasedImplicitElement;
import com.intellij.lang.javascript.psi.stubs.JSGlobalSymbolIndex;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.JSNonGlobalSymbolIndex;
import com.intellij.lang.javascript.psi.stubs.JSSymbolIndex2;
import com.intellij.lang.javascript.psi.stubs.JSSymbolQualifiedNamesIndex;
import com.intellij.lang.javascript.statistics.JSResolveStatisticsCollector;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.Processor;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.IdIterator;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSIndexBasedResolveUtil {
  /**
   * The file-count limit is read once from a system property and defaults to 10; plain-name
   * lookups allow that many files, qualified-name lookups three times as many (30).
   */
  private static final int MAX_FILES_TO_PROCESS = Integer.valueOf(System.getProperty("js.max.files.to.process", "10"));

  /**
   * Defaults: the performance limit is enforced, predefined JS library files stay in scope, and
   * type-only symbols such as interfaces are collected.
   */
  public static void processAllSymbols(WalkUpResolveProcessor processor) {
    processAllSymbols(processor, false, false, true);
  }

  static void processAllSymbols(@NotNull WalkUpResolveProcessor processor, boolean ignorePerformanceLimit, boolean excludeJsLibs, boolean includeTypeOnlyContextSymbols) {
    final PsiElement context = processor.getContext();
    // TypeScript contexts search the scope derived from their config, and other dialects use the
    // general JS resolve scope.
    GlobalSearchScope allScope = DialectDetector.isTypeScript(context) ?
                                 TypeScriptConfigService.Provider.getConfigResolveScope(context) :
                                 JSResolveUtil.getResolveScope(context);

    if (excludeJsLibs) allScope = getScopeForGlobalResolve(allScope);
    processAllSymbols(processor, allScope, ignorePerformanceLimit, includeTypeOnlyContextSymbols);
  }

  @NotNull
  public static GlobalSearchScope getScopeForGlobalResolve(GlobalSearchScope allScope) {
    final Set<VirtualFile> files = JSCorePredefinedLibrariesProvider.getAllJSPredefinedLibraryFiles();
    // The wrapper accepts a file only when the wrapped scope does and the file is not one of the
    // predefined JS library files.
    allScope = new DelegatingGlobalSearchScope(allScope) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        return super.contains(file) && !files.contains(file);
      }
    };
    return allScope;
  }

  private static void processAllSymbols(@NotNull final WalkUpResolveProcessor processor, @NotNull final GlobalSearchScope includeScope, final boolean ignorePerformanceLimit, boolean includeTypeOnlyContextSymbols) {
    final PsiFile file = processor.getBaseFile();
    final Project project = file.getProject();
    final String name = processor.getRequiredName();

    // Elements the processor already holds seed the collector's processed set, so the index pass
    // never reports them again.
    final Set<PsiElement> resultsBeforeProcessingFromIndex = processor.getTaggedResolveResults().stream().map(result -> result.result.getElement()).collect(Collectors.toSet());
    // Core library elements are set aside separately only when the processor is neither ecmal4 nor
    // TypeScript.
    final JSSymbolCollector collector = new JSSymbolCollector(resultsBeforeProcessingFromIndex, includeTypeOnlyContextSymbols, !processor.ecmal4 && !processor.typescript);

    for (JSContextLevel level : processor.getTypeInfo().myContextLevels) {
      JSNamespace namespace = level.myNamespace;
      final JSQualifiedName ns = namespace.getQualifiedName();
      // For example, namespace "a.b" and name "foo" give "a.b.foo"; a namespace without a
      // qualified name leaves just "foo".
      String qName = ns != null ? ns.getQualifiedName() + "." + name : name;

      PsiFile scopeFile = level.getScopeFile();
      // A level tied to a file searches only that file; otherwise the whole include scope is used.
      GlobalSearchScope scope = scopeFile != null ? GlobalSearchScope.fileScope(scopeFile) : includeScope;
      final PsiFile fileToIncludeLocal = scopeFile != null ? scopeFile : file;

      // The cost probe always measures the full include scope, even when this level searches one
      // file, and failing it returns before any checking or proxy processing.
      if (!ignorePerformanceLimit && !cheapEnoughToProcessByQName(includeScope, project, qName)) {
        processor.setTooManyCandidates();
        return;
      }

      JSClassResolver.getInstance().processElementsByQNameIncludingImplicit(qName, scope, fileToIncludeLocal, collector);
      // The recorded count grows across levels, because the buffer is only cleared by
      // checkElements after the loop.
      JSResolveStatisticsCollector.getInstance().consume(JSResolveStatisticsCollector.ResolveSource.PROCESSED_BY_QNAME,
                                                            collector.myCollectedElements.size());
    }
    // Candidates from every context level are dispatched together here, after all qualified-name
    // queries.
    checkElements(processor, collector);

    // Partial matches and invalid results do not count; any other result suppresses the plain-name
    // fallback.
    boolean hasValidResult = false;
    final List<JSTaggedResolveResult> resultsWithCompleteMatches = processor.getTaggedResolveResults();
    for (JSTaggedResolveResult completeMatchResult: resultsWithCompleteMatches) {
      if (completeMatchResult.result.isValidResult() && !completeMatchResult.hasTag(JSTaggedResolveResult.ResolveResultTag.PARTIAL)) {
        hasValidResult = true;
        break;
      }
    }

    if (!hasValidResult && !processor.addOnlyCompleteMatches()) {
      // A global context queries the global-symbol index, a non-global context the non-global
      // index, and anything else the combined symbol index.
      StubIndexKey<String,JSElement> indexKey = processor.getTypeInfo().isGlobalContext() ? JSGlobalSymbolIndex.KEY :
                             processor.getTypeInfo().isNonGlobalContext() ? JSNonGlobalSymbolIndex.KEY : JSSymbolIndex2.KEY;

      if (!ignorePerformanceLimit && !cheapEnoughToProcess(includeScope, project, name, indexKey)) {
        processor.setTooManyCandidates();
        return;
      }

      JSClassResolver.processElementsByNameIncludingImplicit(name, includeScope, false, indexKey, collector);
      JSResolveStatisticsCollector.getInstance().consume(JSResolveStatisticsCollector.ResolveSource.PROCESSED_BY_NAME,
                                                         collector.myCollectedElements.size());
      // Elements already checked after the qualified-name pass were moved into the processed set
      // by the collector, so only new candidates reach the processor here.
      checkElements(processor, collector);
    }

    // Implicit proxies are always handed to the qualified check unless an earlier step returned;
    // this processor never stops the walk.
    processImplicitElementProxies(name, includeScope, project, new JSSymbolProcessor() {
      @Override
      public boolean acceptsFile(@NotNull PsiFile file) {
        return processor.acceptsFile(file);
      }

      @Override
      public boolean process(@NotNull JSPsiElementBase element) {
        processor.doQualifiedCheck(element);
        return true;
      }
    });
  }

  private static boolean cheapEnoughToProcessByQName(@NotNull GlobalSearchScope allScope, @NotNull Project project, @NotNull String name) {
    // The qualified-name index is probed by the name's hash code, so names sharing a hash also add
    // to the count.
    final IdIterator ids = StubIndex.getInstance()
      .getContainingIds(JSSymbolQualifiedNamesIndex.KEY, name.hashCode(), project, allScope);

    // With the default limit of 10, more than 30 files holding the qualified name counts as too
    // expensive.
    return ids.size() <= (MAX_FILES_TO_PROCESS * 3);
  }

  private static boolean cheapEnoughToProcess(@NotNull GlobalSearchScope allScope, @NotNull Project project, @NotNull String name, @NotNull StubIndexKey<String,JSElement> indexKey) {
    final IdIterator ids = StubIndex.getInstance().getContainingIds(indexKey, name, project, allScope);

    return ids.size() <= MAX_FILES_TO_PROCESS;
  }

  private static void checkElements(final WalkUpResolveProcessor processor, final JSSymbolCollector collector) {
    // Elements in files the processor rejects are dropped; qualified and implicit elements go
    // through the qualified check, everything else through the unqualified one.
    collector.checkElements(element -> {
      ProgressManager.checkCanceled();
      if (!processor.acceptsFile(element.getContainingFile())) return;

      if (element instanceof JSQualifiedNamedElement ||
          element instanceof JSImplicitElement
        ) {
        processor.doQualifiedCheck((JSPsiElementBase)element);
      }
      else {
        processor.doUnqualifiedCheck(element);
      }
    });
  }

  /**
   * A null name walks every key of the implicit-elements index. The method returns false as soon
   * as the processor's process call returns false, and true otherwise.
   */
  public static boolean processImplicitElementProxies(@Nullable final String name,
                                                      @NotNull final GlobalSearchScope scope,
                                                      @NotNull final Project project,
                                                      @NotNull final JSSymbolProcessor processor) {
    final Collection<String> implicitKeys;

    if (name != null) {
      implicitKeys = Collections.singleton(name);
    } else {
      implicitKeys = FileBasedIndex.getInstance().getAllKeys(JSImplicitElementsIndex.INDEX_ID, project);
    }

    // Every (file, proxies) pair is gathered first, and files are turned into PSI and processed in
    // a second pass.
    final List<Pair<VirtualFile,Collection<JSImplicitElementsIndex.JSElementProxy>>> implicitElementProxies = new ArrayList<>();

    for(String key:implicitKeys) {
      FileBasedIndex.getInstance().processValues(
        JSImplicitElementsIndex.INDEX_ID,
        key,
        null,
        (virtualFile, value) -> {
          implicitElementProxies.add(Pair.create(virtualFile, value));
          return true;
        },
        scope
      );
    }

    for(Pair<VirtualFile,Collection<JSImplicitElementsIndex.JSElementProxy>> pair:implicitElementProxies) {
      VirtualFile virtualFile = pair.first;
      Collection<JSImplicitElementsIndex.JSElementProxy> value = pair.second;

      PsiFile psiFile = PsiManager.getInstance(project).findFile(virtualFile);
      // Files with no PSI, or files the processor rejects, contribute no elements.
      if (psiFile != null && processor.acceptsFile(psiFile)) {
        for(JSImplicitElementsIndex.JSElementProxy proxy:value) {
          JSOffsetBasedImplicitElement element = proxy.toOffsetBasedImplicitElement(psiFile);
          // Proxies whose element carries a user string are skipped.
          if (element.getUserString() != null) continue;
          if (!processor.process(element)) {
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Callers filter files before any element of that file is built, and they return false from
   * process to stop the walk.
   */
  public interface JSSymbolProcessor {
    boolean acceptsFile(@NotNull PsiFile file);
    boolean process(@NotNull JSPsiElementBase element);
  }

  /**
   * Buffers elements reported by an index query until checkElements dispatches them. Between
   * rounds, the elements dispatched last time are folded into the processed set on the next
   * process call, so the same element is reported only once per resolution.
   */
  private static class JSSymbolCollector implements Processor<JSPsiElementBase> {
    @NotNull private final List<PsiElement> myCollectedElements;
    @Nullable private Set<PsiElement> myCheckedElements;
    /**
     * Starts as the caller's set of already-resolved elements and is extended in place with each
     * checked batch.
     */
    private Set<? super PsiElement> myProcessedElements;
    private final boolean myIncludeTypeOnlyContextSymbols;

    @Nullable
    private final JSCoreLibraryElementsCollector<Void> myCoreLibraryElementsCollector;

    JSSymbolCollector(@NotNull Set<? super PsiElement> alreadyProcessed, boolean includeTypeOnlyContextSymbols, boolean collectCoreLibraryFiles) {
      myIncludeTypeOnlyContextSymbols = includeTypeOnlyContextSymbols;
      myCoreLibraryElementsCollector = collectCoreLibraryFiles ? new JSCoreLibraryElementsCollector<>() : null;
      myCollectedElements = new ArrayList<>();
      myProcessedElements = alreadyProcessed;
    }

    @Override
    public boolean process(JSPsiElementBase element) {
      // Core library elements bypass all other filtering and are only released, after the regular
      // candidates, by checkElements.
      if (myCoreLibraryElementsCollector != null && myCoreLibraryElementsCollector.isLibraryElement(element)) {
        myCoreLibraryElementsCollector.addElement(element, null);
        return true;
      }

      // The first element of a new query merges the previous round's checked set into the
      // processed set, so earlier results are excluded from this round.
      if (myCheckedElements != null) {
        if (myProcessedElements == null) {
          myProcessedElements = myCheckedElements;
        } else {
          myProcessedElements.addAll(myCheckedElements);
        }
        myCheckedElements = null;
      }

      // Function expressions and decorators are never collected.
      if ((element instanceof JSFunctionExpression) || (element instanceof ES6Decorator)) {
        return true;
      }

      // Interfaces are kept only when type-only context symbols were requested.
      if (element instanceof TypeScriptInterface && !myIncludeTypeOnlyContextSymbols) return true;

      if (myProcessedElements != null && myProcessedElements.contains(element)) return true;
      myCollectedElements.add(element);
      return true;
    }

    public void checkElements(@NotNull final Consumer<? super PsiElement> consumer) {
      // Core elements follow the collected ones, and the set lets an element present in both reach
      // the consumer once, in first-seen order.
      final Collection<? extends PsiElement> coreElements = myCoreLibraryElementsCollector == null ? Collections.emptySet() : myCoreLibraryElementsCollector.getElements();
      final Set<PsiElement> elements = new THashSet<>(myCollectedElements.size() + coreElements.size());

      final Consumer<PsiElement> elementConsumer = e -> {
        if (elements.add(e)) {
          consumer.accept(e);
        }
      };

      myCollectedElements.forEach(elementConsumer);
      coreElements.forEach(elementConsumer);
      // The checked set waits here until the next process call merges it, and clearing the list
      // starts the next round empty.
      myCheckedElements = elements;
      myCollectedElements.clear();
    }
  }
}

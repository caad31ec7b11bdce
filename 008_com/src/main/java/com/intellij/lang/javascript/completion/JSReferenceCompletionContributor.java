/*
 * Gathers JavaScript completion variants for references at the caret and feeds them to the
 * completion result set. Text and JSDoc parameter references are handed off to other helpers;
 * property-name references go through calcPropertyNameReferenceVariants. That path can add local
 * declarations for a shorthand property and then calls processIndexedSymbols.
 * processIndexedSymbols runs four stages in order, all into the same VariantsProcessor: namespace
 * members (complete matches), injected-context elements, a scan of stubbed JavaScript files in
 * scope, and implicit elements. When processor.doAdd returns false, the current stage stops and
 * overflow is reported.
 */
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.LegacyCompletionContributor;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6Property;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.index.JavaScriptIndex;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSImplicitElementProvider;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.impl.JSPropertyNameReference;
import com.intellij.lang.javascript.psi.impl.JSReferenceExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSTextReference;
import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocParamReference;
import com.intellij.lang.javascript.psi.resolve.CompletionResultSink;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSCompletionProcessor;
import com.intellij.lang.javascript.psi.resolve.JSContextLevel;
import com.intellij.lang.javascript.psi.resolve.JSIndexBasedResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeInfo;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.lang.javascript.psi.resolve.VariantsProcessor;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.JSIndexableImplicitElement;
import com.intellij.lang.javascript.psi.stubs.JSSymbolIndex2;
import com.intellij.lang.javascript.psi.stubs.impl.JSElementIndexingDataStructureImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeWithOuterGenerics;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWithId;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubTree;
import com.intellij.psi.stubs.StubTreeBuilder;
import com.intellij.psi.stubs.StubUpdatingIndex;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IStubFileElementType;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.IdIterator;

import gnu.trove.THashSet;
import gnu.trove.TIntHashSet;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSReferenceCompletionContributor extends CompletionContributor {
  public JSReferenceCompletionContributor() {
  }

  @Override
  public void fillCompletionVariants(@NotNull final CompletionParameters parameters, @NotNull final CompletionResultSet result) {
    // Each reference found at the caret is dispatched by its kind; references of any other kind
    // add nothing here.
    LegacyCompletionContributor.processReferences(parameters, result, (final PsiReference _reference, final CompletionResultSet resultSet) -> {
      if (_reference instanceof JSTextReference) {
        JSTextReferenceCompletion.addVariants((JSTextReference)_reference, parameters, resultSet);
      }
      else if (_reference instanceof JSDocParamReference) {
        resultSet.addAllElements(JSDocParamReferenceCompletion.getVariants((JSDocParamReference)_reference));
      }
      else if (_reference instanceof JSPropertyNameReference) {
        // Passing null for transformResults leaves the final results unchanged.
        calcPropertyNameReferenceVariants((JSPropertyNameReference)_reference, parameters, resultSet, null);
      }
    });
  }

  /**
   * Builds one VariantsProcessor for the property and fills it in stages. Only the final results
   * pass through transformResults; results already added by the local-declaration and
   * complete-match stages are not transformed.
   */
  public static void calcPropertyNameReferenceVariants(@NotNull final JSPropertyNameReference reference,
                                                       @NotNull final CompletionParameters parameters,
                                                       @NotNull final CompletionResultSet resultSet,
                                                       @Nullable Function<Collection<? extends LookupElement>,
                                                                          Collection<? extends LookupElement>> transformResults) {
    JSProperty property = reference.getElement();
    VariantsProcessor processor = new VariantsProcessor(property.getContainingFile(), property, false, parameters, resultSet);

    PsiElement context = getShorthandedPropertyContext(property);
    boolean stop;

    // Local declarations are offered only when nothing restricts the name: there is no explicit
    // namespace, no record type that has properties, and the property is shorthand-like, so its
    // name may be a variable reference.
    if (!processor.getTypeInfo().hasExplicitNamespace() &&
        processor.getTypeInfo().getRecordTypes().stream().noneMatch(type -> type.hasProperties()) &&
        context != null) {
      // In TypeScript, when the processor accepts only complete matches, the local and indexed
      // stages are skipped and the results gathered so far are shown untransformed.
      if (DialectDetector.isTypeScript(context) &&
          processor.addOnlyCompleteMatches()
         ) {
        Collection<? extends LookupElement> results = processor.getFinalResults();
        processor.populateCompletionList(results, false, resultSet);
        return;
      }

      // The sink collects the declarations visible from the shorthand context and filters them
      // with the current prefix matcher.
      CompletionResultSink sink = new CompletionResultSink(context, resultSet.getPrefixMatcher());
      SinkResolveProcessor<CompletionResultSink> localProcessor =
        new SinkResolveProcessor<>(sink);
      JSReferenceExpressionImpl.doProcessLocalDeclarations(context, null, localProcessor, false, true, null);
      processor.populateCompletionList(sink.getResultsAsObjects(), false, resultSet);
    }

    // The result is false only when the complete-match stage overflowed; overflow in the later
    // stages still lets the final results be shown.
    stop = !processIndexedSymbols(property, processor, resultSet, null);
    if (stop) return;
    Collection<? extends LookupElement> results = processor.getFinalResults();
    processor.populateCompletionList(transformResults == null ? results : transformResults.apply(results), false, resultSet);
  }

  @Nullable
  private static PsiElement getShorthandedPropertyContext(@NotNull JSProperty property) {
    // Returns null unless the element's dialect supports shorthand property names.
    DialectOptionHolder holder = DialectDetector.dialectOfElement(property);
    if (holder == null || !holder.hasFeature(JSLanguageFeature.SHORTHAND_PROPERTY_NAMES)) return null;

    // For a real shorthand such as { a }, the value is the reference expression a, and it serves
    // as the resolve context.
    if (property instanceof ES6Property && ((ES6Property)property).isShorthanded() &&
        property.getValue() instanceof JSReferenceExpression) {
      return property.getValue();
    }
    else if (property.getNextSibling() instanceof PsiErrorElement) { // shorthand in js
      return property.getNameIdentifier();
    }
    return null;
  }

  /**
   * Returns false if processing of complete matches overflowed and the caller should stop
   */
  public static boolean processIndexedSymbols(
    @NotNull PsiElement referenceElement,
    @NotNull VariantsProcessor processor,
    @NotNull CompletionResultSet resultSet,
    @Nullable List<? super Collection<LookupElement>> populatedResults
  ) {
    // Complete matches are gathered first and published at once, so they reach the list even if a
    // later stage overflows.
    boolean tooMuch = !processCompeteMatchedElements(processor);

    Collection<LookupElement> completeMatchResults = processor.getCurrentResults();

    processor.populateCompletionList(completeMatchResults, false, resultSet);

    if (populatedResults != null) {
      // This lets the caller see which elements were already pushed to the result set.
      populatedResults.add(completeMatchResults);
    }

    if (tooMuch) {
      JSCompletionUtil.handleOverflow(resultSet);
      return false;
    }

    Project project = referenceElement.getProject();
    PsiFile file = referenceElement.getContainingFile();

    // Overflow from here on is reported, but the method still returns true, so the caller goes on
    // to its final results.
    if (!processElementsInInjectedContext(processor, file)) {
      JSCompletionUtil.handleOverflow(resultSet);
      return true;
    }

    GlobalSearchScope scope = JSResolveUtil.getResolveScope(referenceElement);
    // The full file scan is skipped when the processor wants only complete matches, for example
    // after processCompeteMatchedElements flags an empty expression in a global context.
    if (!processor.addOnlyCompleteMatches() && !processAllIndexedSymbols(processor, project, scope)) {
      JSCompletionUtil.handleOverflow(resultSet);
      return true;
    }
    // For ActionScript, implicit elements are not added.
    if (DialectDetector.isActionScript(referenceElement)) return true;

    final boolean result = processImplicitElements(processor, project, scope);
    if (!result) {
      JSCompletionUtil.handleOverflow(resultSet);
    }
    return true;
  }

  @Deprecated
  public static boolean processIndexedSymbols(@NotNull PsiElement referenceElement, final JSCompletionProcessor processor, final boolean skipSymbolIndex) {
    final Project project = referenceElement.getProject();
    final PsiFile file = referenceElement.getContainingFile();

    if (!processElementsInInjectedContext(processor, file)) {
      return false;
    }

    GlobalSearchScope scope = JSResolveUtil.getResolveScope(referenceElement);
    if (!skipSymbolIndex && !processAllIndexedSymbols(processor, project, scope)) {
      return false;
    }

    if (DialectDetector.isActionScript(referenceElement)) return true;
    return processImplicitElements(processor, project, scope);
  }

  public static boolean processElementsInInjectedContext(final JSCompletionProcessor processor, final PsiFile file) {
    // Each element reported from the injected context is cast to JSPsiElementBase and offered to
    // the processor; a false from doAdd ends the walk.
    return JSResolveUtil.tryProcessAllElementsInInjectedContext(file, element -> processor.doAdd((JSPsiElementBase)element));
  }

  public static boolean processImplicitElements(final JSCompletionProcessor processor, final Project project, final GlobalSearchScope scope) {
    // acceptsFile accepts every file, so any filtering of implicit elements is left to doAdd.
    return JSIndexBasedResolveUtil.processImplicitElementProxies(null, scope, project, new JSIndexBasedResolveUtil.JSSymbolProcessor() {
      @Override
      public boolean acceptsFile(@NotNull PsiFile file) {
        return true;
      }

      @Override
      public boolean process(@NotNull JSPsiElementBase element) {
        return processor.doAdd(element);
      }
    });
  }

  /**
   * Adds the members of each namespace in the type info's context levels. It returns false at the
   * first element the processor refuses, which means the list overflowed.
   */
  public static boolean processCompeteMatchedElements(@NotNull final VariantsProcessor processor) {
    final JSTypeInfo typeInfo = processor.getTypeInfo();

    boolean globalAdded = false;

    for (JSContextLevel ctxLevel : typeInfo.myContextLevels) {
      // A level whose namespace has a null qualified name counts as the global level.
      globalAdded |= ctxLevel.myNamespace.getQualifiedName() == null;
    }

    List<JSContextLevel> contextLevels = typeInfo.myContextLevels;

    if (!globalAdded && typeInfo.isGlobalContext()) {
      // The list is copied so that adding the synthetic global level leaves
      // typeInfo.myContextLevels unchanged.
      contextLevels = ContainerUtil.newArrayList(contextLevels);

      JSNamespace globalNs = JSNamedTypeFactory.createNamespace(JSQualifiedNameImpl.create("", null), JSContext.UNKNOWN, null, true);

      // The synthetic global namespace sits at level 0 and is used only when the context is global
      // and no global level exists yet.
      contextLevels.add(new JSContextLevel(globalNs, 0));
    }

    if (typeInfo.isGlobalContext() && typeInfo.isEmpty()) {
      // looks like we are within empty expression
      processor.setAddOnlyCompleteMatches();
    }
    GlobalSearchScope allScope = JSResolveUtil.getResolveScope(processor.getContext());
    Set<String> namespacesVisitedOnGlobal = new THashSet<String>();

    for(JSContextLevel level:contextLevels) {
      final JSQualifiedName qName = level.myNamespace.getQualifiedName();
      // A null qualified name maps to the same name as the synthetic global namespace, so the
      // check below treats the two alike.
      String nsName = qName != null ? qName.getQualifiedName() : "";

      // Global levels are visited once per namespace name; for example, two global levels both
      // named "a.b" query the index only once.
      if (level.isGlobal() && !namespacesVisitedOnGlobal.add(nsName)) continue;

      PsiFile levelFile = level.getScopeFile();
      // A level tied to a scope file searches only that file; all other levels use the reference's
      // resolve scope.
      GlobalSearchScope scope = levelFile != null ? GlobalSearchScope.fileScope(levelFile) : allScope;
      Collection<JSPsiElementBase> result =
        JSClassResolver.getInstance().findNamespaceMembers(nsName, scope, levelFile != null);

      for(JSPsiElementBase e:result) {
        if (processor.acceptsFile(e.getContainingFile()) &&
            !processor.doAdd(e, JSTypeWithOuterGenerics.getGenericArguments(level.myNamespace))) return false;
      }
    }
    return true;
  }

  private static TIntHashSet filterIds(final Project project, final GlobalSearchScope scope, final PrefixMatcher matcher){
    // With an empty prefix there is nothing to filter on, so null tells the caller to scan every
    // file.
    if (matcher.getPrefix().isEmpty()) return null;
    Set<String> keys = new HashSet<String>();
    // First pass: each symbol-index key in the project that matches the prefix is kept, for
    // example foo and format for the prefix fo.
    StubIndex.getInstance().processAllKeys(
        JSSymbolIndex2.KEY,
        project,
        s -> {
            if (matcher.prefixMatches(s)) {
              keys.add(s);
            }
          // Returning true keeps the key enumeration going over all keys.
          return true;
        }
    );
    TIntHashSet ids = new TIntHashSet();
    // Second pass: the result is the union of the ids of files in scope that contain any kept key.
    for (String key : keys) {
      final IdIterator idIterator = StubIndex.getInstance().getContainingIds(JSSymbolIndex2.KEY, key, project, scope);
      while (idIterator.hasNext()) {
        ids.add(idIterator.next());
      }
    }
    return ids;
  }

  /**
   * Walks the stubbed symbols of every indexed JavaScript file in scope and stops with false at
   * the first element the processor refuses.
   */
  private static boolean processAllIndexedSymbols(
    @NotNull final JSCompletionProcessor processor,
    @NotNull Project project,
    @NotNull GlobalSearchScope scope
  ) {
    PsiManager psiManager = PsiManager.getInstance(project);

    final PrefixMatcher matcher = processor.getPrefixMatcher();

    TIntHashSet ids = filterIds(project, scope, matcher);
    MyJSRecursiveWalkingElementVisitor visitor = new MyJSRecursiveWalkingElementVisitor(processor);

    PsiFile targetFile = processor.getTargetFile();
    // The target file is processed first and outside the id filter, and it is skipped in the loop
    // below.
    processSymbolsInPsiFile(processor, visitor, targetFile);

    for (FileType fileType : JavaScriptIndex.getFileTypesToIndexJS()) {
      for (VirtualFile vFile : FileTypeIndex.getFiles(fileType, scope)) {
        // Checking for cancellation on every file keeps this potentially long scan responsive.
        ProgressManager.checkCanceled();

        // Files without ids cannot be checked against the filter, so they are always scanned.
        if (ids != null && vFile instanceof VirtualFileWithId && !ids.contains(((VirtualFileWithId)vFile).getId())) {
          continue;
        }
        if (!JavaScriptIndex.isAcceptableFile(vFile)) continue;

        // Files that cannot have stubs are skipped, because processSymbolsInPsiFile reads stub
        // trees.
        if (!StubUpdatingIndex.canHaveStub(vFile)) continue;

        PsiFile psi = psiManager.findFile(vFile);
        if (psi != null && psi != targetFile && processor.acceptsFile(psi)) {
          if (!processSymbolsInPsiFile(processor, visitor, psi)) return false;
        }
      }
    }
    return true;
  }

  protected static boolean processSymbolsInPsiFile(@NotNull final JSCompletionProcessor processor,
                                                   MyJSRecursiveWalkingElementVisitor visitor,
                                                   PsiFile psi) {
    // A file view can have several stubbed roots, one per language, and each root is handled on
    // its own.
    List<Pair<IStubFileElementType, PsiFile>> stubbedRoots = StubTreeBuilder.getStubbedRoots(psi.getViewProvider());
    for (Pair<IStubFileElementType, PsiFile> stubbedRoot : stubbedRoots) {
      PsiFile root = stubbedRoot.getSecond();
      // When a stub tree is available, its flat list is read in place of the AST.
      StubTree tree = ((PsiFileImpl)root).getStubTree();
      if (tree != null) {
        for (StubElement stubElement : tree.getPlainList()) {
          IStubElementType type = stubElement.getStubType();
          if (type instanceof JSStubElementType) {
            //noinspection unchecked
            if (!processElement(processor, (JSElement)stubElement.getPsi(), (JSStubElementType)type)) return false;
          }
        }
      } else {
        // Without a stub tree, the PSI is walked, and the visitor applies processElement to the
        // same kinds of elements that would have stubs.
        root.accept(visitor);
      }
    }
    return true;
  }

  /**
   * Adds a named element that its stub type would index, then any indexable implicit elements it
   * provides. It returns false as soon as doAdd refuses an element.
   */
  private static <PsiT extends JSElement> boolean processElement(final JSCompletionProcessor processor,
                                                                PsiT element,
                                                                JSStubElementType<?, PsiT> type) {
    // Function expressions and their implicit elements are skipped, but true is returned so the
    // scan continues.
    if (element instanceof JSFunctionExpression) {
      return true;
    }

    if (element instanceof JSPsiElementBase &&
        !StringUtil.isEmpty(element.getName()) &&
        type.shouldIndexSymbol(element)) {

      if(!processor.doAdd((JSPsiElementBase)element)) return false;
    }

    if (element instanceof JSImplicitElementProvider) {
      final JSElementIndexingData data = ((JSImplicitElementProvider)element).getIndexingData();
      final Collection<JSImplicitElement> implicitElements = data != null ? data.getImplicitElements() : null;

      if (implicitElements != null) {
        for(JSImplicitElement implicitElement:implicitElements) {
          // An implicit element is added only when indexImplicitElement, called on its structure
          // with a null second argument, returns false.
          if (implicitElement instanceof JSIndexableImplicitElement &&
              !JSElementIndexingDataStructureImpl.indexImplicitElement(((JSIndexableImplicitElement)implicitElement).getStructure(), null)) {

            if(!processor.doAdd(implicitElement)) return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Fallback walker for roots without a stub tree. It shares one processor across all files
   * scanned in a single processAllIndexedSymbols call.
   */
  private static class MyJSRecursiveWalkingElementVisitor extends JSRecursiveWalkingElementVisitor {
    private final JSCompletionProcessor myProcessor;

    MyJSRecursiveWalkingElementVisitor(final JSCompletionProcessor processor) {
      myProcessor = processor;
    }

    @Override
    public void visitElement(final PsiElement element) {
      ASTNode node = element.getNode();
      IElementType type = node != null? node.getElementType():null;
      //noinspection unchecked
      if (type instanceof JSStubElementType && ((JSStubElementType)type).shouldCreateStub(node) &&
          !processElement(myProcessor, (JSElement)element, (JSStubElementType)type)) {
        // After a refusal, the walk stops so that no more elements are offered.
        stopWalking();
      }
      // The super call is what descends into the children; without it, only the root would be
      // visited.
      super.visitElement(element);
    }
  }
}

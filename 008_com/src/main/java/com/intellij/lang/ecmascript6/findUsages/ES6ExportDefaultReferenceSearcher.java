/*
 * Extends reference search so that finding usages of a JavaScript element also reports places that
 * reach it through another module, via an ES6 default export or a CommonJS module exports
 * assignment. processQuery either starts at once from the element's export-default element, or
 * word-searches the element's name and lets MyProcessor spot an occurrence that exports it.
 * processModuleReferences then searches references to the exporting file or module. For each
 * import or export declaration, dynamic import or require call found, it reports the local name
 * bound to the default export as an explicit reference. It also queues searches for that binding's
 * own usages. Those follow-up searches are put on SearchRequestCollector instances rather than run
 * inline, so they are carried out later within the same search session.
 */
package com.intellij.lang.ecmascript6.findUsages;

import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ExportedDefaultBinding;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportCall;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSPsiNamedElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSDestructuringPropertyImpl;
import com.intellij.lang.javascript.psi.impl.JSDestructuringPropertyReference;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.QuerySearchRequest;
import com.intellij.psi.search.RequestResultProcessor;
import com.intellij.psi.search.SearchRequestCollector;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Passing true to the base constructor makes the platform run processQuery inside a read action,
 * which the PSI walking below depends on.
 */
public class ES6ExportDefaultReferenceSearcher extends QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters> {
  public ES6ExportDefaultReferenceSearcher() {
    super(true);
  }
  
  @Override
  public void processQuery(@NotNull ReferencesSearch.SearchParameters queryParameters, @NotNull Processor<? super PsiReference> consumer) {
    // Only JavaScript PSI elements are handled; any other element returns without reporting
    // anything, leaving it to other searchers.
    final PsiElement element = queryParameters.getElementToSearch();
    if (!(element instanceof JSElement)) {
      return;
    }

    // A non-null result means the element has an export-default element, so the module's importers
    // can be searched at once with a fresh collector tied to the same search session.
    final PsiElement exportElement = ES6PsiUtil.getExportDefaultElement(element);
    if (exportElement != null) {
      processModuleReferences(exportElement, 
                              queryParameters, 
                              new SearchRequestCollector(queryParameters.getOptimizer().getSearchSession()), 
                              consumer);
    }
    else if (element instanceof JSPsiNamedElementBase) {
      // Dialects without export declarations cannot default-export a named element, so the word
      // search is skipped for them.
      final DialectOptionHolder holder = DialectDetector.dialectOfElement(element);
      if (holder == null || !holder.hasFeature(JSLanguageFeature.EXPORT_DECLARATIONS)) return;
      
      final String name = ((JSPsiNamedElementBase)element).getName();
      if (name != null) {
        final SearchScope scope = queryParameters.getEffectiveSearchScope();
        final SearchRequestCollector collector = queryParameters.getOptimizer();
        // Each case-sensitive in-code occurrence of the name goes to MyProcessor. The processor
        // alone decides whether that occurrence resolves to the element and sits in an export.
        collector.searchWord(name, scope, UsageSearchContext.IN_CODE, true, element, new MyProcessor(queryParameters));
      }
    }
  }

  private static void processModuleReferences(@NotNull final PsiElement exportElement,
                                              @NotNull final ReferencesSearch.SearchParameters queryParameters,
                                              @NotNull final SearchRequestCollector newCollector,
                                              @NotNull final Processor<? super PsiReference> consumer) {
    // The export scope is the file or module that owns the export. Content embedded in markup is
    // replaced by its enclosing XML file, because references to the module point at that file. If
    // neither is found, nothing is searched.
    PsiElement fileOrModule = ES6PsiUtil.getExportScope(exportElement);
    if (fileOrModule instanceof JSEmbeddedContent) {
      fileOrModule = PsiTreeUtil.getContextOfType(fileOrModule, XmlFile.class);
    }
    if (fileOrModule == null) return;
    // References from inside the exporting file are dropped, because an import of the module can
    // only come from another file.
    final SearchScope userDeterminedScope = excludeCurrentModuleScope(queryParameters.getScopeDeterminedByUser(), fileOrModule);
    // Every reference to the module file is passed to the lambda with a per-request collector.
    // Returning false from the lambda stops the outer query; returning true moves on to the next
    // reference.
    queryParameters.getOptimizer().searchQuery(
      new QuerySearchRequest(ReferencesSearch.search(fileOrModule, userDeterminedScope), newCollector, false, ((reference, requestCollector) -> {
        // The module name's references are the string literal's; the literal of "from 'm'" stands for its from clause.
        final PsiElement fileReferenceElement = reference.getElement() instanceof JSLiteralExpression &&
                                                reference.getElement().getParent() instanceof ES6FromClause
                                                ? reference.getElement().getParent() : reference.getElement();
        
        /*
         * import {default} from 'foo'
         * import {x as default} from 'foo'
         *
         * import {default as x} from 'foo'
         */
        if (fileReferenceElement instanceof ES6FromClause) {
          // The from clause's parent may be an import or an export declaration. Each handler
          // returns true at once for the other kind, so calling both in turn is harmless and at
          // most one does any work.
          final PsiElement importOrExportDeclaration = fileReferenceElement.getParent();
          if (!processImportDeclaration(requestCollector, queryParameters, consumer, userDeterminedScope, importOrExportDeclaration)) {
            return false;
          }
          return processExportDeclaration(requestCollector, queryParameters, consumer, userDeterminedScope, importOrExportDeclaration);
        }
        
        // Both values stay null unless a dynamic import or a require call is recognised. When they
        // stay null, the reference adds nothing further.
        String nameForLocalSearch = null;
        PsiElement searchTarget = null;
        
        /*
        const foo = require('amd-foo')
        */
        if (fileReferenceElement instanceof JSLiteralExpression && fileReferenceElement.getParent() instanceof ES6ImportCall) {
          // A dynamic import yields a namespace object, so the default export is reached through
          // its property named default. That word is searched with the export element itself as
          // the target.
          nameForLocalSearch = "default";
          searchTarget = exportElement;
        }
        else if (fileReferenceElement instanceof JSLiteralExpression) {
          // For a require whose argument is this literal, the variable it initialises is the local
          // name of the export. For example, const foo = require('m') makes foo both the word
          // searched and the target.
          final JSCallExpression requireCall = JSUtils.findCallExprByArg(fileReferenceElement);
          if (requireCall != null && requireCall.isRequireCall()) {
            final JSQualifiedNamedElement initializedElement = JSPsiImplUtils.getInitializedElement(requireCall);
            if (initializedElement != null) {
              nameForLocalSearch = initializedElement.getName();
              searchTarget = initializedElement;
            }
          }
        }
        
        if (nameForLocalSearch == null) {
          return true;
        }

        final SearchRequestCollector collector = queryParameters.getOptimizer();
        // The local search covers only the file holding the import or require, further limited to
        // the user's chosen scope.
        SearchScope defaultPropertyScope = userDeterminedScope.intersectWith(new LocalSearchScope(fileReferenceElement.getContainingFile()));
        // Matches go to JSLocalSearchResultsProcessor together with the request's collector, so
        // any further searches it starts join the same batch.
        collector.searchWord(nameForLocalSearch,
                             defaultPropertyScope,
                             UsageSearchContext.IN_CODE,
                             true,
                             exportElement,
                             new JSLocalSearchResultsProcessor(queryParameters, requestCollector, searchTarget));
        return true;
      }))
    );
  }
  
  @NotNull
  private static SearchScope excludeCurrentModuleScope(@NotNull SearchScope userDeterminedScope, @NotNull PsiElement fileOrModule) {
    // Only a global scope over a real file can exclude that file. Local scopes, and modules that
    // are not files, are returned unchanged.
    if (userDeterminedScope instanceof GlobalSearchScope && fileOrModule instanceof PsiFile) {
      final VirtualFile moduleFile = ((PsiFile)fileOrModule).getVirtualFile();
      GlobalSearchScope delegatingScope = new DelegatingGlobalSearchScope((GlobalSearchScope)userDeterminedScope) {
        @Override
        public boolean contains(@NotNull VirtualFile file) {
          // For example, when the export lives in a.js, a.js is filtered out while every other
          // file keeps the user's decision.
          return super.contains(file) && !file.equals(moduleFile);
        }
      };
      return delegatingScope;
    }
    return userDeterminedScope;
  }

  /**
   * Returns false only to stop the whole search. A candidate that is not an import declaration
   * counts as handled and returns true.
   */
  private static boolean processImportDeclaration(@NotNull SearchRequestCollector collector,
                                                  @NotNull ReferencesSearch.SearchParameters queryParameters,
                                                  @NotNull Processor<? super PsiReference> consumer,
                                                  @NotNull SearchScope scope,
                                                  @Nullable PsiElement importDeclarationCandidate) {
    if (!(importDeclarationCandidate instanceof ES6ImportDeclaration)) return true;

    final ES6ImportDeclaration importDeclaration = (ES6ImportDeclaration)importDeclarationCandidate;
    final ES6ImportedBinding[] importedBindings = importDeclaration.getImportedBindings();

    /*
    import foo from 'foo'
  
    Should fill:
      1. Explicitly default import
      2. All usages of default import
    */
    for (ES6ImportedBinding importedBinding : importedBindings) {
      // A namespace import such as import * as ns binds the whole module rather than the default
      // export, so it is skipped.
      if (!importedBinding.isNamespaceImport()) {
        addExplicitReference(queryParameters, consumer, importedBinding);
        if (!searchAdditionalReferences(collector, consumer, scope, importedBinding)) return false;
      }
    }

    /*
    import {foo} from 'foo'
    import {foo as bar} from 'foo' // no!

    Should fill:
      1. Explicitly default import
      2. All usages of default import
      3. Alias of specifier
      4. Usages of alias
    */
    for (ES6ImportSpecifier specifier : importDeclaration.getImportSpecifiers()) {
      // Only specifiers marked default are handled by processSpecifier; the rest fall through as
      // successes.
      if (!processSpecifier(collector, queryParameters, consumer, scope, specifier)) return false;
    }
    return true;
  }

  private static boolean processSpecifier(@NotNull SearchRequestCollector collector,
                                          @NotNull ReferencesSearch.SearchParameters queryParameters,
                                          @NotNull Processor<? super PsiReference> consumer,
                                          @NotNull SearchScope scope,
                                          @NotNull ES6ImportExportSpecifier specifier) {
    // Specifiers that do not name the default export are ignored, which covers forms like export
    // {default as foo} marked "no!" above.
    if (!specifier.isDefault()) return true;
    
    final PsiElement nameElement = specifier.getReferenceNameElement();
    // Without a name element there is no text range to report, so the specifier is passed over
    // rather than treated as a failure.
    if (nameElement == null) return true;
    
    final ES6ImportExportSpecifierAlias specifierAlias = specifier.getAlias();
    if (specifierAlias == null) {
      /*
      export {foo as default}
      export {default}
      export {default as foo} // no!

      Should fill: 
        1. Default export
      */
      if (specifier instanceof ES6ExportSpecifier) {
        // The reference spans the specifier's name text, and renaming through it renames the
        // specifier.
        addExplicitReference(queryParameters, consumer, nameElement, specifier);
        // An import specifier without an alias is not reported here; only export specifiers reach
        // this branch.
        return searchAdditionalReferences(collector, consumer, scope, specifier);
      }
      return true;
    }
    /*
    import {default as foo} from 'foo'
    
    Should fill: 
      1. Default import alias
      2. Usages of default import alias
    */
    addExplicitReference(queryParameters, consumer, nameElement, specifier);
    // Usages are searched on the alias rather than the specifier, because the alias is the name
    // that code in the importing file uses.
    return searchAdditionalReferences(collector, consumer, scope, specifierAlias);
  }

  private static boolean processExportDeclaration(@NotNull SearchRequestCollector collector,
                                                  @NotNull ReferencesSearch.SearchParameters queryParameters,
                                                  @NotNull Processor<? super PsiReference> consumer,
                                                  @NotNull SearchScope scope,
                                                  @Nullable PsiElement exportDeclarationCandidate) {
    // A from clause belonging to an import declaration returns true here, so processing continues
    // normally.
    if (!(exportDeclarationCandidate instanceof ES6ExportDeclaration)) return true;

    final ES6ExportDeclaration exportDeclaration = (ES6ExportDeclaration)exportDeclarationCandidate;
    
    /*
    export foo from 'foo'
    
    Should fill:
      1. Default export
      2. Default export usages
    */
    final ES6ExportedDefaultBinding exportBinding = exportDeclaration.getExportedDefaultBinding();
    if (exportBinding != null) {
      // The default binding of an export-from declaration is reported by its name identifier, and
      // its usages are then queued.
      addExplicitReference(queryParameters, consumer, exportBinding);
      if (!searchAdditionalReferences(collector, consumer, scope, exportBinding)) return false;
    }
    
    /*
    export {default} from 'foo'
    export {bar as default} from 'foo'
    export {default as foo} from 'foo' // no!
    */
    for (ES6ImportExportSpecifier specifier : exportDeclaration.getExportSpecifiers()) {
      if (!processSpecifier(collector, queryParameters, consumer, scope, specifier)) return false;
    }
    return true;
  }

  /**
   * Always returns true, because the search is only queued on the collector and its results reach
   * the consumer later. A binding with no name is skipped.
   */
  private static boolean searchAdditionalReferences(@NotNull SearchRequestCollector collector,
                                                    @NotNull Processor<? super PsiReference> consumer, 
                                                    @NotNull SearchScope scope,
                                                    @NotNull PsiNamedElement elementToSearch) {
    final String name = elementToSearch.getName();
    if (name != null) {
      // The user's scope is narrowed to the binding's use scope, so a file-local binding is only
      // searched in its own file.
      ReferencesSearch.searchOptimized(elementToSearch, scope.intersectWith(elementToSearch.getUseScope()), false, collector, consumer);
    }
    return true;
  }

  private static void addExplicitReference(@NotNull final ReferencesSearch.SearchParameters queryParameters,
                                           @NotNull final Processor<? super PsiReference> consumer, 
                                           @NotNull final PsiNameIdentifierOwner nameIdentifierOwner) {
    // An owner without a name identifier has nothing to point at, so no reference is reported.
    PsiElement identifier = nameIdentifierOwner.getNameIdentifier();
    if (identifier == null) return;
      
    addExplicitReference(queryParameters, consumer, identifier, nameIdentifierOwner);
  }

  private static void addExplicitReference(@NotNull final ReferencesSearch.SearchParameters queryParameters,
                                           @NotNull final Processor<? super PsiReference> consumer,
                                           @NotNull final PsiElement nameIdentifier,
                                           @NotNull final PsiNamedElement parent) {
    // The range has to be relative to the parent element. For example, a parent starting at offset
    // 100 with its identifier at 107 to 110 gives the range 7 to 10.
    final TextRange nameRange = getRangeInParentElement(parent, nameIdentifier);
    // The immediate reference always resolves to the element being searched. Rename goes through
    // setName on the named parent rather than editing the text range.
    PsiReferenceBase.Immediate<PsiElement> ref = new PsiReferenceBase.Immediate<PsiElement>(parent, nameRange, queryParameters.getElementToSearch()) {
      @Override
      public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
        return parent.setName(newElementName);
      }
    };
    consumer.process(ref);
  }

  private static TextRange getRangeInParentElement(PsiElement parent, PsiElement nameIdentifier) {
    // Shifting the identifier's absolute range left by the parent's start offset turns it into an
    // offset within the parent.
    return nameIdentifier.getTextRange().shiftRight(-parent.getTextRange().getStartOffset());
  }

  /**
   * Handles word occurrences of a named element's name. It only acts on occurrences that both
   * resolve to the element and are exported by default or through a CommonJS exports assignment.
   */
  private static class MyProcessor extends RequestResultProcessor {
    private final ReferencesSearch.SearchParameters myQueryParameters;
    private final SearchRequestCollector myOwnCollector;

    MyProcessor(@NotNull ReferencesSearch.SearchParameters queryParameters) {
      super();
      myQueryParameters = queryParameters;
      // One collector is created per processor and shared by every occurrence, so all module
      // searches started from this word search are batched together.
      myOwnCollector = new SearchRequestCollector(queryParameters.getOptimizer().getSearchSession());
    }

    @Override
    public boolean processTextOccurrence(@NotNull PsiElement element, int offsetInElement, @NotNull Processor<? super PsiReference> consumer) {
      if (!(element instanceof JSReferenceExpression)) return true;
      final JSReferenceExpression reference = (JSReferenceExpression)element;
      // A word match that resolves to something else, such as a shadowing local with the same
      // name, is skipped.
      if (!reference.isReferenceTo(myQueryParameters.getElementToSearch())) return true;

      final PsiElement parent = element.getParent();

      /*
      function foo() {}
      module.exports = foo
      exports = foo
      
      Should fill:
        1. All module exports
        2. All usages of this export from other modules
      */
      if (parent instanceof ES6ExportDefaultAssignment) {
        // For export default foo, the export-default assignment itself is used as the export
        // element whose module is searched.
        processModuleReferences(parent, myQueryParameters, myOwnCollector, consumer);
      }

      if (parent instanceof JSAssignmentExpression) {
        // Only the right-hand side counts. In module.exports = foo the element is exported,
        // whereas in foo = x it is merely assigned.
        if (((JSAssignmentExpression)parent).getROperand() == element) {
          final JSExpression lOperand = ((JSAssignmentExpression)parent).getLOperand();
          if (CommonJSUtil.isModuleExportsDefinition(lOperand)) {
            processModuleReferences(parent, myQueryParameters, myOwnCollector, consumer);
          }
        }
      }
      // Always returns true, so an occurrence never ends the word search; matches are reported
      // only through the queued module searches.
      return true;
    }
  }

  /**
   * Runs over the word matches found in one importing file and reports those that resolve to the
   * target: the default export, or the variable set by a require.
   */
  private static class JSLocalSearchResultsProcessor extends RequestResultProcessor {
    private final ReferencesSearch.SearchParameters myQueryParameters;
    private final PsiElement myTargetElement;
    private final SearchRequestCollector myCollector;

    JSLocalSearchResultsProcessor(ReferencesSearch.SearchParameters queryParameters, SearchRequestCollector collector, PsiElement targetElement) {
      myQueryParameters = queryParameters;
      myTargetElement = targetElement;
      myCollector = collector;
    }

    @Override
    public boolean processTextOccurrence(@NotNull PsiElement element, int offsetInElement, @NotNull Processor<? super PsiReference> consumer) {
      /*
      import {foo} from 'foo'
      foo.bar = baz // module foo
      
      Should find all reference expressions
      */
      if (element instanceof JSDestructuringPropertyImpl) {
        // A destructuring property such as the default key in const {default: x} = await
        // import('m') is checked here against the target.
        final JSDestructuringPropertyImpl prop = (JSDestructuringPropertyImpl)element;
        final JSDestructuringPropertyReference reference = prop.getReference();
        if (reference == null) return true;
        if (!reference.isReferenceTo(myTargetElement)) return true;
        final JSInitializerOwner pattern = prop.getDestructuringElement();

        // The property name is reported first. When the pattern is a plain variable, that
        // variable's usages are queued and the method returns without also checking for a
        // reference expression.
        addExplicitReference(myQueryParameters, consumer, prop);
        if (pattern instanceof JSVariable) {
          JSVariable variable = (JSVariable)pattern;
          return searchAdditionalReferences(myCollector, consumer, variable.getUseScope(), variable);
        }
      }
      
      if (element instanceof JSReferenceExpression) {
        final JSReferenceExpression referenceExpression = (JSReferenceExpression)element;
        // A plain reference such as foo in foo.bar, where foo came from require, is reported as it
        // is, because the expression is itself the reference.
        if (referenceExpression.isReferenceTo(myTargetElement)) {
          if (!consumer.process(referenceExpression)) {
            // A false result from the consumer means the caller wants no more results, so it is
            // passed up to stop the search.
            return false;
          }
        }
      }
      
      return true;
    }
  }
}

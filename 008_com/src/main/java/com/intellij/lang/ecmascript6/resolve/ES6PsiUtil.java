/*
 * Resolves ES6 and TypeScript module imports and exports over PSI, and adds small predicates about
 * module scopes, async, await and generators, decorators and destructuring signatures. A named
 * import is resolved this way: resolveSymbolForSpecifier goes to resolveSymbolInModules. That
 * either sends "default" to resolveDefaultExport or calls processExportedSymbols, which wraps a
 * dialect-specific processor in JSDelegatingModuleElementsProcessor and walks each target module
 * through processSpecifierForScope and processExportDeclarationInScope. That walk covers CommonJS
 * "exports"/"module.exports" members, the file's exports inner alias (following require() calls
 * into other modules), ES6 declarations filtered by ES6ExportedElementsProcessor, export-all
 * re-exports and default assignments. Recursive walks share one visited collection so a module
 * reached twice is skipped. Inner alias types that the wrapper records are the fallback when the
 * sink gets no valid result.
 */
package com.intellij.lang.ecmascript6.resolve;

import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonValue;
import com.intellij.lang.ecmascript6.ES6ElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ExportedDefaultBinding;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportCall;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.ecmascript6.TypeScriptImportHandler;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDestructuringArray;
import com.intellij.lang.javascript.psi.JSDestructuringArrayRestElement;
import com.intellij.lang.javascript.psi.JSDestructuringContainer;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSDestructuringObject;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSDestructuringShorthandedProperty;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.BaseJSSymbolProcessor;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSEvaluationResultContext;
import com.intellij.lang.javascript.psi.resolve.JSIndexBasedResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveProcessorBase;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeResolveResult;
import com.intellij.lang.javascript.psi.resolve.QualifiedItemProcessor;
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor;
import com.intellij.lang.javascript.psi.resolve.ResolveResultSink;
import com.intellij.lang.javascript.psi.resolve.ResultSink;
import com.intellij.lang.javascript.psi.resolve.WalkUpResolveProcessor;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyCallElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyContextElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyContextUtil;
import com.intellij.lang.javascript.psi.resolve.processors.JSCandidateResultProcessor;
import com.intellij.lang.javascript.psi.resolve.processors.JSQualifiedItemProcessorBase;
import com.intellij.lang.javascript.psi.resolve.processors.JSResolveProcessor;
import com.intellij.lang.javascript.psi.types.evaluable.JSRequireCallExpressionType;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.refactoring.JSVisibilityUtil;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6PsiUtil {
  public static final int TAGGED_TEMPLATE_IMPLICIT_PARAMETERS_COUNT = 1;
  /**
   * Holds only the export declaration element type; processExportAllDeclarations uses it to pick
   * the export declarations among a scope's children.
   */
  public static final TokenSet DECLARATIONS = TokenSet.create(ES6ElementTypes.EXPORT_DECLARATION);
  /**
   * Name under which a module's default export is looked up; resolveSymbolInModules switches to
   * default-export resolution on it, and specifiers or aliases with this name count as default
   * exports.
   */
  public static final String DEFAULT_NAME = "default";

  @NotNull
  public static Collection<PsiElement> getBindingAllPossibleExports(@NotNull Collection<? extends PsiElement> elements) {
    // Maps each element one to one, keeping order: an element that has a TypeScript export
    // assignment is replaced by that assignment, any other element is kept as it is.
    List<PsiElement> list = ContainerUtil.map(elements, element -> {
      TypeScriptExportAssignment expAssignment = TypeScriptPsiUtil.findExportAssignment(element);
      if (expAssignment != null) {
        return expAssignment;
      }
      return element;
    });
    return list;
  }

  @Nullable
  public static JSElement findDefaultExport(@NotNull PsiElement scopeElement) {
    // Uses the reportAny search, which stops at the first hit in each stage, so at most one
    // element is found; null when there is none.
    return ContainerUtil.getFirstItem(findDefaultExports(scopeElement, true));
  }

  @NotNull
  public static Collection<JSElement> findDefaultExports(@NotNull PsiElement scopeElement) {
    // Collects every default export of the first stage that finds any, rather than just one.
    return findDefaultExports(scopeElement, false);
  }

  @NotNull
  private static Collection<JSElement> findDefaultExports(@NotNull PsiElement scopeElement, boolean reportAny) {
    // Works in three stages, each reached only when the earlier ones found nothing: export default
    // assignment children of the file or module, then declarations flagged as exported with
    // default, then a stub-based resolve of the name "default" onto an export specifier, alias or
    // exported default binding.
    Stream<ES6ExportDefaultAssignment> stream = JSStubBasedPsiTreeUtil.getFilteredFileOrModuleChildrenStream(
      scopeElement, ES6ElementTypes.EXPORT_DEFAULT_ASSIGNMENT, ES6ExportDefaultAssignment.class);
    if (reportAny) {
      // findAny lets the stream stop at the first assignment instead of collecting all of them.
      Optional<ES6ExportDefaultAssignment> optional = stream.findAny();
      if (optional.isPresent()) {
        return Collections.singleton(optional.get());
      }
    } else {
      List<JSElement> list = stream.collect(Collectors.toList());
      // A non-empty list returns at once, so declarations and specifiers are never consulted when
      // any default assignment exists.
      if (list.size() > 0) return list;
    }
    // Declarations written "export default class C {}" / "export default function f() {}" are default exports too.
    List<JSElement> declaredDefaults = JSStubBasedPsiTreeUtil.getFilteredFileOrModuleChildrenStream(scopeElement, null, PsiElement.class)
      .filter(el -> el instanceof com.intellij.lang.javascript.psi.JSElementBase && ((com.intellij.lang.javascript.psi.JSElementBase)el).isExportedWithDefault())
      .map(el -> (JSElement)el)
      .collect(Collectors.toList());
    // With reportAny only the first declared default is kept, so the result still has at most one
    // element.
    if (!declaredDefaults.isEmpty()) return reportAny ? Collections.singletonList(declaredDefaults.get(0)) : declaredDefaults;
    // The Ref carries the matched element out of the anonymous processor below.
    final Ref<PsiElement> resultElement = Ref.create();
    JSResolveProcessorBase resolveProcessor = new JSResolveProcessorBase(DEFAULT_NAME) {
      @Override
      public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
        if (element instanceof ES6ExportSpecifierAlias || element instanceof ES6ExportSpecifier || element instanceof ES6ExportedDefaultBinding) {
          resultElement.set(element);
          // Returning false stops the walk at the first match, so this stage yields at most one
          // element even when reportAny is false.
          return false;
        }
        return true;
      }
    };
    // Stub based resolving takes us to the export default binding, specifier or specifier alias
    JSStubBasedPsiTreeUtil.processDeclarationsInScope(scopeElement, resolveProcessor, false);
    PsiElement result = resultElement.get();
    // Covers both an empty walk (null) and a matched element that is not a JSElement; both give an
    // empty list.
    if (!(result instanceof JSElement)) {
      return Collections.emptyList();
    }
    if (result instanceof ES6ExportSpecifier) {
      // A specifier is followed to what it refers to. Only the first resolved element is used, and
      // the result is empty when that element is missing or not a JSElement.
      ResolveResult[] resolveResults = ((ES6ExportSpecifier)result).multiResolve(false);
      PsiElement first = ContainerUtil.getFirstItem(JSResolveResult.toElements(resolveResults));
      return ContainerUtil.createMaybeSingletonList(first instanceof JSElement ? (JSElement)first : null);
    }
    // An alias or exported default binding is itself the default export.
    return ContainerUtil.createMaybeSingletonList((JSElement)result);
  }

  public static boolean isAsyncContext(@Nullable JSFunction function) {
    return JSPsiImplUtils.hasModifier(function, JSAttributeList.ModifierType.ASYNC);
  }

  @Contract("null -> false")
  public static boolean isAwaitExpression(@Nullable final PsiElement element) {
    // Any element that is not a prefix expression, null included, gives false; a prefix expression
    // counts only when its sign is the await keyword.
    final JSPrefixExpression expression = ObjectUtils.tryCast(element, JSPrefixExpression.class);
    if (expression != null) {
      return expression.getOperationSign() == JSTokenTypes.AWAIT_KEYWORD;
    }
    return false;
  }

  public static boolean isGeneratorContext(@Nullable final JSFunction parent) {
    // A null function is never a generator context.
    if (parent != null) {
      return parent.isGenerator();
    }
    return false;
  }

  public static boolean processExportAllDeclarations(@NotNull JSElement scopeElement, @NotNull JSModuleElementsProcessor processor,
                                                     Collection<PsiElement> visited) {
    // Only external modules can re-export everything. For other scopes, and in every other case,
    // the method returns true; results reach the caller only through the processor.
    if (!isExternalModule(scopeElement)) {
      return true;
    }
    PsiElement[] elements = JSStubBasedPsiTreeUtil.getChildrenByType(scopeElement, DECLARATIONS);
    // getChildrenByType may give null when there are no such children.
    if (elements == null) return true;
    for (PsiElement element : elements) {
      if (!(element instanceof ES6ExportDeclaration)) continue;
      ES6ExportDeclaration exp = (ES6ExportDeclaration)element;
      // Only export-all declarations that name a source module are followed here.
      if (!exp.isExportAll()) continue;
      ES6FromClause fromClause = exp.getFromClause();
      if (fromClause == null) continue;
      Collection<PsiElement> elementsFromClause = getFromClauseResolvedReferences(fromClause);
      for (PsiElement obj : elementsFromClause) {
        // Skips a target equal to the scope itself, so a module that re-exports from itself does
        // not recurse at once.
        if (obj instanceof JSElement && !obj.isEquivalentTo(scopeElement)) {
          // Created lazily once, then shared by all later targets of this loop and by their
          // recursive walks, so deeper cycles end through the visited check.
          if (visited == null) {
            visited = ContainerUtil.newHashSet();
          }
          // The re-exported module is walked with no evaluation context, and its return value is
          // ignored.
          processExportDeclarationInScope((JSElement)obj, processor, null, visited);
        }
      }
    }
    return true;
  }

  private static Collection<PsiElement> getFromClauseResolvedReferences(@NotNull ES6FromClause fromClause) {
    // Substitutes TypeScript export assignments. A resolved module without one is kept. A module
    // with one is replaced by whatever its initializer reference name resolves to, and contributes
    // nothing when that name is null.
    Collection<PsiElement> resolvedElements = fromClause.resolveReferencedElements();
    // The capacity is only a hint: one module can expand into several resolved elements.
    Collection<PsiElement> result = ContainerUtil.newArrayListWithCapacity(resolvedElements.size());
    for (PsiElement element : resolvedElements) {
      TypeScriptExportAssignment exportAssignment = TypeScriptPsiUtil.findExportAssignment(element);
      if (exportAssignment == null) {
        result.add(element);
        continue;
      }
      String referenceName = exportAssignment.getInitializerReference();
      if (referenceName != null) {
        JSTypeResolveResult results = TypeScriptImportHandler.getInstance().resolveName(referenceName, exportAssignment);
        result.addAll(results.getElements());
      }
    }
    return result;
  }

  @NotNull
  public static Collection<PsiElement> resolveDefaultExport(@Nullable ES6ImportExportDeclaration importExportDeclaration) {
    // A null declaration or a missing from clause gives no scopes, and so an empty result.
    ES6FromClause fromClause = importExportDeclaration != null ? importExportDeclaration.getFromClause() : null;
    Collection<PsiElement> elements = fromClause != null ? fromClause.resolveReferencedElements() : ContainerUtil.emptyList();
    // Whether TypeScript rules apply is taken from the dialect of the importing declaration, not
    // from the target modules.
    return resolveDefaultExport(elements, importExportDeclaration != null && DialectDetector.isTypeScript(importExportDeclaration));
  }

  @NotNull
  private static Collection<PsiElement> resolveDefaultExport(@NotNull Collection<PsiElement> scopes, boolean typescript) {
    // For each scope the first matching rule wins and adds its result. The rules are: default
    // exports; a TypeScript export assignment; in TypeScript, the external module itself as a
    // synthetic default; in JS, a file's exported elements or else the CommonJS file itself.
    // Scopes that are not JSElement are added as they are. A JS scope that matches no rule adds
    // nothing.
    List<PsiElement> result = new SmartList<>();
    for (PsiElement scope : scopes) {
      if (scope instanceof JSElement) {
        Collection<JSElement> exports = findDefaultExports(scope);
        if (exports.size() > 0) {
          result.addAll(exports);
          continue;
        }
        TypeScriptExportAssignment exportAssignment = TypeScriptPsiUtil.findExportAssignment(scope);
        if (exportAssignment != null) {
          result.add(exportAssignment);
          continue;
        }
        if (typescript && isExternalModule(scope)) {
          // Module augmentations never supply a synthetic default.
          if (scope instanceof TypeScriptModule && ((TypeScriptModule)scope).isAugmentation()) continue;
          TypeScriptConfig config = TypeScriptConfigUtil.getConfigForPsiFile(scope.getContainingFile());
          // When no tsconfig is found the config is null and the module still counts as its own
          // default; only an explicit config that disallows synthetic default imports excludes it.
          if (config != null && !config.allowSyntheticDefaultImports()) continue;
          result.add(scope);
          continue;
        }
        if (!typescript && scope instanceof JSFile) {
          // In plain JS, elements the file exports take precedence over treating the file as the
          // default.
          Collection<JSPsiElementBase> exportedElements = JSResolveUtil.getExportedElements((JSFile)scope);
          if (!exportedElements.isEmpty()) {
            result.addAll(exportedElements);
            continue;
          }
          // A CommonJS or possibly-CommonJS file without exported elements stands for its own
          // default export; an ES6 JS file without any default export adds nothing.
          if (((JSFile)scope).getModuleStatus() == JSFile.ModuleStatus.COMMONJS ||
              ((JSFile)scope).getModuleStatus() == JSFile.ModuleStatus.MAYBE_COMMONJS) {
            result.add(scope);
          }
        }
      } else {
        // Non-JS targets are returned unchanged as the default.
        result.add(scope);
      }
    }
    return result;
  }

  @NotNull
  public static ResolveResult[] resolveSymbolInModule(@NotNull String name, @NotNull PsiElement contextElement, @NotNull JSElement scope) {
    // Wraps the single scope so the same multi-module path, including the "default" branch and the
    // alias fallback, is used.
    return resolveSymbolInModules(name, contextElement, Collections.singleton(scope));
  }

  @NotNull
  private static ResolveResult[] resolveSymbolInModules(@NotNull String name,
                                                        @NotNull PsiElement contextElement,
                                                        @NotNull Collection<PsiElement> scopes) {
    // "default" bypasses the symbol walk completely; the TypeScript flag comes from the context
    // element.
    if (StringUtil.equals(name, DEFAULT_NAME)) {
      return JSResolveResult.toResolveResults(resolveDefaultExport(scopes, DialectDetector.isTypeScript(contextElement)));
    }
    ResolveResultSink resultSink = new ResolveResultSink(contextElement, name, true);
    // Every target module writes into the same sink, and the inner alias types from all of them
    // are gathered for the fallback below.
    List<JSType> innerAliases = processExportedSymbols(contextElement, scopes, resultSink);
    ResolveResult[] results = resultSink.getResultsAsResolveResults();
    // The alias-based index lookup runs only when no result is valid and at least one alias was
    // recorded.
    if (Arrays.stream(results).noneMatch(ResolveResult::isValidResult) && !innerAliases.isEmpty()) {
      results = resolveWithAliases(name, contextElement, innerAliases);
    }
    return results;
  }

  @NotNull
  public static ResolveResult[] resolveSymbolForSpecifier(@NotNull ES6ImportExportSpecifier specifier) {
    String referenceName = specifier.getReferenceName();
    ES6ImportExportDeclaration importExportDeclaration = specifier.getDeclaration();
    // An unnamed specifier, or one outside any import/export declaration, resolves to nothing.
    if (referenceName == null || importExportDeclaration == null) {
      return ResolveResult.EMPTY_ARRAY;
    }
    ES6FromClause fromClause = importExportDeclaration.getFromClause();
    if (fromClause != null) {
      // With a from clause the name is looked up in the target modules, after export assignments
      // have been substituted.
      return resolveSymbolInModules(referenceName, specifier, getFromClauseResolvedReferences(fromClause));
    }
    ResolveResultSink resultSink = new ResolveResultSink(specifier, referenceName, true);
    // Without a from clause only an export specifier gives results, since processSpecifier
    // resolves it in the enclosing export scope; an import specifier here gets an empty result.
    processSpecifier(specifier, resultSink);
    return resultSink.getResultsAsResolveResults();
  }

  /**
   * Returns inner aliases of exported symbols
   */
  @NotNull
  public static List<JSType> processSpecifier(@NotNull ES6ImportExportSpecifier propertySpecifier, @NotNull ResultSink results) {
    // A specifier outside a declaration yields no results and no aliases.
    ES6ImportExportDeclaration contextDecl = propertySpecifier.getDeclaration();
    if (contextDecl == null) {
      return Collections.emptyList();
    }
    ES6FromClause fromClause = contextDecl.getFromClause();
    if (fromClause != null) {
      // A from clause sends the lookup to the exported symbols of its resolved modules, which is
      // the only path that returns inner aliases.
      Collection<PsiElement> scopes = getFromClauseResolvedReferences(fromClause);
      return processExportedSymbols(propertySpecifier, scopes, results);
    }
    if (propertySpecifier instanceof ES6ExportSpecifier) {
      // A local export list names something declared in the nearest enclosing export scope of the
      // specifier.
      JSElement scope = getExportScope(propertySpecifier);
      if (scope != null) {
        QualifiedItemProcessor<?> processor = createSpecifierResolveProcessor(propertySpecifier, scope, results);
        // Skips export specifiers and aliases, so the lookup cannot land on export-list entries,
        // the specifier itself included; every other element goes to the dialect processor.
        JSResolveProcessorBase baseProcessor = new JSResolveProcessorBase(processor.getName()) {
          @Override
          public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
            if (element instanceof ES6ExportSpecifier) {
              return true;
            }
            if (element instanceof ES6ExportSpecifierAlias) {
              return true;
            }
            return processor.execute(element, state);
          }
        };
        JSStubBasedPsiTreeUtil.processDeclarationsInScope(scope, baseProcessor, false);
      }
    }
    // The local-scope path and the import-specifier case both return no inner aliases.
    return ContainerUtil.emptyList();
  }

  /**
   * Returns inner aliases of exported symbols
   */
  @NotNull
  private static List<JSType> processExportedSymbols(@NotNull PsiElement context, @NotNull Collection<PsiElement> scopes, @NotNull ResultSink results) {
    List<JSType> innerAliases = ContainerUtil.newSmartList();
    for (PsiElement scope : scopes) {
      // A fresh processor is built for each scope, but all of them write into the shared sink.
      QualifiedItemProcessor<?> processor = createSpecifierResolveProcessor(context, scope, results);
      JSDelegatingModuleElementsProcessor moduleProcessor = new JSDelegatingModuleElementsProcessor(processor);
      processSpecifierForScope(moduleProcessor, scope);
      // The wrapper recorded every type passed to its process method during the walk; those types
      // are collected here.
      ContainerUtil.addAllNotNull(innerAliases, moduleProcessor.getInnerAliases());
    }
    return innerAliases;
  }

  private static void processSpecifierForScope(@NotNull JSModuleElementsProcessor processor, PsiElement scope) {
    // JSON files expose the properties of their top-level object as exports.
    if (scope instanceof JsonFile) {
      processTopLevelDeclarationInJsonFile((JsonFile)scope, processor);
      return;
    }
    // Other non-JS targets contribute nothing.
    if (!(scope instanceof JSElement)) return;

    if (scope instanceof JSVariable) {
      // A variable target, which can come from export assignment substitution, contributes its
      // type members through the processor; a variable without a type contributes nothing.
      JSType possibleType = ((JSVariable)scope).getJSType();
      if (possibleType != null) {
        processor.process(possibleType, new JSEvaluateContext(scope.getContainingFile()), scope);
      }
    }
    else {
      // Any other JS element is walked as a module scope, and its return value is ignored.
      processExportDeclarationInScope((JSElement)scope, processor);
    }
  }

  private static void processTopLevelDeclarationInJsonFile(@NotNull JsonFile file, @NotNull JSModuleElementsProcessor processor) {
    final JsonValue value = file.getTopLevelValue();
    // A top-level array, literal or missing value exposes nothing.
    if (!(value instanceof JsonObject)) return;

    final JsonObject object = (JsonObject)value;
    final List<JsonProperty> list = object.getPropertyList();
    for (final JsonProperty property : list) {
      // The walk stops as soon as the processor returns false.
      if (!processor.execute(property, ResolveState.initial())) return;
    }
  }

  private static QualifiedItemProcessor<?> createSpecifierResolveProcessor(@NotNull PsiElement context,
                                                                           @NotNull PsiElement scope,
                                                                           @NotNull ResultSink results) {
    // The dialect comes from the target scope, while the processor is given the file of the
    // importing context.
    QualifiedItemProcessor<?> processor =
      JSDialectSpecificHandlersFactory.forElement(scope).createCompletionItemProcessor(results, context.getContainingFile());
    processor.setLocalResolve(true);
    processor.setTypeContext(true);
    processor.setSkipImplicitDeclarations(true);
    return processor;
  }

  public static void addInnerAliases(@NotNull List<? extends JSType> innerAliases, @NotNull BaseJSSymbolProcessor processor) {
    // Only namespace-typed aliases extend the processor's type hierarchy; other alias types are
    // ignored.
    for (JSType seed : innerAliases) {
      if (seed instanceof JSNamespace) {
        processor.addTypeHierarchy((JSNamespace)seed);
      }
    }
  }

  @Nullable
  public static JSElement getExportScope(@NotNull PsiElement element) {
    // Files and embedded blocks are outermost scopes themselves, so they give null. Otherwise the
    // search starts at the element's context, which keeps the element itself from matching.
    return element instanceof PsiFile || isEmbeddedBlock(element) ? null : getNonStrictExportScope(element.getContext());
  }

  @Nullable
  public static JSElement getNonStrictExportScope(@Nullable PsiElement context) {
    if (context == null) {
      return null;
    }
    // With strict set to false the context itself may match. The match is a TypeScript module, a
    // JS file or an embedded block, returned as a JSElement.
    return (JSElement)PsiTreeUtil.findFirstContext(context, false, ES6PsiUtil::isExportScope);
  }

  public static boolean isExportScope(@Nullable PsiElement element) {
    // Export scopes are TypeScript modules, JS files and embedded blocks whose element type is in
    // the embedded-contents set.
    return element instanceof TypeScriptModule || element instanceof JSFile || isEmbeddedBlock(element);
  }

  public static boolean isEmbeddedBlock(@Nullable PsiElement element) {
    return element instanceof JSEmbeddedContent &&
           JSExtendedLanguagesTokenSetProvider.EMBEDDED_CONTENTS.contains(((JSEmbeddedContent) element).getElementType());
  }

  public static boolean isEmbeddedModule(@Nullable final PsiElement element) {
    // Unlike isEmbeddedBlock, this checks the narrower module-embedded token set; isExternalModule
    // treats such content as a module on its own.
    return element instanceof JSEmbeddedContent &&
        JSExtendedLanguagesTokenSetProvider.MODULE_EMBEDDED_CONTENTS.contains(((JSEmbeddedContent) element).getElementType());
  }

  public static boolean processExportDeclarationInScope(@NotNull JSElement scope, @NotNull JSModuleElementsProcessor processor) {
    // Starts without an evaluation context and without a visited collection, so the top-level call
    // itself is not checked for cycles.
    return processExportDeclarationInScope(scope, processor, null, null);
  }

  public static boolean processExportDeclarationInScope(@NotNull JSElement scope,
                                                        @NotNull JSModuleElementsProcessor processor,
                                                        @Nullable JSEvaluationResultContext evaluateContext,
                                                        @Nullable Collection<PsiElement> visited) {
    // An already visited scope is skipped with true; with null visited no check happens at this
    // level.
    if (visited != null && !visited.add(scope)) return true;
    // Checked on every call, including each recursion into re-exported or required modules.
    ProgressManager.checkCanceled();

    boolean weakChecks = false;

    final boolean isTypeScript = DialectDetector.isTypeScript(scope);
    final boolean isTypeGuessed = evaluateContext != null && evaluateContext.isTypeGuessed();
    // Plain JS always allows CommonJS-style exports; in TypeScript they are allowed only when the
    // type was guessed. For example, a TS file with a non-guessed context skips the first two
    // phases.
    final boolean acceptsWeakContexts = !isTypeScript || isTypeGuessed;
    if (scope instanceof JSFile && acceptsWeakContexts && isAcceptableContext(evaluateContext)) {
      final JSFile file = (JSFile)scope;
      // The skip-implicit setting lives on a ResolveProcessor, which is either the processor
      // itself or the delegate of the module wrapper; any other processor leaves the setting
      // untouched.
      ResolveProcessor resolveProcessor = processor instanceof ResolveProcessor ? (ResolveProcessor) processor :
                                          processor instanceof JSDelegatingModuleElementsProcessor ?
                                          ((JSDelegatingModuleElementsProcessor) processor).myDelegate : null;
      boolean skipImplicitDeclarations = false;
      if (resolveProcessor != null) {
        // The value kept here is the skip-implicit setting before the walk. It is what
        // line 495 sets back after implicit declarations were forced off for both namespace walks.
        skipImplicitDeclarations = resolveProcessor.isSkipImplicitDeclarations();
        resolveProcessor.setSkipImplicitDeclarations(true);
      }

      Processor<JSPsiElementBase> processor1 = (JSPsiElementBase element) -> {
        // A nameless processor collects every member, so private or private-looking members are
        // left out; a lookup by a given name still sees them.
        if (resolveProcessor != null && resolveProcessor.getName() == null) {
          if (element.getAccessType() == JSAttributeList.AccessType.PRIVATE || JSVisibilityUtil.seemsToBePrivateSymbol(element.getName())) {
            return true;
          }
        }
        return processor.execute(element, ResolveState.initial());
      };
      // Members of both the "exports" and "module.exports" namespaces of the file go through the
      // same filter and processor.
      JSClassResolver.getInstance().processNamespaceMembers("exports", file, true, processor1);
      JSClassResolver.getInstance().processNamespaceMembers("module.exports", file, true, processor1);

      if (resolveProcessor != null) {
        // Restores the saved value so the caller's processor is left as it found it.
        resolveProcessor.setSkipImplicitDeclarations(skipImplicitDeclarations);
      }
    }

    // Unlike the namespace walk, this phase is not limited to acceptable contexts.
    if (scope instanceof JSFile && acceptsWeakContexts) {
      final JSType type = ((JSFile)scope).getExportsInnerAlias();
      if (type != null) {
        // The collection is created here so that modules reached through require() share one
        // visited collection.
        if (visited == null) {
          visited = ContainerUtil.newHashSet();
        }
        final Collection<PsiElement> visitedElements = visited;
        // The alias type is applied to the context and expanded. Each require() call type found is
        // resolved against this file, and every JS module it names is walked recursively with the
        // new context.
        JSApplyContextUtil.applyTypeToContext(type, evaluateContext, (newType, newContext) -> JSTypeUtils.processExpandedType(type1 -> {
          if (type1 instanceof JSRequireCallExpressionType) {
            final String moduleRef = ((JSRequireCallExpressionType)type1).getReferencedModule();
            Collection<PsiElement> elements = JSFileReferencesUtil.resolveModuleReference((JSFile) scope, moduleRef);
            for (PsiElement element : elements) {
              if (!(element instanceof JSElement)) continue;
              processExportDeclarationInScope((JSElement)element, processor, newContext, visitedElements);
            }
          }
          // Returning true keeps the expansion going over the remaining types.
          return true;
        }, newType));
        // Without a caller context a fresh one is built for this file.
        JSEvaluateContext context = evaluateContext != null ? JSEvaluateContext.fromEvaluationResultContext(evaluateContext) : new JSEvaluateContext((PsiFile)scope);
        // The raw alias type goes to the processor as well; the module wrapper records it as an
        // inner alias for the fallback lookup.
        processor.process(type, context, scope);
      }
      // Weak checks hold for a JS file that either has an exports alias or has no ES6 syntax;
      // TypeScript without a guessed type and non-file scopes always return false.
      weakChecks = type != null || !((JSFile)scope).hasES6Syntax();
    }

    // An existing filtering processor is reused rather than wrapped a second time.
    ES6ExportedElementsProcessor exportedElementsProcessor = processor instanceof ES6ExportedElementsProcessor ? (ES6ExportedElementsProcessor)processor : new ES6ExportedElementsProcessor(processor);
    // A JS file with both ES6 syntax and CommonJS exports goes through the phases above and this
    // one.
    boolean isES6Module = isTypeScript || scope instanceof TypeScriptModule || scope instanceof JSFile && ((JSFile)scope).hasES6Syntax();
    if (isES6Module && isAcceptableContext(evaluateContext)) {
      // Export-all sources are followed only when the declaration walk was not stopped early.
      boolean result = JSStubBasedPsiTreeUtil.processDeclarationsInScope(scope, exportedElementsProcessor, false);
      if (result) {
        processExportAllDeclarations(scope, processor, visited);
      }
      // Default export assignments are passed straight to the processor, without the
      // exported-elements filter. Other kinds of default export returned here are not forwarded,
      // and return values are ignored.
      Collection<JSElement> defaults = findDefaultExports(scope);
      for (JSElement default_ : defaults) {
        if (default_ instanceof ES6ExportDefaultAssignment) {
          processor.execute(default_, ResolveState.initial());
        }
      }
    }
    return weakChecks;
  }

  // A context is not acceptable when its top element to apply is a call
  private static boolean isAcceptableContext(@Nullable JSEvaluationResultContext evaluateContext) {
    // No context, or one with nothing left to apply, is always acceptable.
    if (evaluateContext == null || evaluateContext.isJSElementsToApplyEmpty()) return true;
    JSApplyContextElement topElementToApply = evaluateContext.peekJSElementToApply();
    return !(topElementToApply instanceof JSApplyCallElement);
  }

  @Deprecated
  public static PsiReference[] createImportExportFromClauseReferences(@NotNull PsiElement element, int startInElement, @NotNull String text,
                                                                      @Nullable PsiReferenceProvider provider) {
    // Kept only as a pass-through to JSFileReferencesUtil.
    return JSFileReferencesUtil.createImportExportFromClauseReferences(element, startInElement, text, provider);
  }

  public static boolean isElementCanBeExported(@NotNull PsiElement element) {
    // Only attribute-list owners can be exported, minus type members, parameters, properties,
    // fields and TypeScript types.
    return element instanceof JSAttributeListOwner &&
           !(element instanceof TypeScriptTypeMember) &&
           !(element instanceof JSParameter) &&
           !(element instanceof JSProperty) &&
           !(element instanceof JSField) &&
           !(element instanceof TypeScriptType);
  }

  @Contract("null->false")
  public static boolean isExternalModule(@Nullable PsiElement element) {
    // A JS file counts only with ES6 module status, so CommonJS files are not external modules
    // here.
    if (element instanceof JSFile) return ((JSFile)element).getModuleStatus() == JSFile.ModuleStatus.ES6;
    if (isEmbeddedModule(element)) return true;
    // A TypeScript module counts unless it is internal; null and all other elements give false.
    return element instanceof TypeScriptModule && !((TypeScriptModule)element).isInternal();
  }

  /**
   * Returns the nearest enclosing external module of the context
   *
   * @param context some element in scope
   * @return the external module, null if there is none
   */
  @Nullable
  public static PsiElement findExternalModule(@NotNull PsiElement context) {
    return findExternalModule(context, true);
  }

  @Nullable
  public static PsiElement findExternalModule(@NotNull PsiElement context, boolean strict) {
    // Non-strict lookup lets the context itself be the answer.
    if (!strict && isExternalModule(context)) {
      return context;
    }
    // Walks outward through export scopes. For example, an element inside an internal TS namespace
    // in an ES6 file first meets the namespace, which is not external, then the file, which is
    // returned.
    PsiElement element = getExportScope(context);
    while (element != null) {
      if (isExternalModule(element)) {
        return element;
      }
      // A file that is not external ends the search, since no export scope lies above it.
      if (element instanceof PsiFile) {
        return null;
      }
      element = getExportScope(element);
    }
    return null;
  }

  @NotNull
  private static ResolveResult[] resolveWithAliases(@NotNull String name,
                                                    @NotNull PsiElement contextElement,
                                                    @NotNull List<JSType> innerAliases) {
    // TypeScript never uses the alias fallback.
    if (DialectDetector.isTypeScript(contextElement)) return ResolveResult.EMPTY_ARRAY;
    if (innerAliases.isEmpty()) return ResolveResult.EMPTY_ARRAY;
    // The lookup walks all indexed symbols for the name, keeps only complete matches and takes the
    // namespace aliases as extra type hierarchy.
    WalkUpResolveProcessor processor = new WalkUpResolveProcessor(name, contextElement.getContainingFile(), contextElement);
    addInnerAliases(innerAliases, processor);
    processor.setAddOnlyCompleteMatches();
    JSIndexBasedResolveUtil.processAllSymbols(processor);
    return processor.getResults();
  }

  @Nullable
  public static ES6ImportCall getImportCallIfContinuationParameter(@NotNull JSParameterListElement parameterItem) {
    // Matches a parameter of a function expression passed as an argument, in any position and even
    // inside parentheses, to a "then" call on an import call, e.g. m in
    // import("./m").then(function (m) {}).
    JSFunctionExpression expression = ObjectUtils.tryCast(parameterItem.getDeclaringFunction(), JSFunctionExpression.class);
    if (expression == null) {
      return null;
    }

    PsiElement parent = JSUtils.getParentSkipParentheses(expression);
    JSArgumentList arguments = ObjectUtils.tryCast(parent, JSArgumentList.class);
    if (arguments == null) {
      return null;
    }

    JSCallExpression call = ObjectUtils.tryCast(arguments.getParent(), JSCallExpression.class);
    if (call == null) {
      return null;
    }

    JSReferenceExpression ref = ObjectUtils.tryCast(call.getMethodExpression(), JSReferenceExpression.class);
    if (ref == null) {
      return null;
    }

    // Parentheses around the import call are removed before the check, and the method name must be
    // exactly "then".
    JSExpression qualifier = JSUtils.unparenthesize(ref.getQualifier());
    return qualifier instanceof ES6ImportCall && StringUtil.equals(ref.getReferenceName(), "then") ?
           (ES6ImportCall)qualifier : null;
  }

  @Nullable
  public static ES6Decorator findDecoratorByName(@NotNull final JSAttributeListOwner attributeListOwner, final String... name) {
    final JSAttributeList attributeList = attributeListOwner.getAttributeList();
    // An owner without an attribute list has no decorators, and so gives null.
    final ES6Decorator[] decorators = attributeList != null ? attributeList.getDecorators() : ES6Decorator.EMPTY_ARRAY;
    return ContainerUtil.find(decorators, decorator -> {
      // Both @Foo and @Foo() match, since a call is reduced to its callee. The first decorator
      // whose reference matches any of the names is returned.
      JSExpression expr = decorator.getExpression();
      if (expr instanceof JSCallExpression) {
        expr = ((JSCallExpression)expr).getMethodExpression();
      }
      final JSReferenceExpression reExpr = ObjectUtils.tryCast(expr, JSReferenceExpression.class);
      return reExpr != null &&
             JSSymbolUtil.isAccurateReferenceExpressionName(reExpr, name);
    });
  }

  @Nullable
  public static PsiElement computeFromFileForImportExport(@Nullable final PsiElement element) {
    // The search uses the nearest enclosing import/export declaration through contexts.
    ES6ImportExportDeclaration declaration = PsiTreeUtil.getContextOfType(element, ES6ImportExportDeclaration.class);
    if (declaration == null) {
      return null;
    }
    final ES6FromClause fromClause = declaration.getFromClause();
    if (fromClause == null) {
      // Without a from clause only an export specifier has a source file: its own containing file.
      if (element instanceof ES6ExportSpecifier) {
        return element.getContainingFile();
      }
      return null;
    }
    final Collection<PsiElement> elements = fromClause.resolveReferencedElements();
    // Zero or several resolved modules are ambiguous and give null.
    if (elements.size() != 1) {
      return null;
    }
    return elements.iterator().next();
  }

  @Nullable
  public static PsiElement getExportDefaultElement(PsiElement element) {
    // The element itself counts when it is a default export assignment, a declaration written
    // "export default ...", or a specifier or alias named "default". Otherwise its direct context is checked.
    PsiElement exportElement = null;

    if (element instanceof ES6ExportDefaultAssignment || isDefaultExportThroughSpecifier(element) ||
        element instanceof com.intellij.lang.javascript.psi.JSElementBase && ((com.intellij.lang.javascript.psi.JSElementBase)element).isExportedWithDefault()) {
      exportElement = element;
    }
    else {
      // Only one level of context is checked, e.g. an expression directly under an export default
      // assignment.
      PsiElement parent = element.getContext();

      if (parent instanceof ES6ExportDefaultAssignment) {
        exportElement = parent;
      }
    }

    return exportElement;
  }

  private static boolean isDefaultExportThroughSpecifier(final PsiElement element) {
    // A specifier counts when its declared name is "default", an alias when its own name is.
    return element instanceof ES6ExportSpecifier && DEFAULT_NAME.equals(((ES6ExportSpecifier)element).getDeclaredName()) ||
           element instanceof ES6ExportSpecifierAlias && DEFAULT_NAME.equals(((ES6ExportSpecifierAlias)element).getName());
  }

  public static boolean isLocalClass(@NotNull final JSClass jsClass) {
    // A class is local when it is neither a default export nor declared with an explicit
    // namespace.
    return !jsClass.isExportedWithDefault() && !jsClass.isNamespaceExplicitlyDeclared();
  }

  public static void buildSignatureForDestructuringContainer(@NotNull JSDestructuringContainer container,
                                                             @NotNull StringBuilder builder,
                                                             boolean withInitializer) {
    // Object patterns print names and nested targets. For example, a shorthand a with initializer
    // 1, a renamed b: c and a rest d give "{a = 1, b: c, ...d}" when withInitializer is true, and
    // "{a, b: c, ...d}" otherwise. Any other container is handled as an array pattern.
    if (container instanceof JSDestructuringObject) {
      builder.append('{');

      JSDestructuringProperty[] properties = ((JSDestructuringObject)container).getProperties();
      boolean first = true;
      for (JSDestructuringProperty property : properties) {
        if (!first) {
          builder.append(", ");
        }
        first = false;
        if (property.isRest()) {
          builder.append("...");
        }
        else if (!(property instanceof JSDestructuringShorthandedProperty)) {
          builder.append(property.getName()).append(": ");
        }
        JSInitializerOwner literalOrReference = property.getDestructuringElement();
        if (literalOrReference != null) {
          buildSignatureForInitializerOwner(literalOrReference, builder, withInitializer);
        }
      }

      builder.append('}');
    }
    else {

      builder.append('[');
      boolean first = true;
      for (JSInitializerOwner initializerOwner : ((JSDestructuringArray)container).getElements()) {
        if (!first) {
          builder.append(", ");
        }
        first = false;
        // A null element is an array hole and prints nothing between separators, so [a, , b] stays
        // "[a, , b]".
        if (initializerOwner != null) {
          buildSignatureForInitializerOwner(initializerOwner, builder, withInitializer);
        }
      }
      JSDestructuringArrayRestElement restElement = ((JSDestructuringArray)container).getRestElement();
      if (restElement != null) {
        // The rest element comes after all positional elements, with a separator only when one was
        // printed.
        if (!first) builder.append(", ");
        builder.append("...");
        JSVariable variable = restElement.getVariable();
        if (variable != null) {
          buildSignatureForInitializerOwner(variable, builder, withInitializer);
        }
      }
      builder.append(']');
    }
  }

  private static void buildSignatureForInitializerOwner(@NotNull JSInitializerOwner initializerOwner,
                                                        @NotNull StringBuilder builder,
                                                        boolean withInitializer) {
    // Variables print their name, plus " = " and the initializer text when asked and one exists. A
    // nested destructuring element recurses into its target pattern, and other owners print
    // nothing.
    if (initializerOwner instanceof JSVariable) {
      builder.append(initializerOwner.getName());
      String text = ((JSVariable)initializerOwner).getLiteralOrReferenceInitializerText();
      if (withInitializer && text != null) {
        builder.append(" = ").append(text);
      }
    }
    else if (initializerOwner instanceof JSDestructuringElement) {
      JSDestructuringContainer target = ((JSDestructuringElement)initializerOwner).getTarget();
      if (target != null) {
        buildSignatureForDestructuringContainer(target, builder, withInitializer);
      }
    }
  }

  @Nullable
  public static String getInitializerReference(@NotNull JSExportAssignment exportAssignment) {
    // Only an unqualified reference, with parentheses removed, yields a name: Foo gives "Foo",
    // while a.b or a call gives null.
    JSExpression expression = JSUtils.unparenthesize(exportAssignment.getExpression());
    return expression instanceof JSReferenceExpression && ((JSReferenceExpression)expression).getQualifier() == null
           ? ((JSReferenceExpression)expression).getReferenceName() : null;
  }

  @Contract("null -> null")
  public static JSClass getES6ConstructorClass(@Nullable PsiElement element) {
    if (!(element instanceof JSFunction)) return null;
    // Only a constructor function literally named "constructor" maps to its containing class; any
    // other function gives null.
    if (JSResolveUtil.isConstructorFunction(element) && "constructor".equals(((JSFunction)element).getName())) {
      return JSUtils.getMemberContainingClass(element);
    }
    return null;
  }

  /**
   * Filters a declaration walk so that only exported elements reach the delegate, and takes the
   * lookup name from the delegate when it is a resolve processor.
   */
  public static class ES6ExportedElementsProcessor extends JSResolveProcessorBase {
    @NotNull
    private final PsiScopeProcessor myDelegate;

    public ES6ExportedElementsProcessor(@NotNull PsiScopeProcessor delegateProcessor) {
      super(delegateProcessor instanceof JSResolveProcessor ? ((JSResolveProcessor)delegateProcessor).getName() : null);
      myDelegate = delegateProcessor;
    }

    @Override
    public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
      if (element instanceof ES6ExportSpecifier) {
        ES6ImportExportDeclaration importExportDeclaration = ((ES6ExportSpecifier)element).getDeclaration();
        // A specifier of an export list without a from clause is skipped here.
        if (importExportDeclaration != null && importExportDeclaration.getFromClause() == null) {
          return true;
        }
        // Each valid target of a specifier is forwarded, and a false from the delegate stops the
        // whole walk.
        ResolveResult[] results = ((ES6ExportSpecifier)element).multiResolve(false);
        for (ResolveResult result : results) {
          if (result.isValidResult()) {
            PsiElement resultElement = result.getElement();
            if (resultElement != null && !myDelegate.execute(resultElement, state)) {
              return false;
            }
          }
        }
      }
      else if (ES6ImportHandler.isExported(element)) {
        return myDelegate.execute(element, state);
      }
      else if (myDelegate instanceof JSCandidateResultProcessor) {
        // A non-exported element is offered to a candidate-accepting delegate with a message key,
        // and the key differs when the element is exported as default instead of by name.
        String messageKey = element instanceof JSPsiElementBase && ((JSPsiElementBase)element).isExportedWithDefault()
                            ? "javascript.element.default.instead.named"
                            : "javascript.element.need.to.be.exported";
        ((JSCandidateResultProcessor)myDelegate).executeCandidateResult(element, messageKey);
      }
      // Elements that are not exported never stop the walk.
      return true;
    }
  }

  /**
   * Forwards every call to the wrapped processor while recording each type passed to process as an
   * inner alias. processExportedSymbols reads these aliases after the walk, and
   * processExportDeclarationInScope reaches myDelegate directly.
   */
  public static class JSDelegatingModuleElementsProcessor extends JSQualifiedItemProcessorBase implements JSModuleElementsProcessor {
    @NotNull
    private final List<JSType> myInnerAliases = new SmartList<>();
    @NotNull
    private final QualifiedItemProcessor<?> myDelegate;

    @NotNull
    public List<JSType> getInnerAliases() {
      return myInnerAliases;
    }

    public JSDelegatingModuleElementsProcessor(@NotNull QualifiedItemProcessor<?> delegate) {
      myDelegate = delegate;
    }

    @Override
    public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
      return myDelegate.execute(element, state);
    }

    @Nullable
    @Override
    public String getName() {
      return myDelegate.getName();
    }

    @Override
    public void process(@NotNull JSType type, @NotNull JSEvaluateContext evaluateContext, PsiElement source) {
      myDelegate.process(type, evaluateContext, source);
      // Every processed type is recorded after the delegate handled it; addInnerAliases later
      // keeps only the namespace types.
      myInnerAliases.add(type);
    }

    @Override
    public void executeCandidateResult(PsiElement element, String messageKey) {
      myDelegate.executeCandidateResult(element, messageKey);
    }
  }
}

/*
 * Resolves dotted qualified names such as a.b.c to PSI elements for JavaScript and TypeScript
 * code, starting from a context element given to the constructor. The first component is looked up
 * as a top-level name (an import(...) type, a module: prefix, or a subclass-defined upward walk).
 * Each later component is then searched inside the elements found for the one before it. After
 * every step, results are expanded: imports, export assignments and module references are followed
 * to their targets, with RecursionManager and visited sets stopping cycles. Subclasses supply the
 * top-level lookups, the nested resolver used for export-assignment names, and optional
 * post-processing or strict type filtering.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.codeInsight.completion.CompletionUtilCoreImpl;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.ecmascript6.resolve.JSModuleElementsProcessor;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.ecmascript6.TypeScriptModuleDeclarationsProcessor;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGlobalModuleExportDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.processors.JSModuleElementsResolveProcessor;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.psi.TypeScriptEntityName;
import com.intellij.lang.typescript.psi.TypeScriptExternalModuleReference;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.util.AstLoadingFilter;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JSQualifiedNameResolver {
  /**
   * Element the name is resolved relative to; its containing file is the base for import(...)
   * module references.
   */
  @NotNull
  protected final PsiElement myContext;
  /**
   * When true, plain variables are expanded and non-export scopes are searched through
   * processDeclarations; when false, a name inside such a scope finds nothing.
   */
  protected final boolean myAcceptableObjectScope;

  public JSQualifiedNameResolver(@NotNull final PsiElement context, boolean acceptObjectScopes) {
    myContext = context;
    myAcceptableObjectScope = acceptObjectScopes;
  }

  /**
   * Same as {@code JSQualifiedNameResolver(myContext, myAcceptableObjectScope)} constructor,
   * but allow to override in subclasses
   */
  @NotNull
  protected abstract JSQualifiedNameResolver createNestedResolver(@NotNull PsiElement context);

  /**
   * Empty or missing components give an empty list. For "a.b.c" the components are [a, b, c]: "a"
   * is looked up at top level with isQualifier true, then "b" (qualifier) and "c" (not a
   * qualifier) are searched in the previous step's results. The walk stops with an empty list as
   * soon as any step finds nothing.
   */
  @NotNull
  public final Collection<PsiElement> resolveQualifiedName(@NotNull final String qName) {
    final JSQualifiedNameImpl name = JSQualifiedNameImpl.fromQualifiedName(qName);
    final List<String> components = name.toComponents();
    if (components.isEmpty()) {
      return ContainerUtil.emptyList();
    }
    final String topLevelName = ContainerUtil.getFirstItem(components);
    if (topLevelName == null) {
      return ContainerUtil.emptyList();
    }
    final boolean isUnqualifiedName = components.size() == 1;
    final Collection<PsiElement> topLevelElements = getExpandedTopLevelElements(topLevelName, !isUnqualifiedName);

    if (isUnqualifiedName) {
      return postProcessResults(topLevelElements);
    } else {
      Collection<PsiElement> lastElements = topLevelElements;
      final List<String> localReferences = components.subList(1, components.size());
      for (int i = 0 ; i < localReferences.size(); i++) {
        ProgressManager.checkCanceled();
        final String currentName = localReferences.get(i);
        // Only the last component is not a qualifier; for [b, c] this is true at i = 0 and false
        // at i = 1.
        final boolean isQualifier = localReferences.size() - 1 != i;
        lastElements = getExpandedLocalElements(currentName, lastElements, isQualifier);
        if (lastElements.isEmpty()) return ContainerUtil.emptyList();
      }
      return postProcessResults(lastElements);
    }
  }

  /**
   * Hook applied only to the final result of resolveQualifiedName, not to intermediate steps; the
   * default returns the collection unchanged.
   */
  @NotNull
  public Collection<PsiElement> postProcessResults(@NotNull final Collection<PsiElement> elements) {
    return elements;
  }

  /**
   * Resolves a top-level name, handling {@code import(...)} types and {@code module:} prefixes separately.
   */
  @NotNull
  public final Collection<PsiElement> getTopLevelElements(@NotNull final String name, final boolean isQualifier) {
    // A name like import("./foo") is routed here whole, including its parentheses and quotes.
    if (name.startsWith("import(")) {
      return getTopLevelForImportType(name);
    } else if (name.startsWith("module:")) {
      return getTopLevelForModulePrefix(name);
    } else {
      // Plain identifiers are left to the subclass, which receives isQualifier so it can treat
      // names followed by further components differently.
      return getTopLevelElementsWalkUp(name, isQualifier);
    }
  }

  @NotNull
  protected abstract Collection<PsiElement> getTopLevelForModulePrefix(@NotNull String name);

  @NotNull
  protected abstract Collection<PsiElement> getTopLevelElementsWalkUp(@NotNull String name, boolean isQualifier);

  @NotNull
  private Collection<PsiElement> getExpandedTopLevelElements(final String topLevelName, final boolean isQualifier) {
    return expandElements(getTopLevelElements(topLevelName, isQualifier));
  }

  /**
   * When overridden to return true, expandElements keeps only named TypeScript type definitions
   * and type containers, and export scopes are searched with a strict-type declarations processor.
   */
  protected boolean isStrictTypeContext() {
    return false;
  }

  @NotNull
  public final Collection<PsiElement> getExpandedLocalElements(@NotNull final String name,
                                                               @NotNull final Collection<? extends PsiElement> scopes,
                                                               final boolean isQualifier) {
    return expandElements(getLocalElements(name, scopes, isQualifier));
  }

  /**
   * Results from every scope are concatenated in scope order, so the same name found in two scopes
   * yields two entries until expandElements removes duplicates.
   */
  @NotNull
  public final Collection<PsiElement> getLocalElements(@NotNull final String name,
                                                       @NotNull final Collection<? extends PsiElement> scopes,
                                                       final boolean isQualifier) {
    List<PsiElement> collectedElements = ContainerUtil.newSmartList();
    for (PsiElement scope : scopes) {
      Collection<? extends PsiElement> localElements = getLocalElements(name, scope, isQualifier);
      collectedElements.addAll(localElements);
    }

    return collectedElements;
  }

  /**
   * Duplicates are removed both before expansion, so each element is expanded once, and after it,
   * since different inputs can expand to the same target.
   */
  @NotNull
  public final Collection<PsiElement> expandElements(@NotNull final Collection<? extends PsiElement> rawTopLevelElements) {
    return rawTopLevelElements
      .stream()
      .distinct()
      .map(this::expandElement)
      .flatMap(Collection::stream)
      .filter(el -> !isStrictTypeContext() || isStrictTypeContextElement(el))
      .distinct()
      .collect(Collectors.toList());
  }

  private static boolean isStrictTypeContextElement(@NotNull final PsiElement el) {
    return TypeScriptPsiUtil.isNamedTypeContainerDefinition(el) || TypeScriptPsiUtil.isNamedTypeDefinition(el);
  }

  /**
   * The lambda runs under a recursion guard keyed on the element. If the same element is already
   * being expanded, the guard returns null instead of looping, and that case becomes an empty
   * list.
   */
  @NotNull
  public final Collection<PsiElement> expandElement(@NotNull final PsiElement element) {
    ProgressManager.checkCanceled();
    final Collection<PsiElement> results = RecursionManager.doPreventingRecursion(
      element, false,
      () -> {
        if (element instanceof TypeScriptImportStatement) {
          TypeScriptExternalModuleReference externalModuleReference = ((TypeScriptImportStatement)element).getExternalModuleReference();
          TypeScriptEntityName internalModuleReference =
            ((TypeScriptImportStatement)element).getInternalModuleReference();
          // An external module reference wins over an internal one; its resolved modules are
          // passed through export-assignment handling.
          if (externalModuleReference != null) {
            final Collection<PsiElement> resolveResults = externalModuleReference.multiResolve();
            return processExternalModules(resolveResults);
          } else if (internalModuleReference != null) {
            final Collection<PsiElement> rawElements = JSResolveResult.toElements(internalModuleReference.multiResolve(false));
            final Collection<PsiElement> elements = processWithResolveImportReferences(rawElements, ContainerUtil.newHashSet());
            // If the internal reference resolves to nothing, control falls through and the import
            // statement itself is returned.
            if (!elements.isEmpty()) {
              return elements;
            }
          }
        } else if (isImport(element)) {
          // Each top-level expansion starts with a fresh visited set, so cycle detection covers
          // only this chain of imports.
          final Collection<PsiElement> resolvedImports = resolveImport(element, ContainerUtil.newHashSet());
          if (!resolvedImports.isEmpty()) {
            return resolvedImports;
          }
        } else if (element instanceof TypeScriptGlobalModuleExportDeclaration) {
          return processExternalModules(new java.util.ArrayList<PsiElement>(((TypeScriptGlobalModuleExportDeclaration)element).getModules()));
        } else if (myAcceptableObjectScope &&
                   (element instanceof JSVariable)) {
          // Only in object-scope mode is a variable replaced, by the element computed for it by
          // calculateMeaningfulElement.
          return Collections.singletonList(JSStubBasedPsiTreeUtil.calculateMeaningfulElement(element));
        }
        // Elements that are not imports, module exports or accepted variables expand to
        // themselves.
        return Collections.singletonList(element);
      }
    );

    return results != null ? results : ContainerUtil.emptyList();
  }

  /**
   * Import elements are replaced by what they resolve to; other elements are kept as they are. The
   * same visited set is threaded through every resolveImport call, so an import met twice in one
   * chain contributes nothing the second time.
   */
  @NotNull
  private Collection<PsiElement> processWithResolveImportReferences(@NotNull final Collection<? extends PsiElement> elements,
                                                                    @Nullable final Set<PsiElement> visited) {
    if (elements.isEmpty()) {
      return ContainerUtil.emptyList();
    }
    final List<PsiElement> result = ContainerUtil.newSmartList();
    for (PsiElement importResolveElement : elements) {
      if (isImport(importResolveElement)) {
        final Collection<PsiElement> resolved = resolveImport(importResolveElement, visited);
        result.addAll(resolved);
      } else {
        result.add(importResolveElement);
      }
    }
    return result;
  }

  /**
   * The element kinds treated as redirects: ES6 specifiers, bindings and aliases, TypeScript
   * import statements and export assignments.
   */
  private static boolean isImport(@Nullable final PsiElement element) {
    return element instanceof ES6ImportExportSpecifier ||
           element instanceof ES6ImportedBinding ||
           element instanceof TypeScriptImportStatement ||
           element instanceof ES6ImportExportSpecifierAlias ||
           element instanceof JSExportAssignment;
  }

  /**
   * A top-level container that has an export assignment is replaced by that assignment's target.
   * Any other module, or a container without such an assignment, is returned unchanged.
   */
  @NotNull
  private Collection<PsiElement> processExternalModules(@NotNull final Collection<PsiElement> modules) {
    if (modules.isEmpty()) {
      return ContainerUtil.emptyList();
    }
    List<PsiElement> result = ContainerUtil.newSmartList();
    for (PsiElement element : modules) {
      if (TypeScriptPsiUtil.isTopLevelContainer(element)) {
        TypeScriptExportAssignment exportAssignment = TypeScriptPsiUtil.findExportAssignment(element);
        if (exportAssignment != null) {
          result.addAll(processAssignExpression(exportAssignment));
          continue;
        }
      }

      result.add(element);
    }

    return result;
  }

  /**
   * There are three routes. A string initializer reference is resolved by a nested resolver. A
   * class expression is returned directly. A reference expression is resolved and its import
   * targets followed. Any other expression gives an empty list.
   */
  @NotNull
  private Collection<PsiElement> processAssignExpression(@NotNull JSExportAssignment assignment) {
    String referenceName = assignment.getInitializerReference();
    if (referenceName != null) {
      final JSQualifiedNameResolver resolver = createNestedResolver(assignment);
      // A fresh visited set is used here because this chain starts from a new name lookup.
      return processWithResolveImportReferences(resolver.resolveQualifiedName(referenceName), ContainerUtil.newHashSet());
    }
    // The stub is tried first. The syntax tree of the containing file is loaded explicitly only
    // when the stub has no element, since getExpression may need the tree.
    JSElement expression = assignment.getStubSafeElement();
    if (expression == null) {
      expression = AstLoadingFilter.forceAllowTreeLoading(assignment.getContainingFile(), () -> assignment.getExpression());
    }
    if (expression instanceof JSClass) return Collections.singletonList(expression);
    if (expression instanceof JSReferenceExpression) {

      // Null is passed as the visited set, so resolveImport does no duplicate check along this
      // chain.
      return processWithResolveImportReferences(
        JSResolveResult.toElements(((JSReferenceExpression)expression).multiResolve(false)),
        null
      );
    }
    return ContainerUtil.emptyList();
  }

  @NotNull
  protected final Collection<PsiElement> resolveImport(@NotNull PsiElement element, @Nullable final Set<PsiElement> visited) {
    // add returns false for an element already in the set, so a cycle such as a re-export that
    // leads back to itself yields an empty list instead of recursing.
    if (visited != null) {
      if (!visited.add(element)) {
        return ContainerUtil.emptyList();
      }
    }
    if (element instanceof TypeScriptImportStatement) {
      // Each branch resolves one level and then re-enters processWithResolveImportReferences, so
      // chains of imports are followed until non-import elements remain.
      return processWithResolveImportReferences(((TypeScriptImportStatement)element).findReferencedElements(), visited);
    } else if (element instanceof ES6ImportExportSpecifier) {
      return processWithResolveImportReferences(JSResolveResult.toElements(((ES6ImportExportSpecifier)element).resolveOverAliases()), visited);
    } else if (element instanceof ES6ImportedBinding) {
      return processWithResolveImportReferences(((ES6ImportedBinding)element).findReferencedElements(), visited);
    } else if (element instanceof ES6ImportExportSpecifierAlias) {
      // An alias is followed through its specifier; if no specifier is found, the alias itself is
      // returned below.
      final ES6ImportExportSpecifier specifier = ((ES6ImportExportSpecifierAlias)element).findSpecifierElement();
      if (specifier != null) {
        return processWithResolveImportReferences(JSResolveResult.toElements(specifier.resolveOverAliases()), visited);
      }
    } else if (element instanceof JSExportAssignment) {
      return processAssignExpression((JSExportAssignment)element);
    }
    return Collections.singletonList(element);
  }

  /**
   * Enums are matched by field name and give the first matching field. Export scopes such as
   * modules are searched for declarations by name. Other scopes are searched only when object
   * scopes are accepted.
   */
  @NotNull
  protected final Collection<? extends PsiElement> getLocalElements(@NotNull final String name,
                                                                    @NotNull final PsiElement scopeElement,
                                                                    final boolean isQualifier) {
    if (scopeElement instanceof TypeScriptEnum) {
      for (JSField field : ((TypeScriptEnum)scopeElement).getFields()) {
        if (name.equals(field.getName())) {
          return Collections.singleton(field);
        }
      }

      return ContainerUtil.emptyList();
    }

    if (ES6PsiUtil.isExportScope(scopeElement)) {
      final TypeScriptModuleDeclarationsProcessor processor = new TypeScriptModuleDeclarationsProcessor(name, isStrictTypeContext(), true);
      // A qualifier (e.g. "b" in a.b.c) is searched without exported elements, so export
      // specifiers are skipped and export-all declarations are not followed. The final component
      // includes them.
      final boolean includeExportedElements = !isQualifier;
      processES6DeclarationsInScope((JSElement)scopeElement, processor, includeExportedElements);
      return processor.getResults();
    } else if (myAcceptableObjectScope) {
      // Statics are processed here, so static members of the scope can match.
      final ResolveResult[] results = processDeclarationsForScope(name, scopeElement, true);
      return JSResolveResult.toElements(results);
    } else {
      return ContainerUtil.emptyList();
    }
  }

  /**
   * Collects declarations named name directly in scopeElement, using the dialect's qualified item
   * processor with local resolve on. scopeElement is passed as both the last parent and the place.
   */
  @NotNull
  public static ResolveResult[] processDeclarationsForScope(@NotNull final String name,
                                                            @NotNull final PsiElement scopeElement,
                                                            boolean statics) {
    ResolveResultSink sink = new ResolveResultSink(scopeElement, name, true);

    final QualifiedItemProcessor<ResolveResultSink> processor =
      JSDialectSpecificHandlersFactory.forElement(scopeElement).createQualifiedItemProcessor(sink, scopeElement);
    processor.getAccessibilityProcessingHandler().setProcessStatics(statics);
    processor.setLocalResolve(true);
    scopeElement.processDeclarations(processor, ResolveState.initial(), scopeElement, scopeElement);
    return sink.getResultsAsResolveResults();
  }

  public static boolean processES6DeclarationsInScope(@NotNull JSElement scope,
                                                      @NotNull PsiScopeProcessor processor,
                                                      final boolean exportedElements) {
    // When getOriginalElement yields null, nothing is processed and true is returned.
    scope = CompletionUtilCoreImpl.getOriginalElement(scope);
    if (scope == null) {
      return true;
    }
    final Ref<Boolean> result = Ref.create(true);
    // The wrapper filters elements by exportedElements and always returns true, so every
    // declaration in the scope is visited. Any false from the wrapped processor is remembered in
    // result.
    final JSResolveProcessorBase delegatingProcessor = new JSResolveProcessorBase(processor) {
      @Override
      public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
        // declarations under a default export are skipped when exported elements are included
        if (exportedElements && element instanceof JSPsiElementBase &&
            element.getParent() instanceof ES6ExportDefaultAssignment)
        {
          return true;
        }
        if (!exportedElements && element instanceof ES6ExportSpecifier) {
          return true;
        }
        // result.get() is evaluated after execute, so the wrapped processor is called even after
        // an earlier false.
        result.set(processor.execute(element, state) && result.get());
        return true;
      }
    };

    JSStubBasedPsiTreeUtil.processDeclarationsInScope(scope, delegatingProcessor, false);

    // A false from any declaration stops here, and export-all declarations are not processed.
    if (!result.get()) {
      return false;
    } else {
      // Export-all processing needs a JSModuleElementsProcessor, so a plain processor is wrapped.
      final JSModuleElementsProcessor moduleElementsProcessor = processor instanceof JSModuleElementsResolveProcessor
                                                                ? (JSModuleElementsResolveProcessor)processor
                                                                : new JSModuleElementsResolveProcessor(processor);
      // Export-all declarations are processed only when exported elements are requested; otherwise
      // true is returned after the direct declarations.
      return !exportedElements || ES6PsiUtil.processExportAllDeclarations(scope, moduleElementsProcessor, null);
    }
  }

  @NotNull
  protected final Collection<PsiElement> getTopLevelForImportType(@NotNull String name) {
    // For import("./foo"), the text between "import(" and the final ")" is "./foo" with its
    // quotes, which are then removed. A name without a closing parenthesis, or with nothing
    // inside, gives an empty list.
    if (!name.endsWith(")")) {
      return Collections.emptyList();
    }
    final String moduleRef = JSStringUtil.unquoteAndUnescapeString(
      name.substring("import(".length(), name.length() - 1));
    if (moduleRef.isEmpty()) {
      return Collections.emptyList();
    }
    final PsiFile scope = myContext.getContainingFile();
    // The module is resolved relative to the file containing myContext, and the result is merged
    // with any augmentations visible from myContext.
    Collection<PsiElement> elements = JSFileReferencesUtil.resolveModuleReference(scope, moduleRef);
    return JSFileReferencesUtil.mergeWithAugmentations(myContext, elements);
  }

}

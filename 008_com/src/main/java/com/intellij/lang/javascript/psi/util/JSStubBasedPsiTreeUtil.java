/*
 * Resolves names and walks JavaScript and TypeScript declaration trees, reading the stub tree
 * whenever an element holds one and falling back to the AST otherwise. Local resolution starts in
 * processDeclarationsInScope, which finds the enclosing scope through getContextOfType and then
 * takes either the stub path (JSScopeNamesCache plus the nearest-first ordering in
 * findElementsInStubScopeWithContext) or the AST path (JSTreeUtil declaration holders).
 * calculateMeaningfulElements follows variable initializers, imports, aliases, require calls and
 * export assignments recursively, sharing one visited set to break cycles, and
 * calculatePossibleFunctions builds on it to find callable signatures. The remaining helpers
 * (descendants, siblings, doc comments, returned expressions, child streams) each check for a stub
 * first, so callers can use them without forcing the file's tree to load when stubs suffice.
 */
package com.intellij.lang.javascript.psi.util;

import com.intellij.codeInsight.completion.CompletionUtilCoreImpl;
import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.javascript.JSFunctionWithSubstitutor;
import com.intellij.lang.ASTNode;
import com.intellij.lang.FileASTNode;
import com.intellij.lang.ecmascript6.ES6ElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6Class;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedExportedDefaultBinding;
import com.intellij.lang.ecmascript6.psi.ES6Property;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.ecmascript6.TypeScriptSignatureChooser;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.frameworks.amd.JSAmdModulesIndex;
import com.intellij.lang.javascript.frameworks.amd.JSAmdPsiUtil;
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil;
import com.intellij.lang.javascript.frameworks.gcl.JSGclModuleReference;
import com.intellij.lang.javascript.frameworks.gcl.JSGclReferenceContributor;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSImplicitElementProvider;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.impl.JSDestructuringPropertyReference;
import com.intellij.lang.javascript.psi.impl.JSFileImpl;
import com.intellij.lang.javascript.psi.impl.JSLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSScopeNamesCache;
import com.intellij.lang.javascript.psi.resolve.processors.JSResolveProcessor;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.JSLiteralExpressionStub;
import com.intellij.lang.javascript.psi.stubs.JSObjectLiteralExpressionStub;
import com.intellij.lang.javascript.psi.stubs.TypeScriptProxyImplicitElementWithBackingItem;
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitFunctionImpl;
import com.intellij.lang.javascript.psi.stubs.impl.StubTreeUtil;
import com.intellij.lang.javascript.psi.types.evaluable.JSReferenceType;
import com.intellij.lang.javascript.psi.types.evaluable.JSRequireCallExpressionType;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWithId;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.ResolveState;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LazyParseablePsiElement;
import com.intellij.psi.impl.source.tree.TreeUtil;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.ObjectStubBase;
import com.intellij.psi.stubs.PsiFileStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.AstLoadingFilter;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.indexing.IdFilter;

import gnu.trove.THashSet;
import gnu.trove.TIntObjectHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** @noinspection unchecked*/
public class JSStubBasedPsiTreeUtil {

  /**
   * Element types that buildStubBasedNamesMap collects as declarations of a scope: type members,
   * functions, classes, variables, modules, definition expressions, the ES6 import and export
   * specifiers with their aliases and default bindings, TypeScript import statements and type
   * aliases. Package-private, so other code in this package can reuse it.
   */
  static final TokenSet DECLARATIONS_TOKEN_SET =
    TokenSet.orSet(TypeScriptElementTypes.TYPE_MEMBERS, JSElementTypes.FUNCTION_DECLARATIONS,
                   JSExtendedLanguagesTokenSetProvider.CLASSES, JSExtendedLanguagesTokenSetProvider.VARIABLES,
                   JSExtendedLanguagesTokenSetProvider.MODULES,
                   TokenSet.create(JSStubElementTypes.DEFINITION_EXPRESSION,
                                   ES6ElementTypes.IMPORT_SPECIFIER,
                                   ES6ElementTypes.IMPORT_SPECIFIER_ALIAS,
                                   ES6ElementTypes.IMPORTED_BINDING,
                                   ES6ElementTypes.EXPORT_SPECIFIER,
                                   ES6ElementTypes.EXPORT_SPECIFIER_ALIAS,
                                   ES6ElementTypes.EXPORTED_DEFAULT_BINDING,
                                   TypeScriptElementTypes.IMPORT_STATEMENT,
                                   JSStubElementTypes.TYPESCRIPT_TYPE_ALIAS));

  /**
   * Used as the stopAt set in findReturnedExpressions, so return statements that belong to nested
   * functions are not collected for the outer one.
   */
  private static final TokenSet FUNCTIONS_TOKEN_SET = TokenSet.orSet(JSElementTypes.FUNCTION_DECLARATIONS,
                                                                     JSElementTypes.FUNCTION_EXPRESSIONS);

  /**
   * Target set for the stub walk over a function body in findReturnedExpressions.
   */
  private static final TokenSet RETURN_STATEMENT_TOKEN_SET = TokenSet
    .create(JSStubElementTypes.RETURN_STATEMENT);

  /**
   * Orders elements by stub id when both are stub-based and both currently hold an ObjectStubBase
   * green stub; any other pair is compared by text offset. findElementsInStubScopeWithContext
   * binary-searches the scope's declaration list with it, so that list must be sorted in the same
   * order for the search to find the right insertion point.
   */
  private static final Comparator<PsiElement> TEXT_OFFSET_COMPARATOR = (@NotNull PsiElement a, @NotNull PsiElement b) -> {
    if (a instanceof StubBasedPsiElementBase && b instanceof StubBasedPsiElementBase) {
      StubElement<?> aStub = ((StubBasedPsiElementBase<?>)a).getGreenStub();
      StubElement<?> bStub = ((StubBasedPsiElementBase<?>)b).getGreenStub();
      if (aStub instanceof ObjectStubBase && bStub instanceof ObjectStubBase) {
        return Integer.compare(((ObjectStubBase<?>)aStub).getStubId(), ((ObjectStubBase<?>)bStub).getStubId());
      }
    }
    return Integer.compare(a.getTextOffset(), b.getTextOffset());
  };
  /**
   * Used as the stopAt predicate by calculateTargetElement: it answers true, so following stops,
   * for every element that is neither import-like nor a CommonJS export definition. Variables
   * initialized by a require call, TypeScript import statements, ES6 specifier aliases, default
   * bindings and export assignments answer false, as do definition expressions and shorthand ES6
   * properties whose qualified namespace is an export namespace, so resolution keeps following
   * them to the real target.
   */
  private static final Predicate<PsiElement> IS_TARGET = element -> {
    boolean isImport = false;

    if (element instanceof JSVariable) {
      // The nearest initializer is read stub-safely, so a destructured variable such as one from a
      // require result is still seen as an import.
      JSExpression initializer = JSDestructuringUtil.getNearestInitializerStubSafely((JSVariable)element);
      isImport = initializer instanceof JSCallExpression && ((JSCallExpression)initializer).isRequireCall();
    }
    else if (element instanceof TypeScriptImportStatement ||
             element instanceof ES6ImportExportSpecifierAlias ||
             element instanceof ES6ImportedExportedDefaultBinding ||
             element instanceof JSExportAssignment) {
      isImport = true;
    }

    if (isImport) {
      return false;
    }
    boolean isExport = false;
    // Shorthand properties are tested here as well, which is why both kinds are cast to
    // JSElementBase to reach getJSNamespace.
    if (element instanceof JSDefinitionExpression || (element instanceof ES6Property && ((ES6Property)element).isShorthanded())) {
      JSQualifiedName name = ((JSElementBase)element).getJSNamespace().getQualifiedName();
      isExport = CommonJSUtil.isExportNamespace(name);
    }

    return !isExport;
  };
  /**
   * Stop rule for semantic highlighting: the same as IS_TARGET, except that a property whose
   * initializer is a reference (one whose getInitializerReference is non-null) is followed
   * further, so it is highlighted as what it refers to.
   */
  private static final Predicate<PsiElement> SEMANTIC_HIGHLIGHTING_STOP_AT = element -> {
    if (!IS_TARGET.test(element)) {
      return false;
    }
    if (element instanceof JSProperty && ((JSProperty)element).getInitializerReference() != null) {
      return false;
    }
    return true;
  };
  /**
   * When a referenced element is a plain parameter (not a TypeScript field parameter),
   * calculateMeaningfulElements returns the element that referred to it instead of descending into
   * it.
   */
  private static final Predicate<PsiElement> SEMANTIC_HIGHLIGHTING_STOP_BEFORE =
    element -> element instanceof JSParameter && !TypeScriptPsiUtil.isFieldParameter((JSParameter)element);

  @Nullable
  public static PsiElement resolveLocally(@NotNull String name, @NotNull PsiElement context) {
    // Definition expressions are included by default.
    return resolveLocally(name, context, true);
  }

  @Nullable
  public static PsiElement resolveLocally(@NotNull String name, @NotNull PsiElement context, boolean includeDefinitions) {
    // Only simple identifiers are resolved; any dotted name yields null without searching. The
    // first-match processor ends the walk at the first acceptable declaration, searching the
    // current scope and then its enclosing scopes.
    if (name.contains(".")) return null;
    JSFindFirstResolveProcessor processor = new JSFindFirstResolveProcessor(name, includeDefinitions);
    processDeclarationsInScope(context, processor, true);
    return processor.getResult();
  }

  /**
   * @param name    local name you want to resolve
   * @param context context of resolve
   * @return list psiElement in different branches of conditions including visible branches of context.
   * If there are several results for specific branches, hyperposition of results is returned for them
   */
  @NotNull
  public static List<PsiElement> resolveLocallyWithMergedResults(@NotNull String name, @NotNull PsiElement context) {
    // Unlike resolveLocally, definition expressions are excluded by default.
    return resolveLocallyWithMergedResults(name, context, false);
  }

  @NotNull
  public static List<PsiElement> resolveLocallyWithMergedResults(@NotNull String name, @NotNull PsiElement context,
                                                                 boolean includeDefinitions) {
    // Dotted names give an empty list; otherwise every scope up to the file or embedded content is
    // searched and the processor merges what it finds.
    if (name.contains(".")) return Collections.emptyList();
    JSMergeResolveProcessor processor = new JSMergeResolveProcessor(name, includeDefinitions);
    processDeclarationsInScope(context, processor, true);
    return processor.getResults();
  }

  /**
   * Returns false only when the processor asked to stop. A completion copy is mapped back to its
   * original element (coalesce keeps the given context when there is none), so the search runs
   * over the real file. Only a JSResolveProcessor supplies a name; other processors get null and
   * are offered every declaration, which also decides whether the stub path may use the per-name
   * cache.
   */
  public static boolean processDeclarationsInScope(@NotNull PsiElement context,
                                                   @NotNull PsiScopeProcessor processor,
                                                   boolean includeParentScopes) {
    context = ObjectUtils.coalesce(CompletionUtilCoreImpl.getOriginalElement(context), context);
    JSElement scope = getScope(context);

    // Returning true means "keep going" to the caller, as nothing was rejected.
    if (scope == null) return true; // no scope with declarations

    String name = processor instanceof JSResolveProcessor ? ((JSResolveProcessor)processor).getName() : null;
    // The choice is made once, by whether the scope holds a stub right now; the AST path is used
    // whenever the tree is already loaded or no stub exists.
    if (!hasStub(scope)) {
      return processDeclarationsInScopeAstBased(context, scope, processor, name, includeParentScopes);
    }

    return processDeclarationsInScopeStubBased(context, scope, processor, name, includeParentScopes);
  }

  @Nullable
  private static JSElement getScope(@NotNull PsiElement context) {
    final PsiElement scope = getContextOfType(context, JSTreeUtil.ScopeTypesHolder.SCOPE_TYPES, false);

    return scope instanceof TypeScriptInterface ? ((TypeScriptInterface)scope).getBody() : (JSElement)scope;
  }

  /**
   * A stub-based element counts only if its stub is currently present; a file counts if it has a
   * stub tree.
   */
  private static boolean hasStub(@NotNull PsiElement scope) {
    return scope instanceof StubBasedPsiElementBase && ((StubBasedPsiElementBase<?>)scope).getStub() != null ||
           scope instanceof PsiFileImpl && ((PsiFileImpl)scope).getStubTree() != null;
  }

  /**
   * True when the element either holds a green stub or its element type would create a stub for
   * its node, so an element with a loaded AST still qualifies when it is of a stubbed kind.
   */
  public static boolean isStubBased(@NotNull PsiElement element) {
    return element instanceof StubBasedPsiElementBase &&
           (((StubBasedPsiElementBase<?>)element).getGreenStub() != null ||
            ((StubBasedPsiElementBase<?>)element).getElementType().shouldCreateStub(element.getNode()));
  }

  ////////////////////////////////////////////  Stubs  /////////////////////////////////////////////////////
  private static boolean processDeclarationsInScopeStubBased(@NotNull PsiElement context,
                                                            @NotNull JSElement scope,
                                                            @NotNull PsiScopeProcessor processor,
                                                            @Nullable String name,
                                                            boolean includeParentScopes) {
    // Walks outward scope by scope using strict getContextOfType, so each step moves to a scope
    // strictly above the previous one. After each scope the context becomes that scope, so the
    // outer scope orders its declarations relative to where the inner scope sits. The loop ends
    // early at a file or embedded content, after the first scope when parents are excluded, or as
    // soon as the processor stops.
    for (; scope != null; scope = (JSElement)getContextOfType(scope, JSTreeUtil.ScopeTypesHolder.SCOPE_TYPES, true)) {
      if (!processDeclarationsInScopeStubBased(context, scope, processor, name)) return false;
      if (!includeParentScopes || scope instanceof PsiFile || scope instanceof JSEmbeddedContent) return true;
      context = scope;
    }
    return true;
  }

  private static boolean processDeclarationsInScopeStubBased(@NotNull PsiElement context,
                                                            @NotNull JSElement scope,
                                                            @NotNull PsiScopeProcessor processor,
                                                            @Nullable String name) {
    // When the scope itself is the context and a name is known, there is no position to order
    // around, so the per-name cache is used; otherwise declarations are ordered nearest-first
    // around the context and filtered by name.
    List<JSElement> elements =
      (scope == context && name != null) ? JSScopeNamesCache.findNamedElementsInStubScope(name, scope) : findElementsInStubScopeWithContext(context, scope, name);
    for (PsiElement element : elements) {
      // Every element starts with a fresh initial ResolveState; a false answer stops the whole
      // search.
      if (!processor.execute(element, ResolveState.initial())) {
        return false;
      }
    }
    return true;
  }

  @NotNull
  public static TIntObjectHashMap<Object> buildStubBasedNamesMap(@NotNull PsiElement scope) {
    TIntObjectHashMap<Object> defs = new TIntObjectHashMap<>();
    final List<PsiElement> declarations = new ArrayList<>();

    addDescendantsRecursively(scope, DECLARATIONS_TOKEN_SET, JSExtendedLanguagesTokenSetProvider.SCOPE_ELEMENTS, scope, null, declarations);

    for (PsiElement declaration : declarations) {
      String name = extractName(declaration);

      if (name != null && isAcceptableDeclaration(declaration)) {
        JSScopeNamesCache.addElementCompact(defs, (JSElement)declaration, name.hashCode());
      }
    }

    return defs;
  }

  @NotNull
  private static List<JSElement> findElementsInStubScopeWithContext(@NotNull PsiElement context, @NotNull JSElement scope, @Nullable String name) {
    final List<JSElement> declarations = JSScopeNamesCache.getNamedElementsInScope(scope, name, true);
    final List<JSElement> result = ContainerUtil.newSmartList();

    int declarationsBeforeContext = 0;
    // Ordering is only computed for a named lookup with at least two candidates; otherwise the
    // cache order is kept as is.
    if (name != null && declarations.size() > 1) {
      declarationsBeforeContext = Collections.binarySearch(declarations, context, TEXT_OFFSET_COMPARATOR);
      if (declarationsBeforeContext < 0) {
        // A negative binary-search result r encodes the insertion point as -r - 1, e.g. -4 gives
        // 3. When the context itself is found, its own index is used, so it falls into the forward
        // part.
        declarationsBeforeContext = -declarationsBeforeContext - 1;
      }
    }

    for (int i = 0; i < declarations.size(); i++) {
      // For i below the split point, index split - i - 1 walks backward from the nearest preceding
      // declaration.
      final JSElement declaration = declarations.get(i < declarationsBeforeContext ? declarationsBeforeContext - i - 1 : i);
      final String extractedName = extractName(declaration);

      // The name is checked again here because the cache lookup is filtered by name only as far as
      // the cache itself does.
      if ((name == null || name.equals(extractedName)) && isAcceptableDeclaration(declaration)) {
        result.add(declaration);
      }
    }

    return result;
  }


  /**
   * Decides which collected declarations count as names in a scope. Definition expressions count
   * only when getNamespace() is null; import and export specifiers count only without an alias,
   * the alias types being collected separately through DECLARATIONS_TOKEN_SET; any other named
   * element counts; everything else is rejected. The order of checks matters, since a definition
   * expression is judged by its namespace first.
   */
  private static boolean isAcceptableDeclaration(@NotNull PsiElement declaration) {
    if (declaration instanceof JSDefinitionExpression) {
      JSDefinitionExpression definitionExpression = (JSDefinitionExpression)declaration;
      return definitionExpression.getNamespace() == null;
    }
    else if (declaration instanceof ES6ImportExportSpecifier) {
      return ((ES6ImportExportSpecifier)declaration).getAlias() == null;
    }
    else if (declaration instanceof JSNamedElement) {
      return true;
    }
    return false;
  }

  @Nullable
  private static String extractName(@NotNull PsiElement declaration) {
    if (declaration instanceof JSDefinitionExpression) {
      JSDefinitionExpression definitionExpression = (JSDefinitionExpression)declaration;
      return definitionExpression.getName();
    }
    if (declaration instanceof JSNamedElement) {
      return ((JSNamedElement)declaration).getName();
    }
    if (declaration instanceof ES6ImportExportSpecifier) {
      return ((ES6ImportExportSpecifier)declaration).getDeclaredName();
    }
    return null;
  }
  ///////////////////////////////////////two completely different processors///////////////////////////////////////////////

  private static boolean processDeclarationsInScopeAstBased(@NotNull PsiElement context,
                                                           @NotNull PsiElement scope,
                                                           @NotNull PsiScopeProcessor processor,
                                                           @Nullable String name,
                                                           boolean includeParentScopes) {
    // An element without a node can still be searched from when it is an implicit element, by
    // starting at its parent; any other such element is logged as an error and the search reports
    // "continue".
    if (context.getNode() == null) {
      if (!(context instanceof JSImplicitElement)) {
        final Logger log = Logger.getInstance(JSStubBasedPsiTreeUtil.class);
        log.error("Element without node " + context + ", isValid " + context.isValid());
        return true;
      }
      context = context.getParent();
    }

    ASTNode node = context.getNode();
    if (node == null) return true;

    // When the context is the scope itself, searchContext is false and the holder is processed
    // without locating a position inside it.
    boolean searchContext = context != scope;
    // With no name, a missing declarations holder for a scope is skipped. The walk's result is
    // reported, so a processor that asks to stop ends processing for the caller too.
    if (includeParentScopes && name == null) {
      return JSTreeUtil.processDeclarationsAndAssignmentsInScopeAndUp(
        name, scope.getNode(), declarations -> declarations == null || declarations.processFromNearest(node, processor, searchContext)
      );
    }
    else if (includeParentScopes) {
      return JSTreeUtil.processDeclarationsAndAssignmentsInScopeAndUp(
        name, scope.getNode(), declarations -> declarations.processFromNearest(node, processor, searchContext)
      );
    }
    else {
      // Without parent scopes only the holder of this scope is used; the cast requires the scope's
      // node to be a CompositeElement.
      return JSTreeUtil.getDeclarationsAndAssignmentsInScope(name, (CompositeElement) scope.getNode()).processFromNearest(node, processor, searchContext);
    }
  }

  @Nullable
  public static PsiElement getContextOfType(@NotNull PsiElement element, @NotNull TokenSet types, boolean strict) {
    if (strict && element instanceof PsiFile) return null;
    if (strict) element = element.getContext();
    if (element == null) return null;

    final StubElement<?> stub = element instanceof StubBasedPsiElementBase
                                ? ((StubBasedPsiElementBase<?>)element).getStub()
                                : element instanceof PsiFileImpl ? ((PsiFileImpl)element).getStub() : null;
    if (stub != null) {
      for (StubElement<?> parent = stub; parent != null; parent = parent.getParentStub()) {
        PsiElement psi = parent.getPsi();
        if (parent instanceof PsiFileStub) {
          return types.contains(((PsiFileStub<?>)parent).getType()) ? psi : null;
        }
        if (types.contains(parent.getStubType())) return psi;
      }
    }
    else {
      for (ASTNode parent = element.getNode(); parent != null; parent = TreeUtil.findParent(parent, types)) {
        if (types.contains(parent.getElementType())) return parent.getPsi();
        if (parent instanceof FileASTNode) return null;
      }
    }
    return null;
  }

  @NotNull
  public static <T extends PsiElement> Collection<T> findDescendants(@NotNull PsiElement element,
                                                                             @NotNull IStubElementType<?, T> elementType) {
    // Wraps the single stub element type in a token set and walks the element's AST.
    return findDescendants(element, TokenSet.create(elementType));
  }

  @NotNull
  public static <T extends PsiElement> Collection<T> findDescendants(@NotNull PsiElement element,
                                                                             @NotNull com.intellij.psi.tree.IElementType elementType) {
    // the element's tree is walked: nodes of a type without stubs are under elements that make none
    ArrayList<T> result = new ArrayList<>();
    // No stop set, no context and no counter: every matching node in the subtree is returned in
    // document order.
    addDescendantsRecursively(element.getNode(), TokenSet.create(elementType), TokenSet.EMPTY, null, null, result);
    return result;
  }

  @NotNull
  public static <T extends PsiElement> Collection<T> findDescendants(@NotNull PsiElement element,
                                                                             @NotNull TokenSet elements) {
    // Nothing is excluded from the descent.
    return findDescendants(element, elements, TokenSet.EMPTY);
  }

  /**
   * Elements of a stopAt type are still returned when they are targets, but their subtrees are not
   * searched. The walk uses the stub tree where one is held.
   */
  @NotNull
  public static <T extends PsiElement> List<T> findDescendants(@NotNull PsiElement element,
                                                                       @NotNull TokenSet elements,
                                                                       @NotNull TokenSet stopAt) {
    final ArrayList<T> result = new ArrayList<>();
    addDescendantsRecursively(element, elements, stopAt, null, null, result);
    return result;
  }

  /**
   * Pre-order walk that appends targets to out and, when a counter is given, records in it the
   * size of out on meeting the context, i.e. how many targets precede the context. Stub children
   * are used when the container holds a stub; a file, stub-based or lazy-parseable element without
   * one is handed to the AST walk with the context's node; any other element type is not searched
   * at all.
   */
  private static <T extends PsiElement> void addDescendantsRecursively(@NotNull PsiElement container,
                                                                       @NotNull TokenSet targetElements,
                                                                       @NotNull TokenSet stopAt,
                                                                       @Nullable PsiElement context,
                                                                       @Nullable Ref<Integer> outTargetElementsBeforeContext,
                                                                       Collection<T> out) {
    if (container instanceof PsiFileImpl || container instanceof StubBasedPsiElementBase || container instanceof LazyParseablePsiElement) {
      final StubElement<?> stub = container instanceof PsiFileImpl ? ((PsiFileImpl)container).getStub() :
                                  container instanceof StubBasedPsiElementBase ? (StubElement<?>)((StubBasedPsiElementBase<?>)container).getStub() :
                                  null;

      if (stub != null) {
        List children = stub.getChildrenStubs();
        for (Object c : children) {
          final StubElement<PsiElement> child = (StubElement<PsiElement>)c;
          final PsiElement psi = child.getPsi();
          // Context matching is by identity and can happen at any depth, since the counter is
          // passed down unchanged.
          if (psi == context && outTargetElementsBeforeContext != null) {
            outTargetElementsBeforeContext.set(out.size());
          }
          final IStubElementType<?, ?> type = child.getStubType();
          if (targetElements.contains(type)) {
            out.add((T)psi);
          }
          // Recursion is on the child's PSI, which takes the stub branch again while stubs are
          // present.
          if (!(stopAt.contains(type))) {
            addDescendantsRecursively(psi, targetElements, stopAt, context, outTargetElementsBeforeContext, out);
          }
        }
      }
      else {
        final ASTNode containerNode = container.getNode();
        addDescendantsRecursively(containerNode, targetElements, stopAt, context != null ? context.getNode() : null,
                                  outTargetElementsBeforeContext, out);
      }
    }
  }

  /**
   * AST counterpart of the walk above: children are visited in order, each checked as target
   * before its own subtree, so out stays in document order and the counter counts targets that
   * start before the context.
   */
  private static <T extends PsiElement> void addDescendantsRecursively(@NotNull ASTNode container,
                                                                       @NotNull TokenSet targetElements,
                                                                       @NotNull TokenSet stopAt,
                                                                       @Nullable ASTNode context,
                                                                       @Nullable Ref<Integer> outTargetElementsBeforeContext,
                                                                       Collection<T> out) {
    for (ASTNode child = container.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child == context && outTargetElementsBeforeContext != null) {
        outTargetElementsBeforeContext.set(out.size());
      }
      final IElementType type = child.getElementType();
      if (targetElements.contains(type)) {
        out.add((T)child.getPsi());
      }
      if (!stopAt.contains(type)) {
        addDescendantsRecursively(child, targetElements, stopAt, context, outTargetElementsBeforeContext, out);
      }
    }
  }

  @Nullable
  public static JSDocComment findDocComment(@NotNull PsiElement element) {
    JSDocComment candidate = null;
    if (element instanceof StubBasedPsiElementBase && ((StubBasedPsiElementBase<?>)element).getStub() != null) {
      candidate = findOwnDocCommentForStub(element);
    }
    else {
      final PsiComment docComment = JSDocumentationUtils.findDocComment(element);
      if (docComment instanceof JSDocComment) {
        candidate = (JSDocComment)docComment;
      }
    }

    if (candidate != null && JSDocumentationUtils.mayRelateTo(candidate, element)) return candidate;
    return null;
  }

  @Nullable
  public static JSDocComment findOwnDocComment(@NotNull PsiElement element) {
    JSDocComment candidate = null;
    if (element instanceof StubBasedPsiElementBase && ((StubBasedPsiElementBase<?>)element).getStub() != null) {
      candidate = findOwnDocCommentForStub(element);
    } else {
      final JSDocComment docComment = JSDocumentationUtils.findOwnDocComment(element);

      if (docComment != null) candidate = docComment;
    }

    if (candidate != null && JSDocumentationUtils.mayRelateTo(candidate, element)) return candidate;

    return null;
  }

  @Nullable
  private static JSDocComment findOwnDocCommentForStub(@NotNull PsiElement element) {
    if (element instanceof JSDefinitionExpression) {
      element = element.getContext();
      if (element != null) {
        PsiElement prevSibling = getPrevSibling(element);
        if (prevSibling instanceof JSDocComment) {
          return (JSDocComment)prevSibling;
        }
      }
      return null;
    }

    if (element instanceof JSVariable) {
      final JSDocComment varChild = (JSDocComment)((StubBasedPsiElementBase<?>)element).getStubOrPsiChild(JSStubElementTypes.DOC_COMMENT);
      if (varChild != null) return varChild;
      element = element.getContext();
    }
    return (JSDocComment)((StubBasedPsiElementBase<?>)element).getStubOrPsiChild(JSStubElementTypes.DOC_COMMENT);
  }

  @Nullable
  public static PsiElement getNextSibling(@NotNull PsiElement element) {
    if (element instanceof StubBasedPsiElementBase) {
      StubElement<?> stub = ((StubBasedPsiElementBase<?>)element).getStub();
      if (stub != null) {
        StubElement stubResult = StubTreeUtil.getNextSibling(stub);
        return stubResult != null ? stubResult.getPsi() : null;
      }
    }
    return element.getNextSibling();
  }

  @Nullable
  public static PsiElement getPrevSibling(@NotNull PsiElement element) {
    if (element instanceof StubBasedPsiElementBase) {
      StubElement<?> stub = ((StubBasedPsiElementBase<?>)element).getStub();
      if (stub != null) {
        StubElement stubResult = StubTreeUtil.getPrevSibling(stub);
        return stubResult != null ? stubResult.getPsi() : null;
      }
    }
    return element.getPrevSibling();
  }

  @NotNull
  public static <T extends JSExpression> Collection<T> findReturnedExpressions(@NotNull JSFunction function, Class<? extends T>... classes) {
    List<JSExpression> candidates = findReturnedExpressions(function);
    return candidates.stream()
      .filter(c -> PsiTreeUtil.instanceOf(c, classes))
      .map(c -> (T)c)
      .collect(Collectors.toList());
  }

  @NotNull
  public static List<JSExpression> findReturnedExpressions(@NotNull JSFunction function) {
    List<JSExpression> candidates = new SmartList<>();
    Iterable<? extends StubBasedPsiElement<?>> candidateParents;

    if (function.getStub() != null) {
      if (function.isShorthandArrowFunction()) {
        candidateParents = Collections.singletonList((StubBasedPsiElement<?>)function);
      }
      else {
        candidateParents = JSStubBasedPsiTreeUtil.findDescendants(function, RETURN_STATEMENT_TOKEN_SET, FUNCTIONS_TOKEN_SET);
      }

      for (StubBasedPsiElement<?> statement : candidateParents) {
        StubElement<?> returnStub = statement.getStub();

        // A return statement without a stub child list contributes nothing, and a bare `return;`
        // has no expression child stub.
        if (returnStub != null) {
          for (StubElement childrenStub : returnStub.getChildrenStubs()) {
            PsiElement psi = childrenStub.getPsi();
            if (psi instanceof JSExpression) {
              candidates.add((JSExpression)psi);
            }
          }
        }
      }
    }
    else {
      JSExpression expression = JSPsiImplUtils.tryGetArrowFunctionReturnExpression(function);
      expression = JSUtils.unparenthesize(expression);
      if (expression != null) {
        candidates.add(expression);
      } else {
        // The two empty visit methods keep the walk out of nested function expressions and
        // declarations, so their return statements are ignored.
        function.acceptChildren(new JSRecursiveWalkingElementVisitor() {
          @Override
          public void visitJSFunctionExpression(JSFunctionExpression node) {}
          @Override
          public void visitJSFunctionDeclaration(JSFunction node) {}

          @Override
          public void visitJSReturnStatement(JSReturnStatement node) {
            final JSExpression expression = node.getExpression();
            if (expression != null) {
              candidates.add(expression);
            }
          }
        });
      }
    }
    return candidates;
  }

  @Nullable
  public static PsiElement getStubOrPsiChild(@NotNull StubBasedPsiElementBase<?> element, @NotNull TokenSet filter) {
    return getStubOrPsiChild(element, filter, TokenSet.EMPTY);
  }

  @Nullable
  public static PsiElement getStubOrPsiChild(@NotNull StubBasedPsiElementBase<?> element, @NotNull TokenSet filter, @NotNull TokenSet stopAt) {
    final StubElement<?> stub = element.getStub();
    if (stub != null) {
      for (StubElement<?> childStub : stub.getChildrenStubs()) {
        final IStubElementType stubType = childStub.getStubType();
        if (filter.contains(stubType)) return childStub.getPsi();
        if (stopAt.contains(stubType)) return null;
      }
    }
    else {
      for (ASTNode child = element.getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
        final IElementType elementType = child.getElementType();
        if (filter.contains(elementType)) return child.getPsi();
        if (stopAt.contains(elementType)) return null;
      }
    }
    return null;
  }

  /**
   * For JS files and JS stub elements that hold a stub, children come from the stub in a JSElement
   * array; everything else reads the node's direct children of those types.
   */
  public static PsiElement[] getChildrenByType(final JSElement element, final TokenSet type) {
    if (element instanceof JSFileImpl || element instanceof JSStubElementImpl) {
      StubElement stub = element instanceof JSFileImpl ? ((JSFileImpl) element).getStub() : ((JSStubElementImpl) element).getStub();
      if (stub != null) {
        return stub.getChildrenByType(type, JSElement.ARRAY_FACTORY);
      }
    }

    final ASTNode[] children = element.getNode().getChildren(type);
    final PsiElement[] result = new PsiElement[children.length];
    for (int i = 0; i < children.length; i++) {
      result[i] = children[i].getPsi();
    }
    return result;
  }

  /** @see #calculateMeaningfulElements(PsiElement)  */
  @NotNull
  public static PsiElement calculateMeaningfulElement(@NotNull PsiElement resolveResult) {
    // No visited set, no stop rules.
    return calculateMeaningfulElement(resolveResult, null);
  }

  /** Follows initializers, imports and aliases to the elements they refer to. */

  @NotNull
  public static Collection<PsiElement> calculateMeaningfulElements(@NotNull PsiElement resolveResult) {
    // No visited set; nothing stops the walk early.
    return calculateMeaningfulElements(resolveResult, null, x -> false, x -> false);
  }

  @NotNull
  public static PsiElement calculateMeaningfulElement(@NotNull PsiElement resolveResult, @Nullable Set<? super PsiElement> visited) {
    // Stops nowhere except where the visited set has already seen an element.
    return calculateMeaningfulElement(resolveResult, visited, x -> false);
  }

  @NotNull
  public static PsiElement calculateMeaningfulElement(@NotNull PsiElement resolveResult,
                                                      @Nullable Set<? super PsiElement> visited,
                                                      @NotNull Predicate<? super PsiElement> stopAt) {
    // Nothing stops the walk before descending into a referenced element.
    return calculateMeaningfulElement(resolveResult, visited, stopAt, x -> false);
  }

  @NotNull
  public static PsiElement calculateMeaningfulElement(@NotNull PsiElement resolveResult,
                                                      @Nullable Set<? super PsiElement> visited,
                                                      @NotNull Predicate<? super PsiElement> stopAt,
                                                      @NotNull Predicate<? super PsiElement> stopBefore) {
    Collection<PsiElement> elements = calculateMeaningfulElements(resolveResult, visited, stopAt, stopBefore);
    if (elements.size() > 1) return resolveResult;
    PsiElement item = ContainerUtil.getFirstItem(elements);
    return item == null ? resolveResult : item;
  }

  @NotNull
  public static Collection<PsiElement> calculateMeaningfulElements(@NotNull PsiElement resolveResult,
                                                                   @Nullable Set<? super PsiElement> visited,
                                                                   @NotNull Predicate<? super PsiElement> stopAt,
                                                                   @NotNull Predicate<? super PsiElement> stopBefore) {
    // stopAt keeps the element itself as the result, before any resolution.
    if (stopAt.test(resolveResult)) return ContainerUtil.createMaybeSingletonList(resolveResult);

    // A repeated element ends that branch as itself, which breaks cycles. The very first element
    // is not recorded when the caller passed no set, since the set is only created before
    // recursion.
    if (visited != null && !visited.add(resolveResult)) {
      return ContainerUtil.createMaybeSingletonList(resolveResult);
    }

    String initializerReference = null;
    Collection<PsiElement> referencedElements = ContainerUtil.newSmartList();
    boolean referencedViaExportAssignment = false;
    if (resolveResult instanceof JSVariable) {
      JSExpression initializer = ((JSVariable)resolveResult).getInitializerOrStub();
      if (initializer instanceof JSReferenceExpression) {
        Collection<PsiElement> elements = JSResolveResult.resolveReference((JSReferenceExpression)initializer);
        if (!elements.isEmpty()) {
          referencedElements.addAll(elements);
        }
      }
      else if (initializer instanceof JSCallExpression && ((JSCallExpression)initializer).isRequireCall()) {
        referencedElements.addAll(getRequireCallReferencedElement((JSCallExpression)initializer));
      }
      else if (initializer instanceof JSCallExpression && JSGclReferenceContributor.isGoogRequireCall(((JSCallExpression)initializer).getStubSafeMethodExpression())) {
        final JSGclModuleReference reference = JSGclReferenceContributor.getGclModuleReference((JSCallExpression)initializer);
        if (reference != null) {
          referencedElements.addAll(JSResolveResult.resolveReference(reference));
        }
      }
      // (function () { return function () {} })() => the returned function expressions
      else if (initializer instanceof JSCallExpression) {
        JSExpression methodExpression = JSUtils.unparenthesize(((JSCallExpression)initializer).getStubSafeMethodExpression());
        if (methodExpression instanceof JSFunctionExpression) {
          final Collection<JSFunctionExpression> returnedExpressions =
            JSStubBasedPsiTreeUtil.findReturnedExpressions((JSFunctionExpression)methodExpression, JSFunctionExpression.class);
          referencedElements.addAll(returnedExpressions);
        }
      }

      // The literal or reference text is kept as a fallback name, used only when nothing was
      // resolved above.
      String initializerText = ((JSVariable)resolveResult).getLiteralOrReferenceInitializerText();
      if (initializerText != null && JSSymbolUtil.isValidPropertyName(initializerText)) {
        initializerReference = initializerText;
      }

      PsiElement parent = resolveResult.getParent();
      // The destructuring source is consulted only when the initializer gave nothing, as in `const
      // {a} = obj`.
      if (parent instanceof JSDestructuringProperty && referencedElements.isEmpty()) {
        PsiReference reference = parent.getReference();
        if (reference instanceof JSDestructuringPropertyReference) {
          referencedElements.addAll(JSResolveResult.resolveReference((JSDestructuringPropertyReference)reference));
        }
      }
    }
    else if (resolveResult instanceof JSProperty) {
      // A getter whose return type is a require-call type leads to the required module's elements;
      // other properties fall back to their initializer reference.
      if (((JSProperty)resolveResult).isGetProperty() && resolveResult instanceof JSFunction) {
        JSType type = ((JSFunction)resolveResult).getReturnType();
        if (type instanceof JSRequireCallExpressionType) {
          referencedElements.addAll(resolveRequireCallReference(resolveResult, ((JSRequireCallExpressionType)type).getReferencedModule()));
        }
      }
      else {
        initializerReference = ((JSProperty)resolveResult).getInitializerReference();
      }
    }
    else if (resolveResult instanceof JSDefinitionExpression) {
      initializerReference = ((JSDefinitionExpression)resolveResult).getInitializerReference();
    }
    else if (resolveResult instanceof TypeScriptImportStatement) {
      final Collection<? extends PsiElement> importElements = ((TypeScriptImportStatement)resolveResult).findReferencedElements();
      referencedElements.addAll(importElements);
    }
    else if (resolveResult instanceof ES6ImportExportSpecifierAlias) {
      PsiElement element = ((ES6ImportExportSpecifierAlias)resolveResult).findAliasedElement();
      ContainerUtil.addIfNotNull(referencedElements, element);
    }
    else if (resolveResult instanceof ES6ImportedExportedDefaultBinding) {
      final Collection<PsiElement> elements = ((ES6ImportedExportedDefaultBinding)resolveResult).findReferencedElements();
      referencedElements.addAll(elements);
    }
    else if (resolveResult instanceof JSExportAssignment) {
      initializerReference = ((JSExportAssignment)resolveResult).getInitializerReference();
      // An export assignment with no reference name uses its stub-safe exported element directly.
      if (initializerReference == null) {
        ContainerUtil.addIfNotNull(referencedElements, ((JSExportAssignment)resolveResult).getStubSafeElement());
      }
      referencedViaExportAssignment = true;
    }

    // The name is resolved in the local scopes of the element only when nothing else was found.
    // For an export assignment, a TypeScript function with more than one overload signature is not
    // taken, since no single target can stand for it.
    if (initializerReference != null && referencedElements.isEmpty()) {
      final PsiElement localResolved = resolveLocally(initializerReference, resolveResult);
      if (localResolved != null) {
        if (!referencedViaExportAssignment ||
            !(localResolved instanceof TypeScriptFunction) ||
            TypeScriptPsiUtil.getAllOverloadSignatures((TypeScriptFunction)localResolved).size() == 1) {
          ContainerUtil.addIfNotNull(referencedElements, localResolved);
        }
      }
    }

    if (referencedElements.isEmpty()) return ContainerUtil.createMaybeSingletonList(resolveResult);

    List<PsiElement> result = ContainerUtil.newSmartList();
    for (PsiElement element: referencedElements) {
      // The visited set is created lazily so each recursive call shares the same set.
      if (visited == null) visited = new THashSet<>();
      // If any referenced element matches stopBefore, the current element is returned and results
      // gathered from earlier referenced elements are discarded.
      if (stopBefore.test(element)) {
        return ContainerUtil.createMaybeSingletonList(resolveResult);
      }
      result.addAll(calculateMeaningfulElements(element, visited, stopAt, stopBefore));
    }
    return result;
  }

  @NotNull
  public static PsiElement calculateTargetElement(@NotNull PsiElement resolveResult) {
    // Follows imports and export definitions and stops at the first element IS_TARGET accepts.
    return calculateMeaningfulElement(resolveResult, null, IS_TARGET);
  }

  @NotNull
  public static PsiElement calculateTargetElementForHighlighting(@NotNull PsiElement resolveResult) {
    // Uses the highlighting stop rules, so reference-initialized properties are followed and plain
    // parameters are never reached.
    return calculateMeaningfulElement(resolveResult, null, SEMANTIC_HIGHLIGHTING_STOP_AT, SEMANTIC_HIGHLIGHTING_STOP_BEFORE);
  }

  @NotNull
  private static Collection<PsiElement> getRequireCallReferencedElement(JSCallExpression initializer) {
    final JSLiteralExpression argument = findRequireCallArgument(initializer);
    final String referencePath = argument != null ? argument.getSignificantValue() : null;
    if (referencePath == null) {
      return ContainerUtil.emptyList();
    }

    return resolveRequireCallReference(initializer, StringUtil.unquoteString(referencePath));
  }

  @NotNull
  private static Collection<PsiElement> resolveRequireCallReference(@NotNull PsiElement context, @Nullable String unquotedModuleName) {
    if (unquotedModuleName == null) {
      return ContainerUtil.emptyList();
    }
    Collection<JSFile> files = CommonJSUtil.resolveReferencedElements(context, unquotedModuleName);
    if (files.isEmpty()) {
      return ContainerUtil.emptyList();
    }
    ArrayList<PsiElement> result = ContainerUtil.newArrayList();
    for (JSFile file : files) {
      Collection<PsiElement> candidates = ContainerUtil.newSmartList();
      if (JSAmdPsiUtil.isWithinAmdModule(context)) {
        JSFunctionExpression defaultAmdModule = JSAmdModulesIndex.findDefaultAmdModule(file);
        if (defaultAmdModule != null) {
          JSType returnType = defaultAmdModule.getReturnType();
          if (returnType instanceof JSReferenceType) {
            ContainerUtil.addIfNotNull(candidates,
                                       resolveLocally(((JSReferenceType)returnType).getReferencedName(), defaultAmdModule));
          } else {
            candidates.addAll(JSStubBasedPsiTreeUtil.findReturnedExpressions(defaultAmdModule, JSExpression.class));
          }
        }
      }
      else {
        candidates.addAll(JSResolveUtil.getExportedElements(file));
      }
      if (candidates.isEmpty()) {
        result.add(file);
      }
      else {
        result.addAll(candidates);
      }
    }
    return result;
  }

  @Nullable
  public static JSLiteralExpression findRequireCallArgument(@NotNull JSCallExpression callExpression) {
    Collection<JSLiteralExpression> expressions = findDescendants(callExpression, TokenSet.create(JSStubElementTypes.LITERAL_EXPRESSION));
    return expressions.size() == 1 ? expressions.iterator().next() : null;
  }

  @Nullable
  public static PsiElement findAssociatedElement(@NotNull JSDocComment psiComment) {
    PsiElement next;

    PsiElement parent = psiComment.getContext();
    if (parent instanceof JSProperty || parent instanceof JSFunction || parent instanceof JSVariable) {
      next = parent;
    }
    else if (parent instanceof JSVarStatement) {
      JSVariable[] variables = ((JSVarStatement)parent).getStubSafeVariables();

      next = variables.length > 0 ? variables[0] : null;
    }
    else {
      next = JSStubBasedPsiTreeUtil.getNextSibling(psiComment);
      while (next instanceof PsiWhiteSpace) next = JSStubBasedPsiTreeUtil.getNextSibling(next);

      if (next != null) {
        JSDocComment nextDocComment = JSStubBasedPsiTreeUtil.findDocComment(next);

        if (nextDocComment != null && nextDocComment != psiComment) {
          next = null; // adopt only first doc comment
        }
      }
    }

    if (next instanceof JSAssignmentExpression) {
      JSDefinitionExpression definitionExpression = ((JSAssignmentExpression)next).getDefinitionExpression();

      if (definitionExpression != null) {
        next = definitionExpression;
      }
    }
    return next;
  }

  @Nullable
  public static JSExpression findStubSafeChildExpression(StubBasedPsiElementBase<?> element) {
    StubElement<?> stub = element.getStub();

    if (stub != null) {
      StubElement<?> expressionStub = StubTreeUtil.findChildStubByType(stub, JSExtendedLanguagesTokenSetProvider.EXPRESSIONS);
      return (JSExpression)(expressionStub != null ? expressionStub.getPsi() : null);
    } else {
      ASTNode exprNode = element.getNode().findChildByType(JSExtendedLanguagesTokenSetProvider.EXPRESSIONS);
      return (JSExpression)(exprNode != null ? exprNode.getPsi() : null);
    }
  }

  public static Stream<? extends PsiElement> getFileOrModuleChildrenStream(@NotNull PsiElement fileOrModule) {
    // All direct children, unfiltered.
    return getFilteredFileOrModuleChildrenStream(fileOrModule, null, null);
  }

  @NotNull
  public static <T extends PsiElement> Stream<T> getFilteredFileOrModuleChildrenStream(@NotNull PsiElement fileOrModule,
                                                                                 @Nullable com.intellij.psi.tree.IElementType stubSearchFilter,
                                                                                 @Nullable Class<T> psiSearchFilter) {
    StubElement<?> stub = null;
    if (fileOrModule instanceof PsiFileImpl) {
      stub = ((PsiFileImpl)fileOrModule).getGreenStub();
    }
    else if (fileOrModule instanceof JSStubElementImpl) {
      stub = ((JSStubElementImpl<?>)fileOrModule).getGreenStub();
    }

    if (stub != null) {
      return stub.getChildrenStubs().stream()
        .filter(el -> stubSearchFilter == null || el.getStubType() == stubSearchFilter)
        .map(childStub -> (T)childStub.getPsi());
    } else {
      JBIterable<? extends PsiElement> iterable = SyntaxTraverser.psiTraverser().children(fileOrModule);
      if (psiSearchFilter != null) {
        iterable = iterable.filter(psiSearchFilter);
      }

      // The traverser's iterator is wrapped in an ordered, sequential stream, so children are
      // produced lazily as the stream is consumed.
      @SuppressWarnings("unchecked") java.util.Iterator<T> iterator = (java.util.Iterator<T>)iterable.iterator();
      Spliterator<T> spliterator = Spliterators.spliteratorUnknownSize(iterator, Spliterator.ORDERED);
      return StreamSupport.stream(spliterator, false);
    }
  }

  @NotNull
  public static Collection<JSFunctionWithSubstitutor> calculatePossibleFunctions(@NotNull PsiElement element,
                                                                                 @Nullable PsiElement methodExpression,
                                                                                 boolean includeRawSignatures) {
    // Starts without a visited set.
    return calculatePossibleFunctions(element, methodExpression, null, includeRawSignatures);
  }

  @NotNull
  public static Collection<JSFunctionWithSubstitutor> calculatePossibleFunctions(@NotNull PsiElement element,
                                                                                 @Nullable PsiElement methodExpression,
                                                                                 @Nullable Set<PsiElement> visited,
                                                                                 boolean includeRawSignatures) {
    if (element instanceof TypeScriptProxyImplicitElementWithBackingItem) {
      element = ((TypeScriptProxyImplicitElementWithBackingItem)element).getBackingElement();
    }
    final boolean isTypeScript = DialectDetector.isTypeScript(element);
    element = calculateMeaningfulElement(element, visited, !isTypeScript ? x -> false : el -> {
        if (DialectDetector.isTypeScript(el) && el instanceof JSTypeDeclarationOwner) {
          return ((JSTypeDeclarationOwner)el).getTypeElement() != null;
        }
        return false;
    });

    if (element instanceof JSFunctionItem) {
      // For an overload implementation, the overload declarations are returned instead of the
      // implementation's own signature.
      if (element instanceof TypeScriptFunction && ((TypeScriptFunction)element).isOverloadImplementation()) {
        List<TypeScriptFunction> overloads = ((TypeScriptFunction)element).getOverloadDeclarations();
        return ContainerUtil.map(overloads, JSPsiImplUtils.TO_FUNCTION_WITH_SUBSTITUTOR);
      }

      final JSFunctionItem function = ((JSFunctionItem)element).isGetProperty() ? null : (JSFunctionItem)element;
      return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply(function);
    }
    else if (element instanceof JSInitializerOwner && !isTypeScript) {
      final JSExpression initializer = ((JSInitializerOwner)element).getInitializerOrStub();
      if (initializer instanceof JSFunctionItem) {
        return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply((JSFunctionItem)initializer);
      }
      else if (initializer instanceof ES6Class) {
        return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply(((ES6Class)initializer).getConstructor());
      }
    }

    if (element instanceof JSVariable) {
      // The rightmost initializer is used only without a TypeScript type annotation; otherwise the
      // constructs function and then the TypeScript signature chooser are tried.
      if (!isTypeScript || ((JSVariable)element).getTypeElement() == null) {
        JSExpression initializer = JSPsiImplUtils.getRightmostInitializer((JSVariable)element);

        if (initializer instanceof JSFunctionItem) {
          return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply((JSFunctionItem) initializer);
        }
      }
      JSFunctionExpression constructsFunction = JSPsiImplUtils.findConstructsFunction(element);

      if (constructsFunction != null) {
        return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply(constructsFunction);
      }

      if (isTypeScript) {
        return TypeScriptSignatureChooser
          .calculatePossibleFunctionForVariable((JSVariable)element, methodExpression, visited, includeRawSignatures);
      }
    } else if (element instanceof JSField) {
      if (isTypeScript) {
        return TypeScriptSignatureChooser
          .calculatePossibleFunctionForVariable((JSField)element, methodExpression, visited, includeRawSignatures);
      }
    } else if (element instanceof JSProperty) {
      final JSFunction value = ((JSProperty)element).tryGetFunctionInitializer();
      if (value != null) {
        return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply(value);
      }
    } else if (element instanceof JSDefinitionExpression) {
      JSExpression initializer = ((JSDefinitionExpression)element).getInitializerOrStub();

      if (initializer instanceof JSFunctionItem) {
        return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply((JSFunctionItem)initializer);
      }

      JSFunctionExpression constructsFunction = JSPsiImplUtils.findConstructsFunction(element);

      if (constructsFunction != null) {
        return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply(constructsFunction);
      }
    }
    else if (element instanceof JSImplicitElement) {
      final PsiElement parent = element.getParent();

      // Covers an implicit element whose parent is a string literal followed by an object literal
      // argument, as in `call("Name", {construct: function () {}})`. The stub path reads the
      // literal's next stub sibling; the AST path requires exactly two arguments with the literal
      // first. The construct property's function supplies the signature.
      if (parent instanceof JSLiteralExpressionImpl) {
        JSObjectLiteralExpression nextArgument = null;
        JSLiteralExpressionStub stub = (JSLiteralExpressionStub)((JSLiteralExpressionImpl)parent).getStub();

        if (stub != null) {
          StubElement nextSibling = StubTreeUtil.getNextSibling(stub);

          if (nextSibling instanceof JSObjectLiteralExpressionStub) {
            nextArgument = ((JSObjectLiteralExpressionStub)nextSibling).getPsi();
          }
        }
        else {
          final PsiElement grandParent = parent.getParent();

          if (grandParent instanceof JSArgumentList) {
            final JSExpression[] arguments = ((JSArgumentList)grandParent).getArguments();

            if (arguments.length == 2 && arguments[0] == parent && arguments[1] instanceof JSObjectLiteralExpression) {
              nextArgument = (JSObjectLiteralExpression)arguments[1];
            }
          }
        }

        if (nextArgument != null) {
          JSProperty property = nextArgument.findProperty("construct");

          if (property != null) {
            final JSFunction value = property.tryGetFunctionInitializer();
            if (value != null) {
              return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply(value);
            }
          }
        }
      }
      else if (parent instanceof JSDocComment) {
        // An implicit element in a doc comment uses the constructs function of the element that
        // comment documents.
        PsiElement associatedElement = findAssociatedElement((JSDocComment)parent);
        JSFunctionExpression constructsFunction = associatedElement != null ? JSPsiImplUtils.findConstructsFunction(associatedElement) : null;

        if (constructsFunction != null) {
          return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply(constructsFunction);
        }
      }
    }
    else if (element instanceof TypeScriptClass) {
      if (methodExpression != null) {
        // A TypeScript class yields constructors only when the call expression is known; without
        // it the search continues below.
        return TypeScriptUtil.resolveConstructorFunctions((TypeScriptClass)element, methodExpression);
      }
    }
    else if (element instanceof ES6Class) {
      return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply(((ES6Class)element).getConstructor());
    }
    else if (element instanceof TypeScriptImportStatement) {
      final Collection<? extends PsiElement> elements = ((TypeScriptImportStatement)element).findReferencedElements();
      // The visited set guards against import cycles; an import already seen yields no functions,
      // otherwise the results for all referenced elements are concatenated.
      if (visited == null) visited = new THashSet<>();
      if (!visited.add(element)) {
        return ContainerUtil.emptyList();
      }
      Collection<JSFunctionWithSubstitutor> result = ContainerUtil.newArrayList();
      for (PsiElement psiElement : elements) {
        result.addAll(calculatePossibleFunctions(psiElement, methodExpression, visited, includeRawSignatures));
      }
      return result;
    }

    // Only the first implicit function in the indexing data is used.
    if (element instanceof JSImplicitElementProvider) {
      JSElementIndexingData data = ((JSImplicitElementProvider)element).getIndexingData();
      if (data != null) {
        Collection<JSImplicitElement> implicitElements = data.getImplicitElements();

        if (implicitElements != null) {
          for (JSImplicitElement implicitElement : implicitElements) {
            if (implicitElement instanceof JSImplicitFunctionImpl) {
              return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply((JSImplicitFunctionImpl)implicitElement);
            }
          }
        }
      }
    }
    return ContainerUtil.emptyList();
  }

  @SuppressWarnings("BooleanMethodIsAlwaysInverted")
  @NotNull
  public static <Key,Psi extends PsiElement> boolean processElementsForFile(@NotNull StubIndexKey<Key, Psi> indexKey,
                                                                           @NotNull Key key,
                                                                           @NotNull Project project,
                                                                           @NotNull PsiFile scope,
                                                                           @NotNull Class<Psi> requiredClass,
                                                                           @NotNull Processor<? super Psi> processor) {
    final VirtualFile virtualFile = scope.getVirtualFile();
    IdFilter filter = null;
    if (virtualFile instanceof VirtualFileWithId) {
      final int fileId = ((VirtualFileWithId)virtualFile).getId();
      filter = new IdFilter() {
        @Override
        public boolean containsFileId(int id) {
          return fileId == id;
        }
      };
    }


    return StubIndex.getInstance().processElements(indexKey, key, project,
                                                   GlobalSearchScope.fileScope(scope), filter, requiredClass, processor);
  }

  @Nullable
  public static <T, E extends Throwable> T forceAllowTreeLoading(@Nullable PsiFile psiFile, @NotNull ThrowableComputable<? extends T, E> computable) throws E {
    if (psiFile == null) {
      return computable.compute();
    }
    return AstLoadingFilter.forceAllowTreeLoading(psiFile, computable);
  }
}

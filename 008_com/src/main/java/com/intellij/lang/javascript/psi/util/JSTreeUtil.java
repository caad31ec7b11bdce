/*
 * Builds and queries a per-scope index of the names that JavaScript, TypeScript and Flow
 * syntax-tree nodes declare or assign, and uses it to answer name lookups. For each scope-holder
 * node, one walk of its subtree groups declarations and unqualified assignments by name:
 * function-scoped ones into a root map, block-scoped variables into a map per enclosing block, and
 * nested scope holders into a set without being entered. The result is cached on the holder's PSI
 * element, so each query reads the cache. Lookups climb from an element through its ancestors and
 * read each scope's or block's entry. Other helpers find a node's name, initializer or language.
 */
package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.ecmascript6.ES6ElementTypes;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportExportSpecifierAliasBase;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportExportSpecifierBase;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportedExportedDefaultBindingImpl;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.flow.FlowJSElementTypes;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImplicitModule;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptImportStatementImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptModuleImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptPropertySignatureImpl;
import com.intellij.lang.javascript.psi.impl.JSClassBase;
import com.intellij.lang.javascript.psi.impl.JSBinaryExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSDefinitionExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSPropertyImpl;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSReferenceExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSVariableBaseImpl;
import com.intellij.lang.javascript.types.JSEmbeddedContentElementType;
import com.intellij.lang.javascript.types.JSFileElementType;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.ResolveState;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.impl.source.tree.RecursiveTreeElementWalkingVisitor;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.impl.source.tree.TreeUtil;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.CommonProcessors;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.THashMap;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static helpers only; the nested classes are the cached index and its per-name entries.
 */
@SuppressWarnings("StatementWithEmptyBody")
public class JSTreeUtil {

  /**
   * Contains definitions only for code blocks, not for js function, class or whatever can have children scope of its own
   */
  public static class JSScopeDeclarationsAndAssignments {

    /**
     * Shared instance returned when a name has no entry, so lookups avoid allocating an empty
     * holder.
     */
    static final JSScopeDeclarationsAndAssignments EMPTY = new JSScopeDeclarationsAndAssignments();

    /**
     * Declarations and assignments of one name in one scope or block, appended in the order the
     * tree walk reaches them, which follows their start offsets.
     */
    @NotNull
    private final List<CompositeElement> myElements = new SmartList<>();

    /**
     * With includeAssignments, any entry counts. Without it, definition expressions (plain
     * assignments such as x = 1) are skipped, so only real declarations count. For entries
     * [assignment, var], the answer is true; for [assignment] alone, it is false.
     */
    public boolean hasDeclarationOrAssignment(boolean includeAssignments) {
      if (includeAssignments) {
        return !myElements.isEmpty();
      }
      else {
        //noinspection ForLoopReplaceableByForEach
        int size = myElements.size();
        for (int i = 0; i < size; i++) {
          CompositeElement element = myElements.get(i);
          if (element.getElementType() == JSStubElementTypes.DEFINITION_EXPRESSION) continue;

          return true;
        }
        return false;
      }
    }

    /**
     * True only when the list is non-empty and every entry is a plain assignment. The first
     * declaration found returns false; an empty list also gives false.
     */
    public boolean hasAssignmentWithoutDeclaration() {
      //noinspection ForLoopReplaceableByForEach
      int size = myElements.size();
      for (int i = 0; i < size; i++) {
        CompositeElement element = myElements.get(i);
        if (element.getElementType() == JSStubElementTypes.DEFINITION_EXPRESSION) continue;

        return false;
      }
      return !myElements.isEmpty();
    }

    public void add(@NotNull CompositeElement element) {
      myElements.add(element);
    }

    /**
     * Returns -1 for an empty list and 0 for a single entry, without comparing offsets.
     */
    private int findNearestDefinitionIndex(@NotNull ASTNode context) {
      if (myElements.isEmpty()) return -1;
      if (myElements.size() == 1) {
        return 0;
      }
      // Orders by start offset, then by text length, so that among nodes at the same start the
      // shorter one sorts first. The context is compared directly against the stored elements.
      int i = Collections.binarySearch(myElements, context,
                                       (o1, o2) -> {
                                         int start1 = o1.getStartOffset();
                                         int start2 = o2.getStartOffset();
                                         if (start1 < start2) return -1;
                                         if (start2 < start1) return 1;
                                         int length1 = o1.getTextLength();
                                         int length2 = o2.getTextLength();
                                         if (length1 < length2) return -1;
                                         if (length2 < length1) return 1;
                                         return 0;
                                       });
      // A miss returns -(insertion point)-1, so this gives the index of the last entry starting
      // before the context. Example: entries at offsets 10, 40, 80 and a context at 50 give a
      // search result of -3, so i becomes 1, the entry at 40.
      if (i < 0) i = -i - 2;
      // A context before every entry yields -1 here, which is clamped to the first entry.
      i = Math.max(i, 0);
      CompositeElement element = myElements.get(i);
      // For an assignment, the range check uses the parent assignment expression, so a context
      // inside the right-hand side counts as inside it.
      if (element.getElementType() == JSStubElementTypes.DEFINITION_EXPRESSION) {
        element = element.getTreeParent();
      }
      // If the chosen entry encloses the context, as in x = f(x), that entry is not yet in effect
      // there, so the one before it is used. At index 0 there is none before, and 0 is kept.
      if (element.getTextRange().contains(context.getTextRange()) && i > 0) return i - 1;
      return i;
    }

    @Nullable
    public CompositeElement findNearestDefinition(@NotNull ASTNode context) {
      int i = findNearestDefinitionIndex(context);
      return i >= 0 ? myElements.get(i) : null;
    }

    /**
     * Visits entries starting at the nearest one, runs to the end, then wraps around to the
     * entries before it. This puts the most likely binding first. Without searchContext, entries
     * are visited from index 0 in stored order. A processor returning false stops the walk and the
     * method returns false.
     */
    public boolean processFromNearest(@NotNull ASTNode context, @NotNull PsiScopeProcessor processor, boolean searchContext) {
      final int i = searchContext ? findNearestDefinitionIndex(context) : (myElements.isEmpty() ? -1 : 0);
      if (i == -1) return true;
      for (int j = i; j < myElements.size(); j++) {
        if (!processor.execute(myElements.get(j).getPsi(), ResolveState.initial())) {
          return false;
        }
      }
      for (int j = 0; j < i; j++) {
        if (!processor.execute(myElements.get(j).getPsi(), ResolveState.initial())) {
          return false;
        }
      }
      return true;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    @NotNull
    public List<CompositeElement> getElements() {
      return myElements;
    }
  }

  /**
   * Index for one scope holder, built by calcScopeNameUsage and read through getScopeNamesUsages.
   */
  public static final class JSScopeNamesUsages {

    static final JSScopeNamesUsages EMPTY = new JSScopeNamesUsages();

    /**
     * Names declared or assigned in the holder itself, including function-scoped variables inside
     * blocks.
     */
    @NotNull
    public Map<String, JSScopeDeclarationsAndAssignments> rootUsages = new THashMap<>();

    /**
     * Block-scoped variables, keyed by the innermost block or for statement that encloses them.
     */
    @NotNull
    public Map<TreeElement, Map<String, JSScopeDeclarationsAndAssignments>> blockUsages = new THashMap<>();

    /**
     * Nested scope holders met during the walk. Their contents are not indexed here; recursive
     * queries use this set to descend.
     */
    Set<CompositeElement> directChildScopes = ContainerUtil.newHashSet();
  }

  @NotNull
  private static JSScopeNamesUsages calcScopeNameUsage(@NotNull CompositeElement scope) {

    // Only scope holders get an index; blocks are folded into their holder's blockUsages.
    LOG.assertTrue(ScopeTypesHolder.isScopeNamesUsagesHolder(scope));

    final JSScopeNamesUsages result = new JSScopeNamesUsages();
    // Innermost block at the top; pushed when a block is entered and popped when it finishes, so
    // peek gives the owner of a block-scoped variable.
    ArrayDeque<TreeElement> blocksStack = new ArrayDeque<>();

    scope.acceptTree(new RecursiveTreeElementWalkingVisitor() {
      @Override
      protected void visitNode(TreeElement element) {
        // The root is skipped so that it is not treated as a nested scope holder, which would stop
        // the walk at once.
        if (element == scope) {
          super.visitNode(element);
          return;
        }
        else {
          IElementType type = element.getElementType();

          if (ScopeTypesHolder.BLOCK_SCOPE_TYPES.contains(type)) {
            blocksStack.push(element);
          }
          // The name is recorded before the nested-scope check, so a named function or class is
          // indexed in the enclosing scope even though its body is not.
          String declaredName = getDeclaredOrAssignedName(element);
          if (declaredName != null) {
            Map<String, JSScopeDeclarationsAndAssignments> usages = result.rootUsages;
            // Only variables that the language gives block scope and that have an enclosing block
            // go to blockUsages. Others, including var inside a block, go to the root map.
            if (JSExtendedLanguagesTokenSetProvider.VARIABLES.contains(type) && !blocksStack.isEmpty() &&
                JSVariableBaseImpl.hasBlockScope(element)) {
              usages = result.blockUsages.computeIfAbsent(blocksStack.peek(), it -> new THashMap<>());
            }
            JSScopeDeclarationsAndAssignments declaredNameUsage = usages.computeIfAbsent(declaredName, it -> new JSScopeDeclarationsAndAssignments());
            declaredNameUsage.add((CompositeElement)element);
          }
          // A nested holder is recorded but not entered, which keeps each index limited to its own
          // scope and lets it be cached separately.
          if (ScopeTypesHolder.isScopeNamesUsagesHolder(element)) {
            if (element instanceof CompositeElement)
              result.directChildScopes.add((CompositeElement)element);
            return;
          }
          super.visitNode(element);
        }
      }

      @Override
      protected void elementFinished(@NotNull ASTNode element) {
        // Pops each block as its subtree finishes. The assertion checks that pushes and pops pair
        // up.
        if (ScopeTypesHolder.BLOCK_SCOPE_TYPES.contains(element.getElementType())) {
          TreeElement pop = blocksStack.pop();
          LOG.assertTrue(element == pop);
        }
      }
    });

    // Every pushed block must have been popped by the end of the walk.
    LOG.assertTrue(blocksStack.isEmpty());


    return result;
  }

  /**
   * We don't care about properties like ".definedProperty(" or '=function($name)/(class $name'
   */
  @Nullable
  public static String getDeclaredOrAssignedName(@NotNull TreeElement element) {
    // Dispatches on the node type to find the identifier that names it, and returns null for types
    // that introduce no name.
    IElementType type = element.getElementType();
    ASTNode identifier = null;
    if (JSExtendedLanguagesTokenSetProvider.VARIABLES.contains(type)) {
      identifier = JSVariableBaseImpl.findVariableNameIdentifier(element);
    }
    else if (JSElementTypes.FUNCTION_DECLARATIONS.contains(type) ||
             type == JSStubElementTypes.FUNCTION_SIGNATURE ||
             type == FlowJSElementTypes.FUNCTION_SIGNATURE) {
      identifier = JSPsiImplUtils.findNameIdentifierOfFunction(element);
    }
    else if (type == JSStubElementTypes.DEFINITION_EXPRESSION) {
      ASTNode expressionNode = JSDefinitionExpressionImpl.getExpressionNode(element);
      // Only unqualified targets count: x = 1 yields x, while a.x = 1 yields null.
      if (expressionNode != null && expressionNode.getElementType() == JSElementTypes.REFERENCE_EXPRESSION
        && JSReferenceExpressionImpl.getQualifierNode(expressionNode) == null) {
        identifier = JSReferenceExpressionImpl.getNameElement(expressionNode);
      }
    }
    else if (JSExtendedLanguagesTokenSetProvider.CLASSES.contains(type) || type == JSStubElementTypes.TYPESCRIPT_TYPE_ALIAS) {
      identifier = JSClassBase.findNameIdentifier(element);
    }
    else if (type == ES6ElementTypes.IMPORT_SPECIFIER || type == ES6ElementTypes.EXPORT_SPECIFIER) {
      // A specifier with an alias yields null here, because its alias node is indexed separately
      // and carries the local name (see the alias branch below).
      if (element.findChildByType(ES6ElementTypes.IMPORT_SPECIFIER_ALIAS) == null && element.findChildByType(ES6ElementTypes.EXPORT_SPECIFIER_ALIAS) == null) {
        identifier = ES6ImportExportSpecifierBase.getDeclarationNameElement(element);
      }
    }
    else if (type == JSStubElementTypes.TYPESCRIPT_MODULE) {
      identifier = TypeScriptModuleImpl.findNameIdentifier(element);
      // A module named by a string literal, as in declare module "m", introduces no identifier in
      // scope and yields null.
      if (identifier != null && StringUtil.isQuotedString(identifier.getText())) {
        identifier = null;
      }
    }
    else if (type == TypeScriptElementTypes.IMPLICIT_MODULE) {
      // Implicit modules have no identifier node, so the name is taken from the PSI element
      // directly.
      return ((TypeScriptImplicitModule)element.getPsi()).getName();
    }
    else if (type == TypeScriptElementTypes.IMPORT_STATEMENT) {
      identifier = TypeScriptImportStatementImpl.findNameIdentifier(element);
    }
    else if (type == ES6ElementTypes.IMPORT_SPECIFIER_ALIAS || type == ES6ElementTypes.EXPORT_SPECIFIER_ALIAS) {
      identifier = ES6ImportExportSpecifierAliasBase.findNameIdentifier(element);
    }
    else if (type == ES6ElementTypes.IMPORTED_BINDING || type == ES6ElementTypes.EXPORTED_DEFAULT_BINDING) {
      identifier = ES6ImportedExportedDefaultBindingImpl.findNameIdentifier(element);
    }
    else if (type == TypeScriptElementTypes.PROPERTY_SIGNATURE) {
      identifier = TypeScriptPropertySignatureImpl.findNameIdentifier(element);
    }
    else if (JSStubElementTypes.CALL_SIGNATURE == type ||
             TypeScriptElementTypes.INDEX_SIGNATURE == type) {
      identifier = null;
    }
    else if (type == FlowJSElementTypes.MODULE) {
      // no declared name
    }
    else if (assertionsOff || !JSStubBasedPsiTreeUtil.DECLARATIONS_TOKEN_SET.contains(type)) {
      // other element types declare no name
    }
    else {
      throw new AssertionError(type + " is not handled");
    }
    // Converts the identifier through getNameFromIdentifier rather than using raw text, unlike
    // getName below.
    return identifier != null ? JSPsiImplUtils.getNameFromIdentifier(identifier) : null;
  }

  /**
   * Mirrors whether Java assertions are enabled for this class, so the checks here run only under
   * -ea.
   */
  private static final boolean assertionsOff = !JSTreeUtil.class.desiredAssertionStatus();

  public static boolean hasDeclarationOrAssignmentInNestedScopes(@NotNull CompositeElement scope, @NotNull String name) {
    // Checks only the nested scopes of the given scope, not the scope itself.
    return hasDeclarationOrAssignmentInScopeAndNestedScopes(scope, name, true);
  }

  public static boolean hasDeclarationOrAssignmentInScopeAndNestedScopes(@NotNull CompositeElement scope,
                                                                         @NotNull String name,
                                                                         boolean nestedOnly) {
    JSScopeNamesUsages usages = getScopeNamesUsages(scope);

    // The top-level call may skip its own root map. Every recursive call passes false, so each
    // nested scope always checks its own names.
    if (!nestedOnly) {
      JSScopeDeclarationsAndAssignments assignments = usages.rootUsages.get(name);
      if (assignments != null) {
        // Assignments count here, so x = 1 in a nested function is a hit.
        if (assignments.hasDeclarationOrAssignment(true)) {
          return true;
        }
      }
    }

    for (CompositeElement nested : usages.directChildScopes) {
      if (JSTreeUtil.hasDeclarationOrAssignmentInScopeAndNestedScopes(nested, name, false)) return true;
    }
    return false;
  }

  static class ScopeTypesHolder {
    /**
     * Scope holders: function-like scope elements, every JavaScript file element type, the file
     * node types of those languages' parser definitions, and embedded script contents.
     */
    private static final TokenSet SCOPE_TYPES_FOR_CACHING = TokenSet.orSet(
      JSExtendedLanguagesTokenSetProvider.SCOPE_ELEMENTS,
      TokenSet.create(JSFileElementType.getAll().values().toArray(IElementType.EMPTY_ARRAY)),
      // a dialect with a parser of its own (CoffeeScript) roots its files in its parser definition's file type
      TokenSet.create(JSFileElementType.getAll().keySet().stream().map(LanguageParserDefinitions.INSTANCE::forLanguage)
                        .filter(Objects::nonNull).map(ParserDefinition::getFileNodeType).toArray(IElementType[]::new)),
      JSExtendedLanguagesTokenSetProvider.EMBEDDED_CONTENTS
    );

    /**
     * For statements are included so that a let declared in a loop header belongs to the loop, not
     * to the enclosing block.
     */
    private static final TokenSet BLOCK_SCOPE_TYPES = TokenSet.orSet(JSExtendedLanguagesTokenSetProvider.BLOCK_STATEMENTS,
                                                                     TokenSet.create(JSElementTypes.FOR_STATEMENT,
                                                                                     JSElementTypes.FOR_IN_STATEMENT));

    /**
     * Every node type that may be passed to getDeclarationsAndAssignmentsInScope: holders plus
     * blocks.
     */
    static final TokenSet SCOPE_TYPES = TokenSet.orSet(SCOPE_TYPES_FOR_CACHING, BLOCK_SCOPE_TYPES);

    /**
     * Nearest strict ancestor that is a block or a holder. It starts from the parent, so the
     * element itself is never returned.
     */
    private static TreeElement getBlockOrScopeNamesUsagesHolder(@NotNull TreeElement element) {
      CompositeElement parent = element.getTreeParent();
      while (parent != null) {
        if (BLOCK_SCOPE_TYPES.contains(parent.getElementType()) || isScopeNamesUsagesHolder(parent)) {
          return parent;
        }
        parent = parent.getTreeParent();
      }
      return null;
    }

    /**
     * Because a tree root always counts as a holder, this returns null only when the element has
     * no parent.
     */
    private static TreeElement getScopeNamesUsagesHolder(@NotNull TreeElement element) {
      CompositeElement parent = element.getTreeParent();
      while (parent != null) {
        if (isScopeNamesUsagesHolder(parent)) return parent;
        parent = parent.getTreeParent();
      }
      return null;
    }

    private static boolean isScopeNamesUsagesHolder(@NotNull TreeElement element) {
      // The parentless check makes any tree root a holder even when its type is not listed.
      return SCOPE_TYPES_FOR_CACHING.contains(element.getElementType()) || element.getTreeParent() == null;
    }
  }

  /**
   * @param scopeElement - element within scope or scope itself
   */
  public static boolean definedInScopeAndUp(@NotNull String name, @NotNull ASTNode scopeElement) {
    // Starts at the element itself and climbs, querying each scope or block. Plain assignments are
    // ignored, so only a declaration in this or an enclosing scope gives true.
    ASTNode parent = scopeElement;
    while (parent != null) {
      IElementType parentType = parent.getElementType();
      if (ScopeTypesHolder.SCOPE_TYPES.contains(parentType)) {

        JSScopeDeclarationsAndAssignments declarationsAndAssignments = getDeclarationsAndAssignmentsInScope(name, (CompositeElement)parent);
        if (declarationsAndAssignments.hasDeclarationOrAssignment(false)) {
          return true;
        }
      }
      parent = parent.getTreeParent();
    }
    return false;
  }

  /**
   * @param name - null to process all names
   * @param scopeElement - element within scope or scope itself
   */
  public static boolean processDeclarationsAndAssignmentsInScopeAndUp(@Nullable String name,
                                                                      @NotNull ASTNode scopeElement,
                                                                      @NotNull Processor<? super JSScopeDeclarationsAndAssignments> processor) {
    // Unlike definedInScopeAndUp, assignments count here. The processor sees the closest scope
    // first, and returning false stops the climb.
    ASTNode parent = scopeElement;
    while (parent != null) {
      IElementType parentType = parent.getElementType();
      if (ScopeTypesHolder.SCOPE_TYPES.contains(parentType)) {

        JSScopeDeclarationsAndAssignments declarationsAndAssignments = getDeclarationsAndAssignmentsInScope(name, (CompositeElement)parent);
        if (declarationsAndAssignments.hasDeclarationOrAssignment(true)) {
          if (!processor.process(declarationsAndAssignments)) {
            return false;
          }
        }
      }
      parent = parent.getTreeParent();
    }
    return true;
  }

  /**
   * @return first match of declarations and assignments for the closest scope
   */
  @Nullable
  public static JSScopeDeclarationsAndAssignments getDeclarationsAndAssignmentsInScopeAndUp(@NotNull String name,
                                                                                            @NotNull ASTNode scopeElement) {
    // Stops at the first non-empty result, which is the closest scope or block with a declaration
    // or assignment of the name. Returns null when none is found.
    CommonProcessors.FindFirstProcessor<JSScopeDeclarationsAndAssignments> processor = new CommonProcessors.FindFirstProcessor<>();

    processDeclarationsAndAssignmentsInScopeAndUp(name, scopeElement, processor);

    return processor.getFoundValue();
  }

  @NotNull
  public static JSScopeDeclarationsAndAssignments getDeclarationsAndAssignmentsInScope(@Nullable String name, @NotNull CompositeElement scope) {
    // The node must be a scope holder or a block. Other types would not map to any index.
    assert assertionsOff || ScopeTypesHolder.SCOPE_TYPES.contains(scope.getElementType()) : scope.getElementType() + " doesn't provide scope";

    return getDeclarationsAndAssignmentsInCodeBlockInner(scope, name);
  }

  @NotNull
  private static JSScopeDeclarationsAndAssignments getDeclarationsAndAssignmentsInCodeBlockInner(@NotNull CompositeElement scope,
                                                                                                 @Nullable String name) {
    Map<String, JSScopeDeclarationsAndAssignments> scopeNameUsage = getScopeNameUsage(scope);

    if (name != null) {
      JSScopeDeclarationsAndAssignments assignments = scopeNameUsage.get(name);
      // Misses return the shared EMPTY instance, never null.
      return assignments != null ? assignments : JSScopeDeclarationsAndAssignments.EMPTY;
    }
    else {
      // A null name merges every name's entries into a fresh instance. The merged list runs name
      // by name in map order, not in offset order.
      JSScopeDeclarationsAndAssignments result = new JSScopeDeclarationsAndAssignments();
      for (JSScopeDeclarationsAndAssignments nameUsages : scopeNameUsage.values()) {
        result.myElements.addAll(nameUsages.myElements);
      }
      return result;
    }
  }

  @NotNull
  private static Map<String, JSScopeDeclarationsAndAssignments> getScopeNameUsage(@NotNull CompositeElement scopeOrBlock) {
    ASTNode baseScope = scopeOrBlock;
    // A block has no cache of its own: its entries live in blockUsages of the enclosing holder.
    if (ScopeTypesHolder.BLOCK_SCOPE_TYPES.contains(scopeOrBlock.getElementType())) {
      baseScope = ScopeTypesHolder.getScopeNamesUsagesHolder(scopeOrBlock);
    }
    if (!(baseScope instanceof CompositeElement)) return Collections.emptyMap();

    CompositeElement scope = (CompositeElement)baseScope;
    JSScopeNamesUsages scopeNamesUsages = getScopeNamesUsages(scope);
    // A holder reads its root map. A block reads its own block map, or an empty map if it declares
    // no block-scoped variable.
    return scope == scopeOrBlock
           ? scopeNamesUsages.rootUsages
           : scopeNamesUsages.blockUsages.getOrDefault(scopeOrBlock, Collections.emptyMap());
  }

  @NotNull
  public static JSScopeNamesUsages getScopeNamesUsages(CompositeElement scope) {
    // Returns the shared empty index for nodes that are not holders.
    if (!ScopeTypesHolder.isScopeNamesUsagesHolder(scope)) return JSScopeNamesUsages.EMPTY;

    // Computed once per holder and cached on its PSI element, with that element as the dependency.
    return CachedValuesManager.getManager(scope.getManager().getProject()).getCachedValue(scope.getPsi(), () -> new CachedValueProvider.Result<>(
      calcScopeNameUsage(scope), scope.getPsi()));
  }

  private static final Logger LOG = Logger.getInstance(JSTreeUtil.class);

  public static Language getLanguage(@NotNull ASTNode element) {
    // Embedded script content whose element type carries a dialect language forces that dialect.
    // Otherwise, the language of the containing file's element type is used.
    ASTNode embeddedContent = TreeUtil.findParent(element, JSExtendedLanguagesTokenSetProvider.EMBEDDED_CONTENTS);
    if (embeddedContent != null) {
      JSEmbeddedContentElementType type = ObjectUtils.tryCast(embeddedContent.getElementType(), JSEmbeddedContentElementType.class);
      JSLanguageDialect forcedLanguage;
      if (type != null && (forcedLanguage = type.getLanguage() instanceof JSLanguageDialect ? (JSLanguageDialect)type.getLanguage() : null) != null) {
        return forcedLanguage;
      }
    }

    // Returns null when the node is not a tree element or has no file element above it.
    FileElement fileElement = element instanceof TreeElement ? TreeUtil.getFileElement((TreeElement)element) : null;
    return fileElement != null ? fileElement.getElementType().getLanguage() : null;
  }

  @Nullable
  public static String getName(@NotNull ASTNode namedElement) {
    IElementType type = namedElement.getElementType();

    if (JSExtendedLanguagesTokenSetProvider.VARIABLES.contains(type)) {
      ASTNode identifier = JSVariableBaseImpl.findVariableNameIdentifier(namedElement);
      if (identifier != null) {
        return identifier.getText();
      }
    }
    else if (JSExtendedLanguagesTokenSetProvider.PROPERTIES.contains(type)) {
      ASTNode identifier = JSPropertyImpl.findNameIdentifier(namedElement);
      if (identifier != null) {
        return identifier.getText();
      }
    }

    return null;
  }

  public static boolean withinWithStatement(@NotNull ASTNode element) {
    return TreeUtil.findParent(element, JSElementTypes.WITH_STATEMENT) != null;
  }

  /**
   * Finds the value assigned by a declaration-like node: a property's first expression child, the
   * right operand for an assignment target, or the first expression after = for other types. An
   * assignment expression itself yields null.
   */
  public static ASTNode getInitializerNode(ASTNode ownerNode) {
    IElementType elementType = ownerNode.getElementType();
    ASTNode initializer = null;

    if (JSExtendedLanguagesTokenSetProvider.PROPERTIES.contains(elementType)) {
      initializer = ownerNode.findChildByType(JSExtendedLanguagesTokenSetProvider.EXPRESSIONS);
    }
    else if (elementType == JSStubElementTypes.DEFINITION_EXPRESSION) {
      ASTNode parent = ownerNode.getTreeParent();
      // Only a target whose direct parent is an assignment has an initializer. Other parents yield
      // null.
      if (parent != null && parent.getElementType() == JSStubElementTypes.ASSIGNMENT_EXPRESSION) {
        initializer = JSBinaryExpressionImpl.getROperandNode(parent);
      }
    }
    else if (elementType != JSStubElementTypes.ASSIGNMENT_EXPRESSION) {
      ASTNode eqNode = ownerNode.findChildByType(JSTokenTypes.EQ);

      if (eqNode != null) {
        // The search starts after the = token, so expressions before it, such as a computed name,
        // are not taken.
        initializer = ownerNode.findChildByType(JSExtendedLanguagesTokenSetProvider.EXPRESSIONS, eqNode);
      }
    }
    return initializer;
  }

  /**
   * True when the declared name has more than one entry in its own scope or block, or when a
   * nested scope assigns it without redeclaring it. Returns false for unnamed nodes.
   */
  public static boolean hasLocalReassignments(@NotNull TreeElement declaration, boolean hasBlockScope) {
    String name = getDeclaredOrAssignedName(declaration);
    if (name == null) return false;

    TreeElement scopeNode = ScopeTypesHolder.getBlockOrScopeNamesUsagesHolder(declaration);
    if (scopeNode == null) {
      LOG.warn("Can't find containing scope node, topmost parent is " + TreeUtil.getFileElement(declaration));
      return false;
    }
    // The cache lives on a holder, so a block is resolved to the holder that encloses it.
    TreeElement cachingScopeNode = ScopeTypesHolder.isScopeNamesUsagesHolder(scopeNode)
                            ? scopeNode
                            : ScopeTypesHolder.getScopeNamesUsagesHolder(scopeNode);
    if (cachingScopeNode == null) {
      LOG.error("Can't find containing scope node");
      return false;
    }
    // A function-scoped declaration is indexed in the holder's root map even when it sits in a
    // block.
    if (!hasBlockScope) scopeNode = cachingScopeNode;

    JSScopeNamesUsages scopeNamesUsages = getScopeNamesUsages((CompositeElement)cachingScopeNode);

    Map<String, JSScopeDeclarationsAndAssignments> rootMap =
      scopeNode == cachingScopeNode
      ? scopeNamesUsages.rootUsages : scopeNamesUsages.blockUsages.getOrDefault(scopeNode, Collections.emptyMap());

    JSScopeDeclarationsAndAssignments assignments = rootMap.get(name);
    if (assignments == null) {
      LOG.error("Can't find assignments");
      return false;
    }
    List<CompositeElement> rootElements = assignments.getElements();
    // The declaration must itself be indexed under its name. A single entry that is another node
    // logs an error.
    if (rootElements.isEmpty() || rootElements.size() == 1 && rootElements.get(0) != declaration) {
      LOG.error("Can't find declaration in current scope assignment");
      return false;
    }
    else if (rootElements.size() > 1) {
      return true;
    }
    // Only a sole declaration gets here. The child scopes searched are those of the whole holder,
    // even for a block-scoped declaration.
    for (CompositeElement childScope : scopeNamesUsages.directChildScopes) {
      if (hasAssignmentWithoutDeclaration(name, childScope)) return true;
    }
    return false;
  }

  /**
   * Searches a nested scope and its nested scopes for assignments of the name. A scope that
   * declares the name shadows it and stops the descent there. Example: let x outside and function
   * f() { x = 1 } inside gives f's root entry [x = 1], so the result is true. If f has var x, its
   * entry includes a declaration and the result is false.
   */
  private static boolean hasAssignmentWithoutDeclaration(@NotNull String name, @NotNull CompositeElement scope) {
    JSScopeNamesUsages childUsages = getScopeNamesUsages(scope);
    JSScopeDeclarationsAndAssignments childDeclarationsAndAssignments = childUsages.rootUsages.get(name);
    if (childDeclarationsAndAssignments == null) {
      // No entry means the name is neither declared nor assigned at this level, so deeper scopes
      // are searched.
      for (CompositeElement childScope : childUsages.directChildScopes) {
        if (hasAssignmentWithoutDeclaration(name, childScope)) return true;
      }
    }
    else if (childDeclarationsAndAssignments.hasAssignmentWithoutDeclaration()) {
      return true;
    }
    return false;
  }
}

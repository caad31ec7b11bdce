/*
 * Static helpers for the SQL PSI layer: tree walks that see through SQL_DUMMY_BLOCK wrappers,
 * feeding declarations to scope processors during resolve and completion, building table types
 * from select lists and column lists, and finding an element's dialect, data sources and meta
 * objects. Resolution through a qualifier runs from processQualifier to processQualifierImpl. That
 * step resolves the qualifier and records it in the ResolveState with setQualifier. It then feeds
 * the processor the target's own declarations, matching ALTER and CREATE statements and schema
 * major children. Table types from createType and getSelectType are walked by
 * processDeclarationsInType, which feeds each column and its qualifier. In most steps a false from
 * the processor stops the walk and is returned upward. Several results are cached per PSI element
 * and dropped when the PSI changes.
 */
package com.intellij.sql.psi.impl;

import com.google.common.collect.Iterables;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.dialects.DatabaseDialects;
import com.intellij.database.model.CasingProvider;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasSynonym;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.DasUserDefinedType;
import com.intellij.database.model.DataType;
import com.intellij.database.model.MetaModel;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.PsiColumn;
import com.intellij.database.model.PsiObject;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbNamespaceImpl;
import com.intellij.database.psi.DbPresentation;
import com.intellij.database.psi.DbTable;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.database.util.NameChecker;
import com.intellij.database.util.Version;
import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Trinity;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.PomTarget;
import com.intellij.pom.PomTargetPsiElement;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.impl.RenameableFakePsiElement;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.completion.SqlCompletionScopeProcessor;
import com.intellij.sql.dialects.SqlDataSourceMappings;
import com.intellij.sql.dialects.SqlDialectMappings;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlAlterInstruction;
import com.intellij.sql.psi.SqlAlterStatement;
import com.intellij.sql.psi.SqlAsExpression;
import com.intellij.sql.psi.SqlColumnDefinition;
import com.intellij.sql.psi.SqlCompositeElement;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlCreateTableStatement;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlDefinitionHolder;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlElementTypes;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlExpressionList;
import com.intellij.sql.psi.SqlExtraDeclarationsProvider;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlFromClause;
import com.intellij.sql.psi.SqlFunctionCallExpression;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlImplicitDeclarationsProvider;
import com.intellij.sql.psi.SqlJoinExpression;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlLateralAwareExpression;
import com.intellij.sql.psi.SqlLocalDefinition;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlQueryClause;
import com.intellij.sql.psi.SqlQueryExpression;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlReferenceList;
import com.intellij.sql.psi.SqlResolveResult;
import com.intellij.sql.psi.SqlSelectClause;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.SqlSynonymDefinition;
import com.intellij.sql.psi.SqlTableColumnsList;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlTargetContextProvider;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.SqlTypeCastExpression;
import com.intellij.sql.psi.SqlTypeElement;
import com.intellij.sql.psi.SqlTypedDefinition;
import com.intellij.sql.psi.SqlVisitor;
import com.intellij.sql.psi.SqlWithClause;
import com.intellij.sql.psi.stubs.SqlColumnStub;
import com.intellij.sql.psi.stubs.SqlStubbedDefinitionImpl;
import com.intellij.util.ArrayFactory;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PairFunction;
import com.intellij.util.Processor;
import com.intellij.util.containers.ConcurrentFactoryMap;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import icons.DatabaseIcons;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlImplUtil {
  public static final String NULL_STRING = DasUtil.NO_NAME;

  /**
   * Shared placeholder table: no parent, no comment, the NO_NAME name, kind TABLE and never system
   * or temporary.
   */
  public static final DasTable NO_TABLE = new EmptyTable();
  /**
   * Maps a stub to its PSI element; childrenStubIt uses it to turn stub children into elements.
   */
  public static final Function<StubElement, PsiElement> STUB_TO_PSI =
    (Function<StubElement, PsiElement>)stub -> stub.getPsi();
  public static final Function<SqlNameElement, String> IDENT_TO_NAME =
    (Function<SqlNameElement, String>)element -> element.getName();

  /**
   * ResolveState slot for the qualifier a declaration was reached through; setQualifier only fills
   * it while it is empty, so the outermost qualifier wins.
   */
  private final static Key<PsiElement> CURRENT_QUALIFIER = Key.create("CURRENT_QUALIFIER");
  private static final Logger LOG = Logger.getInstance(SqlImplUtil.class);

  /**
   * A PSI traverser for which SQL_DUMMY_BLOCK nodes are transparent: their children are visited as
   * if they belonged to the block's parent. Every other traverser here builds on it.
   */
  @NotNull
  public static SyntaxTraverser<PsiElement> sqlTraverser() {
    SyntaxTraverser<PsiElement> traverser = SyntaxTraverser.psiTraverser()
      .forceDisregardTypes(Conditions.equalTo(SqlElementTypes.SQL_DUMMY_BLOCK));
    return traverser;
  }

  @NotNull
  public static SyntaxTraverser<PsiElement> sqlTraverser(PsiElement element) {
    // Same traverser rooted at the given element.
    return sqlTraverser().withRoot(element);
  }

  @NotNull
  public static SyntaxTraverser<PsiElement> sqlRevTraverser(PsiElement element) {
    SyntaxTraverser<PsiElement> traverser =
      SyntaxTraverser.revPsiTraverser().forceDisregardTypes(Conditions.equalTo(SqlElementTypes.SQL_DUMMY_BLOCK)).withRoot(element);
    return traverser;
  }

  @NotNull
  public static Condition<PsiElement> byElementType(@NotNull IElementType... types) {
    Condition<PsiElement>
      condition = element -> ArrayUtil.contains(element.getNode().getElementType(), types);
    return condition;
  }

  @NotNull
  public static JBIterable<PsiElement> sqlChildren(@Nullable PsiElement element) {
    // Only the root is expanded and the root itself is skipped, so the result is the element's
    // direct children, with the contents of dummy blocks standing in for the blocks.
    return sqlTraverser(element).expandAndSkip(Conditions.is(element)).traverse();
  }

  @NotNull
  public static JBIterable<PsiElement> sqlRevChildren(@Nullable PsiElement element) {
    return sqlRevTraverser(element).expandAndSkip(Conditions.is(element)).traverse();
  }

  /**
   * Lists SQL elements under root without descending into them, except that SQL_BATCH_BLOCK nodes
   * are opened so the statements grouped in a batch are listed too. Keyword tokens are filtered
   * out before the SqlElement filter.
   */
  @NotNull
  public static JBIterable<SqlElement> sqlElements(@Nullable PsiElement root) {
    SyntaxTraverser<PsiElement> s = sqlTraverser(root).filterTypes(Conditions.notInstanceOf(SqlKeywordTokenType.class));
    JBIterable<SqlElement> iterable = s
      .expand(Conditions.or(Conditions.is(root), Conditions.compose(s.api.TO_TYPE, Conditions.equalTo(SqlCompositeElementTypes.SQL_BATCH_BLOCK))))
      .filter(SqlElement.class);
    return iterable;
  }

  /**
   * Nearest ancestor that is not a dummy block; null for a null element or when only dummy blocks,
   * or nothing, lie above.
   */
  @Nullable
  public static PsiElement sqlParent(@Nullable PsiElement e) {
    for (PsiElement parent = e == null ? null : e.getParent(); parent != null; parent = parent.getParent()) {
      if (PsiUtilCore.getElementType(parent) != SqlElementTypes.SQL_DUMMY_BLOCK) return parent;
    }
    return null;
  }

  /**
   * Lazy chain of parents with dummy blocks filtered out, for callers that need more than
   * sqlParent's first hit.
   */
  @NotNull
  public static JBIterable<PsiElement> sqlParents(@Nullable PsiElement e) {
    SyntaxTraverser.ApiEx<PsiElement> api = SyntaxTraverser.psiApi();
    JBIterable<PsiElement> iterable =
      api.parents(e).filter(Conditions.compose(api.TO_TYPE, Conditions.notEqualTo(SqlElementTypes.SQL_DUMMY_BLOCK)));
    return iterable;
  }

  /**
   * Walks siblings in reverse order without descending into any of them (expand is always false).
   * A dummy-block sibling is replaced by its children because of the disregarded type.
   */
  @NotNull
  public static JBIterable<PsiElement> revSiblings(@NotNull PsiElement e) {
    SyntaxTraverser.ApiEx<PsiElement> api = SyntaxTraverser.psiApiReversed();
    return sqlTraverser().withRoots(api.siblings(e)).expand(Conditions.alwaysFalse()).traverse();
  }

  /**
   * Returns the first direct child that is a SQL_DUMMY_BLOCK, or null when there is none; only one
   * level is checked.
   */
  public static PsiElement getBlockContentElement(@NotNull PsiElement block) {
    SyntaxTraverser.ApiEx<PsiElement> api = SyntaxTraverser.psiApi();
    return api.children(block).filter(Conditions.compose(api.TO_TYPE, Conditions.equalTo(SqlElementTypes.SQL_DUMMY_BLOCK))).first();
  }

  /**
   * Null-safe element type: null for a null element or one without an AST node.
   */
  @Nullable
  public static IElementType getElementType(@Nullable PsiElement element) {
    ASTNode node = element == null ? null : element.getNode();
    return node == null ? null : node.getElementType();
  }


  /**
   * ResolveState is immutable, so put returns a new state. When a qualifier is already present, or
   * the new one is null, the same state comes back unchanged. For example, processQualifierImpl
   * stores table t, and a later call for a column qualifier c still leaves t in place.
   */
  @NotNull
  public static ResolveState setQualifier(@NotNull ResolveState state, @Nullable PsiElement qualifier) {
    PsiElement qual = state.get(CURRENT_QUALIFIER);

    if (qual == null && qualifier != null) {
      return state.put(CURRENT_QUALIFIER, qualifier);
    }
    return state;
  }

  @Nullable
  public static PsiElement getQualifier(@NotNull ResolveState state) {
    return state.get(CURRENT_QUALIFIER);
  }

  /**
   * Only SqlResolveResult carries a qualifier; any other result, or null, gives null.
   */
  @Nullable
  public static PsiElement getQualifier(@Nullable ResolveResult resolve) {
    return resolve instanceof SqlResolveResult ? ((SqlResolveResult)resolve).getQualifier() : null;
  }

  /**
   * Gives one (qualifier, target) pair per resolve result, in result order; the qualifier is null
   * for plain results. A null reference or no results gives an immutable empty list.
   */
  @NotNull
  public static List<Pair<PsiElement, PsiElement>> resolveQualified(@Nullable SqlReferenceExpression ref) {
    ResolveResult[] results = ref == null ? null : ref.multiResolve(false);
    if (results != null && results.length != 0) {
      List<Pair<PsiElement, PsiElement>> res = ContainerUtil.newArrayList();
      for (ResolveResult result : results) {
        res.add(Pair.create(getQualifier(result), result.getElement()));
      }
      return res;
    }
    return Collections.emptyList();
  }

  /**
   * Collects ancestor kinds of type by level into result, breadth first through the dialect's
   * parent map: level 0 is type itself and level 1 its direct parents. Levels inside [minLevel,
   * maxLevel] are added, and a negative maxLevel means no upper bound. Returns the number of
   * levels finished, or returns early on the first in-range level that adds nothing new to result.
   * Example: T has parents A and B, both with parent S; minLevel 1, maxLevel -1 yields {A,B} at
   * level 1, then {S} at level 2, and returns 2.
   */
  public static int getParentTypes(@NotNull SqlLanguageDialectEx dialect, ObjectKind type, int minLevel, int maxLevel,
                                   @NotNull Set<ObjectKind> ignored, Set<ObjectKind> result) {
    if (maxLevel > 0 && minLevel > maxLevel) throw new IllegalArgumentException();

    // Level 0 is type itself, so it is added only when minLevel allows it; maxLevel 0 then ends
    // the walk with nothing else added.
    if (minLevel <= 0) result.add(type);
    if (maxLevel == 0) return 0;

    LinkedList<ObjectKind> queue = ContainerUtil.newLinkedList();
    dialect.getParentDbTypes(queue, type);
    // Ignored kinds are removed from the first-level parents before the walk starts.
    queue.removeAll(ignored);

    int curLevel = 0;
    // curSize counts the items left in the current level. Parents enqueued meanwhile belong to the
    // next level and sit behind them in the queue.
    int curSize = queue.size();
    Set<ObjectKind> levelSet = ContainerUtil.newLinkedHashSet();
    while (!queue.isEmpty()) {
      ObjectKind cur = queue.removeFirst();
      --curSize;

      // levelSet removes duplicates within a level. A kind reached twice in one level has its
      // parents enqueued only once, because of the isAdded check.
      boolean isAdded = levelSet.add(cur);

      // The last item of a level closes it: the level number goes up, in-range levels are merged
      // into result, and an in-range level with nothing new ends the walk, which stops cycles from
      // looping.
      if (curSize == 0) {
        if (minLevel <= ++curLevel && (maxLevel < 0 || curLevel <= maxLevel) && !result.addAll(levelSet)) {
          return curLevel;
        }
        levelSet.clear();
      }
      // After level maxLevel is closed, stop before its parents are enqueued.
      if (maxLevel > -1 && curLevel == maxLevel) break;

      if (isAdded) dialect.getParentDbTypes(queue, cur);

      // The level just closed, so everything now queued is the next level.
      if (curSize == 0) {
        curSize = queue.size();
      }
    }
    return curLevel;
  }

  /**
   * Only the first data source is looked at. Its model gives the casing when it has one; with no
   * data source, or only the empty model, the dialect's own casing is used.
   */
  @NotNull
  public static CasingProvider getCasingProvider(@NotNull SqlLanguageDialectEx dialect,
                                                 @NotNull Iterable<DbDataSource> dataSources) {
    DbDataSource dataSource = Iterables.getFirst(dataSources, null);
    DasModel model = dataSource == null ? DasUtil.emptyModel() : dataSource.getModel();
    return model == DasUtil.emptyModel() ? dialect : model;
  }


  /**
   * Scans earlier siblings, skipping whitespace, comments and error elements. The first other
   * sibling is returned if it is an instance of one of the classes. With strict, a mismatch on
   * that sibling gives null; without strict, the scan goes on leftward. Null element or no classes
   * gives null.
   */
  @SuppressWarnings("unchecked")
  @Nullable
  public static <T extends PsiElement> T getSiblingToTheLeftOfType(@Nullable PsiElement element, boolean strict, @NotNull Class<? extends T>... classes) {
    if (element == null) return null;
    for (PsiElement psiElement = element.getPrevSibling(); psiElement != null; psiElement = psiElement.getPrevSibling()) {
      if (psiElement instanceof PsiWhiteSpace || psiElement instanceof PsiComment || psiElement instanceof PsiErrorElement) {
        continue;
      }
      for (Class<? extends T> clazz : classes) {
        if (clazz.isInstance(psiElement)) {
          return (T)psiElement;
        }
      }
      if (strict) {
        return null;
      }
    }
    return null;
  }

  /**
   * Rightward scan with no extra skip condition.
   */
  @Nullable
  public static <T extends PsiElement> T getSiblingToTheRightOfType(@Nullable PsiElement element, boolean strict,
                                                                    @NotNull Class<? extends T>... classes) {
    return getSiblingToTheRightOfType(element, strict, null, classes);
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public static <T extends PsiElement> T getSiblingToTheRightOfType(@Nullable PsiElement element, boolean strict,
                                                                    @Nullable Condition<PsiElement> skip,
                                                                    @NotNull Class<? extends T>... classes) {
    if (element == null) return null;
    for (PsiElement psiElement = element.getNextSibling(); psiElement != null; psiElement = psiElement.getNextSibling()) {
      if (psiElement instanceof PsiWhiteSpace || psiElement instanceof PsiComment || psiElement instanceof PsiErrorElement) {
        continue;
      }
      if (skip != null && skip.value(psiElement)) continue;

      for (Class<? extends T> clazz : classes) {
        if (clazz.isInstance(psiElement)) {
          return (T)psiElement;
        }
      }
      if (strict) {
        return null;
      }
    }
    return null;
  }

  /**
   * Collects what a definition points at, in insertion order without duplicates. First comes its
   * mirror: the second half of the mirror couple when present, otherwise the first half but only
   * for a BODY. Then the mirror's delegates, then every resolve target of the reference at the
   * name element's last character. An empty or missing name element adds no reference targets.
   */
  public static Collection<PsiElement> getReferencedElements(@NotNull SqlDefinition o) {
    Set<PsiElement> result = ContainerUtil.newLinkedHashSet();
    Couple<SqlFileImpl.FakeDefinition> mirrorPair = getMirror(o);
    SqlFileImpl.FakeDefinition mirror = mirrorPair.second != null ? mirrorPair.second :
                                        (o.getKind() == ObjectKind.BODY) ? mirrorPair.first : null;
    if (mirror != null) {
      result.add(mirror);
      mirror.delegates().addAllTo(result);
    }
    SqlElement nameElement = o.getNameElement();
    PsiReference reference = nameElement == null || nameElement.getTextLength() <= 0
                             ? null
                             : nameElement.findReferenceAt(nameElement.getTextLength() - 1);
    if (reference != null) {
      if (reference instanceof PsiPolyVariantReference) {
        ResolveResult[] results = ((PsiPolyVariantReference)reference).multiResolve(false);
        for (ResolveResult resolveResult : results) {
          PsiElement element = resolveResult.getElement();
          result.add(element);
        }
      }
      else {
        PsiElement element = reference.resolve();
        result.add(element);
      }
    }
    return result;
  }

  /**
   * Only SqlFileImpl files keep mirrors; elements in any other file get an empty couple, with both
   * halves null.
   */
  @NotNull
  public static Couple<SqlFileImpl.FakeDefinition> getMirror(@NotNull SqlDefinition o) {
    PsiFile file = o.getContainingFile();
    if (file instanceof SqlFileImpl) {
      return ((SqlFileImpl)file).getMirror(o);
    }
    return Couple.getEmpty();
  }

  /**
   * Feeds object to the processor, then each DAS parent in turn. The climb stops at a
   * non-DasObject or at a parent that is not a PsiElement, since tryCast then yields null. Returns
   * false only when the processor stops.
   */
  public static boolean processObjectParents(PsiElement object, PsiScopeProcessor processor, ResolveState resolveState) {
    while (object != null) {
      if (!processor.execute(object, resolveState)) return false;
      if (!(object instanceof DasObject)) break;
      object = ObjectUtils.tryCast(((DasObject)object).getDasParent(), PsiElement.class);
    }
    return true;
  }

  /**
   * Entry point for resolving through a qualifier reference. A null reference, a processor that
   * cannot accept children of the reference's target kind, or a place that is the reference or
   * lies inside it all return true with nothing fed.
   */
  public static boolean processQualifier(SqlReferenceExpression reference, PsiScopeProcessor processor, ResolveState resolveState,
                                         PsiElement place) {
    if (reference == null) return true;

    ObjectKind kind = reference.getReferenceElementType().getTargetKind();
    // For an ANY target the reference's expected types are tried instead, and the first one the
    // processor accepts as a parent lets processing go on. The cast requires the reference's
    // getReference() to be a SqlReferenceImpl.
    if (kind == SqlDbElementType.ANY) {
      boolean found = false;
      for (ObjectKind expected : ((SqlReferenceImpl)reference.getReference()).getExpectedTypes(true)) {
        if (found = isProcessingChildOf(processor, expected)) break;
      }
      if (!found) return true;
    }
    else if (!isProcessingChildOf(processor, kind)) return true;

    if (PsiTreeUtil.isContextAncestor(reference, place, false)) return true;

    // Deep recursion through mutually qualifying references surfaces as StackOverflowError. It is
    // logged with the text and element type of the parents and grandparents of place and
    // reference, and resolution goes on as if nothing matched.
    try {
      return processQualifierImpl(reference, processor, resolveState, place);
    }
    catch (StackOverflowError e) {
      PsiElement placeParent = place.getParent();
      PsiElement referenceParent = reference.getParent();
      LOG.error("SOE while processing qualifier", e,
                new Attachment("place parent", getInfo(placeParent) + "\n" + getInfo(placeParent == null ? null : placeParent.getParent())),
                new Attachment("reference parent", getInfo(referenceParent) + "\n" + getInfo(referenceParent == null ? null : referenceParent.getParent()))
      );
      return true;
    }
  }

  /**
   * Text of the element followed by its element type on a new line; empty for null.
   */
  @NotNull
  private static String getInfo(PsiElement placeParent) {
    return placeParent == null ? "" : placeParent.getText() + "\n" + PsiUtilCore.getElementType(placeParent);
  }

  /**
   * Order matters here. First the columns and methods of the qualifier's own table type are fed.
   * Then, for each resolve target of the qualifier: its declarations, the ALTER statements of
   * place's file, and the CREATE-like statements that target a table in its own file and in
   * place's file. For a schema, the major children of its tables are added when such kinds are
   * expected. Each target is fed under a state whose qualifier slot holds that target, unless an
   * outer qualifier is already there.
   */
  static boolean processQualifierImpl(@NotNull SqlReferenceExpression reference, PsiScopeProcessor processor, ResolveState resolveState,
                                      PsiElement place) {
    ResolveResult[] results = reference.multiResolve(false);
    SqlScopeProcessor sqlProcessor = ObjectUtils.tryCast(processor, SqlScopeProcessor.class);
    if (!processDeclarationsInType(reference, processor, resolveState, place)) return false;
    boolean majorChildExpected = isMajorChildExpected(sqlProcessor);

    for (ResolveResult result : results) {
      PsiElement qualifier = result.getElement();

      ResolveState qualifiedState = setQualifier(resolveState, qualifier);
      // The RESOLVE_CONTEXT event is sent before the null and validity checks, so the processor
      // learns of every result, even one that is skipped.
      processor.handleEvent(SqlScopeProcessor.RESOLVE_CONTEXT, qualifier);

      if (qualifier == null || !qualifier.isValid()) continue;
      // A synonym is followed to its final target, and that target's declarations are what get
      // fed; an unresolvable or invalid target is skipped.
      if (qualifier instanceof DasSynonym) {
        qualifier = (PsiElement)DasUtil.resolveFinalTarget((DasSynonym)qualifier);
        if (qualifier == null || !qualifier.isValid()) continue;
      }

      if (qualifier != reference) {
        if (!qualifier.processDeclarations(processor, qualifiedState, null, place)) return false;
      }

      if (qualifier instanceof DasTable) {
        if (!processAlterStatements(processor, qualifiedState, place, (DasObject)qualifier)) return false;

        PsiFile qualFile = qualifier.getContainingFile();
        PsiFile placeFile = place.getContainingFile();
        if (!processOnTableCreateStatements(processor, qualifiedState, qualifier, qualFile)) return false;

        // Place's file is scanned separately only when it differs from the table's file, so one
        // file is not processed twice.
        if (qualFile != placeFile && !processOnTableCreateStatements(processor, qualifiedState, qualifier, placeFile)) return false;
      }

      DbNamespaceImpl schemaElement = ObjectUtils.tryCast(qualifier, DbNamespaceImpl.class);
      // sqlProcessor is non-null whenever majorChildExpected is true, because isMajorChildExpected
      // is false for any processor that is not a SqlScopeProcessor.
      if (schemaElement == null ||
          schemaElement.getKind() != ObjectKind.SCHEMA ||
          !majorChildExpected) {
        continue;
      }
      if (!processSchemaMajorChildren(sqlProcessor, schemaElement.createDeclarationProcessor(processor, qualifiedState, null, place),
                                      schemaElement)) {
        return false;
      }
    }

    return true;
  }

  /**
   * True when the processor expects ANY or any kind that the processor's dialect marks as a major
   * child; false for processors that are not SqlScopeProcessor and for an empty expected set.
   */
  public static boolean isMajorChildExpected(@Nullable PsiScopeProcessor processor) {
    SqlScopeProcessor sqlProcessor = ObjectUtils.tryCast(processor, SqlScopeProcessor.class);
    if(sqlProcessor == null) return false;
    Set<ObjectKind> expectedTypes = sqlProcessor.getExpectedTypes();
    if(expectedTypes.contains(SqlDbElementType.ANY)) return true;
    for (ObjectKind type : expectedTypes) {
      if(sqlProcessor.dialect.isMajorChild(type)) return true;
    }
    return false;
  }

  /**
   * Scans the DDL of the original file (the file a copy was made from), so edits in a completion
   * copy are not the source. Every DDL statement whose target-context reference resolves to
   * qualifier is fed to the processor as a whole. Non-SQL files contribute nothing.
   */
  private static boolean processOnTableCreateStatements(PsiScopeProcessor processor,
                                                        ResolveState resolveState,
                                                        PsiElement qualifier,
                                                        PsiFile containingFile) {
    containingFile = containingFile == null ? null : containingFile.getOriginalFile();
    if (!(containingFile instanceof SqlFile)) return true;
    for (SqlElement statement : ((SqlFile)containingFile).getDdl()) {
      if (!(statement instanceof SqlTargetContextProvider)) continue;
      SqlReferenceExpression ref = ((SqlTargetContextProvider)statement).getTargetContextExpression();
      if (ref == null || !ref.getReference().isReferenceTo(qualifier)) continue;
      if (!processor.execute(statement, resolveState)) return false;
    }
    return true;
  }

  /**
   * Adapter: every instruction of each matching ALTER statement in place's file adds its own
   * declarations for place.
   */
  private static boolean processAlterStatements(PsiScopeProcessor processor,
                                                ResolveState resolveState,
                                                PsiElement place,
                                                DasObject qualifier) {
    return processAlterStatements(place.getContainingFile(), place, qualifier,
                                  (Processor<SqlAlterInstruction>)instruction -> instruction.processDeclarations(processor, resolveState, null, place));
  }

  /**
   * Runs processor over the instructions of every ALTER statement in the original SQL file that
   * targets qualifierTarget. A statement containing place is skipped, so the ALTER being edited
   * does not feed itself. Targets are first filtered cheaply by name with NameChecker and only
   * then resolved with isReferenceTo. Returns false as soon as processor stops.
   */
  public static boolean processAlterStatements(PsiFile file,
                                               PsiElement place,
                                               DasObject qualifierTarget,
                                               Processor<SqlAlterInstruction> processor) {
    if (!(file instanceof SqlFile)) return true;
    SqlFile original = ObjectUtils.tryCast(file.getOriginalFile(), SqlFile.class);
    if (original == null) return true;
    NameChecker checker = new NameChecker(qualifierTarget, original.getSqlLanguage());
    for (SqlElement ddl : original.getDdl()) {
      SqlAlterStatement statement = ObjectUtils.tryCast(ddl, SqlAlterStatement.class);
      if (statement == null || (place != null && PsiTreeUtil.isContextAncestor(statement, place, false))) continue;
      SqlReferenceExpression target = statement.getAlterTargetReference();
      if (target == null || !checker.checkName(target, null)) continue;
      // Moves to the next statement when the target is not a PsiElement, when the reference does
      // not resolve to it, or when every instruction was processed. Falling through therefore
      // means the processor asked to stop.
      if (!(qualifierTarget instanceof PsiElement) ||
          !target.getReference().isReferenceTo((PsiElement)qualifierTarget) ||
          ContainerUtil.process(statement.getAlterInstructions(), processor)) continue;
      return false;
    }
    return true;
  }

  /**
   * Wraps each column index of the table type in a fake PSI column owned by tableInfo. The
   * assertion is needed because the column takes its containing file and parent from tableInfo as
   * a PsiElement.
   */
  public static List<PsiColumn> createColumnInfos(DasTable tableInfo, SqlTableType tableType) {
    assert tableInfo instanceof PsiElement;
    int count = tableType.getColumnCount();
    List<PsiColumn> result = ContainerUtil.newArrayListWithCapacity(count);
    for (int i = 0; i < count; i++) {
      result.add(new MyColumnInfo(tableInfo, i, tableType));
    }
    return result;
  }

  /**
   * Feeds the columns of a FROM expression's table type when the processor may want columns or
   * tables. The type is computed as seen from place, so lateral items only expose what is visible
   * there. A null expression or a non-table type feeds nothing and returns true.
   */
  public static boolean processFromReferences(PsiScopeProcessor processor, ResolveState state, SqlExpression fromExpression, PsiElement place,
                                              PsiElement lastParent) {
    if (!isProcessingOneOf(processor, ObjectKind.COLUMN, ObjectKind.TABLE)) return true;

    SqlType type = fromExpression == null ? null : getTypeLateralAware(fromExpression, place);
    return !(type instanceof SqlTableType) || processDeclarationsInType((SqlTableType)type, processor, state, place);
  }

  /**
   * Lateral-aware expressions compute the type visible at end. For any other expression, an end
   * inside it yields the empty table, so an item cannot see its own columns. A null end, or one
   * outside, gives the plain type.
   */
  @NotNull
  public static SqlType getTypeLateralAware(@NotNull SqlExpression expression, @Nullable PsiElement end) {
    SqlType type = expression instanceof SqlLateralAwareExpression ?
                   ((SqlLateralAwareExpression)expression).getSqlType(end) :
                   (end != null && PsiTreeUtil.isContextAncestor(expression, end, false)) ? SqlTableTypeBase.EMPTY_TABLE :
                   expression.getSqlType();
    return type;
  }

  /**
   * Unnamed variant; the type name is null.
   */
  @NotNull
  public static SqlTableType createType(@NotNull List<Column> result, @Nullable PsiElement qualifier) {
    return createType(null, result, qualifier);
  }

  /**
   * Builds a table type over the columns with one shared qualifier. Its DataType is "table" with
   * arguments joined by commas, each "name spec" or just "spec" when unnamed; columns id and an
   * unnamed one with specs INT and TEXT give args "id INT,TEXT". An empty list gives the shared
   * EMPTY_TABLE, and name is then not kept. Column accessors index into the given list on each
   * call.
   */
  @NotNull
  public static SqlTableType createType(String name,
                                        @NotNull List<Column> result,
                                        @Nullable PsiElement qualifier) {
    StringBuilder args = new StringBuilder();
    for (Column column : result) {
      if (args.length() != 0) args.append(",");
      if (column.name != null) args.append(column.name).append(" ");
      args.append(column.type.getDataType().getSpecification());
    }
    DataType dataType = DataTypeFactory.ofArgs(null, "table", args.toString(), false);
    SqlTableType type = result.isEmpty()
                        ? SqlTableTypeBase.EMPTY_TABLE
                        : new SqlTableTypeBase() {
                          @Override
                          @NotNull
                          public DataType getDataType() {
                            return dataType;
                          }

                          @Override
                          @NotNull
                          public List<PsiObject> getMethods() {
                            return Collections.emptyList();
                          }

                          @Override
                          @Nullable
                          public String getTypeName() {
                            return name;
                          }

                            @Override
                            public int getColumnCount() {
                              return result.size();
                            }

                            @Override
                            public String getColumnName(int i) {
                              return result.get(i).name;
                            }

                            @Override
                            public SqlType getColumnType(int i) {
                              return result.get(i).type;
                            }

                            @Override
                            @Nullable
                            public PsiElement getColumnQualifier(int i) {
                              return qualifier;
                            }

                            @Override
                            @NotNull
                            public PsiElement getColumnElement(int i) {
                              return result.get(i).element;
                            }

                            @Override
                            public PsiElement getSourceColumnElement(int i) {
                              return result.get(i).sourceElement;
                            }
                          };
    return type;
  }

  /**
   * Builds the row type of a select list, one or more columns per item, then aliases the whole
   * result with qualifier. An AS item with a column alias list gives one column per alias. Other
   * items keep the item's own type, while the name comes from the cast target's display name or
   * from the unwrapped inner expression. A sole item, except on ClickHouse, or one named "*",
   * whose type is a table type, is spliced in as its columns, not nested as one column.
   */
  @NotNull
  public static SqlTableType getSelectType(@NotNull List<SqlExpression> list,
                                           @Nullable PsiElement qualifier) {
    SqlTableType result = SqlTableTypeBase.EMPTY_TABLE;
    for (SqlExpression e : list) {
      if (e instanceof SqlAsExpression) {
        SqlColumnAliasListImpl aliasList = PsiTreeUtil.getChildOfType(e, SqlColumnAliasListImpl.class);
        if (aliasList != null) {
          for (SqlDefinition alias : aliasList.getColumnAliasList()) {
            result = result.add(SqlTableTypeBase.ensureTableType(aliasList.getAliasedSqlType(alias), alias, qualifier));
          }
          continue;
        }
      }

      // The type is read before any cast is unwrapped, so x::INT keeps the cast's type even though
      // the name may come from x.
      SqlType type = e.getSqlType();
      SqlTypeCastExpression cast = ObjectUtils.tryCast(e, SqlTypeCastExpression.class);
      String name = null;
      if (cast != null) {
        e = cast.getExpression();
        SqlTypeElement element = cast.getTypeElement();
        if (element != null) name = element.getDisplayName();
      }

      if (e instanceof SqlFunctionCallExpression) {
        SqlReferenceExpression functionRef = ((SqlFunctionCallExpression)e).getNameElement();
        String functionName = functionRef == null ? null : functionRef.getName();
        // A call to a function named cast, in any letter case, is unwrapped to its first argument
        // for naming; with no arguments the call itself names the column.
        if (functionName != null && functionName.equalsIgnoreCase("cast")) {
          SqlExpressionList params = ((SqlFunctionCallExpression)e).getParameterList();
          List<SqlExpression> args = params == null ? null : params.getExpressionList();
          if (!ContainerUtil.isEmpty(args)) e = args.get(0);
        }
      }

      // Fallback name: the element name for name elements and definitions, otherwise the item's
      // full text; for example an item a + 1 is named "a + 1".
      if (name == null) name = e instanceof SqlNameElement ? e.getName() : e instanceof SqlDefinition ? e.getName() : e.getText();

      boolean flatten = "*".equals(name) ||
        (list.size() == 1 &&
         getSqlDialectSafe(e).getDbms() != Dbms.CLICKHOUSE);
      if (flatten && type instanceof SqlTableType) {
        type = name != null ? ((SqlTableType)type).alias(name, qualifier, Collections.emptyList()) : type;
      }
      else {
        type = SqlTableTypeBase.createType(e, type, name, qualifier);
      }

      result = result.add(SqlTableTypeBase.ensureTableType(type, e, qualifier));
    }

    // The empty table is left as is; anything else is re-aliased once, with no name, under
    // qualifier.
    if (result != SqlTableTypeBase.EMPTY_TABLE) {
      result = result.alias(null, qualifier, Collections.emptyList());
    }
    return result;
  }

  /**
   * Feeds nothing unless the processor may want columns, tables, routines or methods, and only
   * when the expression's type is a table type.
   */
  public static boolean processDeclarationsInType(SqlExpression expression, PsiScopeProcessor processor, ResolveState state,
                                                  PsiElement place) {
    if (!isProcessingOneOf(processor, ObjectKind.COLUMN, ObjectKind.TABLE, ObjectKind.ROUTINE, SqlDbElementType.METHOD)) {
      return true;
    }

    SqlType t = expression.getSqlType();
    SqlTableType type = ObjectUtils.tryCast(t, SqlTableType.class);

    return type == null || processDeclarationsInType(type, processor, state, place);
  }

  /**
   * Methods are fed first, qualified by the type's element, when routines or methods may be
   * wanted. Then the columns, when columns, tables or object attributes may be wanted. A
   * positional reference gets only the source element of that 1-based column: position 2 maps to
   * index 1, and 0 or a value past the last column feeds nothing. Last, the dialect may feed extra
   * declarations for the type.
   */
  public static boolean processDeclarationsInType(SqlTableType tableType, PsiScopeProcessor processor, ResolveState state,
                                                  PsiElement place) {
    if (isProcessingOneOf(processor, ObjectKind.ROUTINE, SqlDbElementType.METHOD)) {
      ResolveState qualifiedState = setQualifier(state, tableType.getTypeElement());
      for (PsiObject m : tableType.getMethods()) {
        if (!processor.execute(m, qualifiedState)) return false;
      }
    }

    if (!isProcessingOneOf(processor, ObjectKind.COLUMN, ObjectKind.TABLE, ObjectKind.OBJECT_ATTRIBUTE)) {
      return true;
    }
    
    int columnCount = tableType.getColumnCount();
    if (place instanceof SqlPositionalReference) {
      int position = ((SqlPositionalReference)place).getPosition();
      if (position < 1 || position > columnCount) return true;

      PsiElement columnSource = tableType.getSourceColumnElement(position - 1);
      return columnSource == null || processor.execute(columnSource, state);
    }

    PsiElement prevQualifier = null;
    for (int i = 0; i < columnCount; i++) {
      PsiElement columnQualifier = tableType.getColumnQualifier(i);
      ResolveState qualifiedState = setQualifier(state, columnQualifier);
      processor.handleEvent(SqlScopeProcessor.RESOLVE_CONTEXT, columnQualifier);

      PsiElement element = tableType.getColumnElement(i);
      PsiElement sourceElement = tableType.getSourceColumnElement(i);

      // A column that is a definition, or has no source, stands for itself; otherwise its source
      // element is used. A source that is a reference is replaced by its resolve targets, and null
      // targets are skipped.
      PsiElement source = element instanceof SqlDefinition || sourceElement == null ? element : sourceElement;
      ResolveResult[] results = source instanceof SqlReferenceExpression
                                ? ((SqlReferenceExpression)source).multiResolve(false)
                                : ResolveResult.EMPTY_ARRAY;

      if (results.length > 0) {
        for (ResolveResult result : results) {
          PsiElement target = result.getElement();
          if (target != null && !processor.execute(target, qualifiedState)) return false;
        }
      }
      else if (!processor.execute(source, qualifiedState)) return false;

      // Each qualifier is fed once per run of consecutive columns sharing it, so a table
      // qualifying five adjacent columns is fed once. The processor's answer for the qualifier
      // does not stop the walk.
      if (columnQualifier == null || columnQualifier == prevQualifier) continue;
      prevQualifier = columnQualifier;
      // Once completion has accepted suggestions and the place is itself qualified, the qualifier
      // is not offered as a variant.
      if (!hasAcceptedCompletionSuggestions(processor) || !isQualifiedContext(place)) {
        processor.execute(columnQualifier, state);
      }

      // ALTER statements of a table qualifier add columns too, but are skipped once completion has
      // accepted suggestions.
      if (!hasAcceptedCompletionSuggestions(processor) &&
          columnQualifier instanceof DasTable &&
          !processAlterStatements(processor, state, place, (DasObject)columnQualifier)) {
        return false;
      }
    }
    if (!getSqlDialectSafe(place).processTypeExtra(tableType, processor, state, place)) {
      return false;
    }

    return true;
  }

  /**
   * True only for a reference written with an explicit qualifier, as in t.col.
   */
  private static boolean isQualifiedContext(@Nullable PsiElement place) {
    return place instanceof SqlReferenceExpression && ((SqlReferenceExpression)place).getQualifierExpression() != null;
  }

  /**
   * True only for completion processors that have already accepted at least one variant.
   */
  private static boolean hasAcceptedCompletionSuggestions(@Nullable PsiScopeProcessor processor) {
    return processor instanceof SqlCompletionScopeProcessor && ((SqlCompletionScopeProcessor)processor).hasAcceptedCompletionVariants();
  }


  /**
   * Visits direct children only, in document order; children that are not SqlElement are passed
   * over.
   */
  public static void acceptChildren(SqlElement parent, SqlVisitor visitor) {
    for (PsiElement element = parent.getFirstChild(); element != null; element = element.getNextSibling()) {
      if (element instanceof SqlElement) {
        ((SqlElement)element).accept(visitor);
      }
    }
  }

  /**
   * The declared type wins unless it is UNKNOWN or a RECORD. In that case the dialect may infer a
   * better one for place, and an UNKNOWN from the dialect keeps the declared type.
   */
  @NotNull
  public static SqlType getSqlType(@NotNull SqlTypedDefinition definition, @NotNull SqlLanguageDialectEx dialect, @Nullable PsiElement place) {
    SqlType type = definition.getSqlType();
    if (type == SqlType.UNKNOWN || type.getCategory() == SqlType.Category.RECORD) {
      SqlType res = dialect.getDefinitionType(definition, place);
      return res == SqlType.UNKNOWN ? type : res;
    }
    return type;
  }

  /**
   * SQL definitions supply their own type; any other typed object has its data type parsed through
   * the cached per-context path.
   */
  @NotNull
  public static SqlType getSqlType(@NotNull DasTypedObject object,
                                   @NotNull SqlLanguageDialectEx dialect,
                                   @NotNull PsiElement context) {
    if (object instanceof SqlTypedDefinition) {
      return ((SqlTypedDefinition)object).getSqlType();
    }
    return getSqlType(context.getProject(), object.getDataType(), dialect, context);
  }

  /**
   * Strips one trailing "[]": "int[][]" gives "int[]", and "int" stays "int". The generic
   * "anyarray", in any case, maps to "anyelement".
   */
  @NotNull
  public static DataType getArrayElement(@NotNull DataType type) {
    if (type.getSpecification().equalsIgnoreCase("anyarray")) {
      return DataTypeFactory.of("anyelement");
    }
    return DataTypeFactory.of(StringUtil.trimEnd(type.getSpecification(), "[]"));
  }

  /**
   * Appends "[]": "int" gives "int[]". UNKNOWN and "anyelement" map to "anyarray", the inverse of
   * getArrayElement.
   */
  @NotNull
  public static DataType getArrayTypeOf(@NotNull DataType type) {
    if (type == DataType.UNKNOWN || type.getSpecification().equalsIgnoreCase("anyelement")) {
      return DataTypeFactory.of("anyarray");
    }
    return DataTypeFactory.of(type.getSpecification() + "[]");
  }

  @NotNull
  public static SqlType getArrayTypeOf(@NotNull SqlType type) {
    return SqlTypeFactory.of(getArrayTypeOf(type.getDataType()), SqlType.Category.ARRAY);
  }

  /**
   * Typed children that are also PsiObjects become columns (name, type, element, with the child as
   * its own source), giving a table type qualified by element. A type with no such children
   * becomes a scalar type of its own name, or a COLLECTION category type for collection kinds.
   */
  @NotNull
  public static SqlType getSqlType(@NotNull DasUserDefinedType type, @NotNull PsiElement element, @NotNull SqlLanguageDialectEx dialect) {
    JBIterable<DasTypedObject>
      children = type.getDasChildren(null).filter(DasTypedObject.class);
    List<Column> columns = children.filter(PsiObject.class)
                                   .transform(e -> new Column(e.getName(), getSqlType((DasTypedObject)e, dialect, e), e, e)).toList();

    if (!columns.isEmpty()) {
      return createType(columns, element);
    }
    DataType dataType = DataTypeFactory.of(type.getName());
    SqlType type1 = type.getKind() == ObjectKind.COLLECTION_TYPE
                    ? SqlTypeFactory.of(dataType, SqlType.Category.COLLECTION)
                    : SqlTypeFactory.of(dataType, dialect);
    return type1;
  }

  /**
   * Results are cached on context as a map keyed by (data type, dialect). Each entry is computed
   * on first lookup and held softly, so memory pressure can force a recompute. The whole map is
   * dropped on any PSI modification.
   */
  @NotNull
  public static SqlType getSqlType(@NotNull final Project project,
                                   @NotNull final DataType dataType,
                                   @NotNull final SqlLanguageDialectEx dialect,
                                   @NotNull final PsiElement context) {
    SqlType type1 = CachedValuesManager.getCachedValue(context, () -> {
      ConcurrentMap<Pair<DataType, SqlLanguageDialect>, SqlType> value =
        ConcurrentFactoryMap.createMap(pair -> computeSqlType(context, pair.first, pair.second),
                                                              ContainerUtil::createConcurrentSoftValueMap);
      return CachedValueProvider.Result.create(value, PsiModificationTracker.MODIFICATION_COUNT);
    }).get(Pair.create(dataType, dialect));
    return type1;
  }

  /**
   * Parses the type's specification into a throwaway type element in the given dialect near
   * context. Its file is flagged to ignore data sources before the type is computed. The type
   * comes from the inner SqlTypeElement child, and a failed parse gives UNKNOWN.
   */
  @NotNull
  private static SqlType computeSqlType(@NotNull PsiElement context, DataType dataType, SqlLanguageDialect language) {
    SqlTypeElement type = SqlPsiElementFactory.createDataTypeFromText(dataType.getSpecification(), language, context, true);
    if (type != null) {
      SqlReferenceImpl.IGNORE_DATA_SOURCES.set(type.getContainingFile(), true);
    }
    SqlTypeElement unwrapped = PsiTreeUtil.getChildOfType(type, SqlTypeElement.class);
    return unwrapped == null ? SqlType.UNKNOWN : unwrapped.findSqlType();
  }

  /**
   * Walks composite children from the tree. Forward references are allowed except inside
   * expressions and FROM clauses, where only siblings before lastParent are visible.
   */
  public static boolean processDeclarationsDefault(SqlElement element, boolean processChildrenDeclarations, PsiScopeProcessor processor,
                                                   ResolveState state, PsiElement lastParent, PsiElement place) {
    return processDeclarationsDefault(element, childrenTreeIt(element), processChildrenDeclarations, processor, state, lastParent, place,
                                      !(element instanceof SqlExpression) &&
                                      !(element instanceof SqlFromClause));
  }

  /**
   * Feeds declarations from element's children to the processor. lastParent is the child the
   * lookup climbed from. Nothing is fed when climbing out of a WITH clause or an ON-target clause.
   * For packages, object types, bodies and alter instructions the lastParent child is processed
   * like any other. For the rest it is skipped, and without forward references the scan stops
   * there.
   */
  public static boolean processDeclarationsDefault(SqlElement element,
                                                   JBIterable<? extends PsiElement> notableChildren,
                                                   boolean processChildrenDeclarations,
                                                   PsiScopeProcessor processor,
                                                   ResolveState state,
                                                   PsiElement lastParent,
                                                   PsiElement place, boolean allowForwardReferences) {
    if (lastParent instanceof SqlWithClause) return true;
    if (lastParent instanceof SqlOnTargetClauseImpl) return true;

    ObjectKind kind = element instanceof DasObject ? ((DasObject)element).getKind() : ObjectKind.NONE;
    boolean checkLastParent = kind != ObjectKind.PACKAGE &&
                              kind != ObjectKind.OBJECT_TYPE &&
                              kind != ObjectKind.BODY &&
                              !(element instanceof SqlAlterInstruction);
    for (PsiElement psiElement : notableChildren) {
      if (checkLastParent && psiElement == lastParent) {
        if (!allowForwardReferences) break;
        continue;
      }
      // A local definition with its own scope is visible only from places strictly inside that
      // scope.
      PsiElement scope = psiElement instanceof SqlLocalDefinition ?((SqlLocalDefinition)psiElement).getDefinitionScope() : null;
      if(scope != null && !PsiTreeUtil.isContextAncestor(scope, place, true)) {
        continue;
      }
      if (psiElement instanceof SqlQueryExpression) continue;
      // Named children are candidates themselves and are fed whole. Declare statements always add
      // their inner declarations. Other unnamed children add theirs only when
      // processChildrenDeclarations is set and they are not statements, or are definition holders.
      // Query expressions were skipped just above.
      if (psiElement instanceof PsiNamedElement) {
        if (!processor.execute(psiElement, state)) return false;
      }
      else if ((psiElement instanceof SqlDeclareStatementImpl ||
                (processChildrenDeclarations && (!(psiElement instanceof SqlStatement) || psiElement instanceof SqlDefinitionHolder)))) {
        if (!psiElement.processDeclarations(processor, state, lastParent, place)) return false;
      }

      // Extra declarations are fed as well, but their result does not stop the walk.
      if (psiElement instanceof SqlExtraDeclarationsProvider) {
        ((SqlExtraDeclarationsProvider)psiElement).processExtraDeclarations(processor, state, lastParent, place);
      }
    }

    // Implicit declarations apply only when the lookup came from strictly inside element.
    if (element instanceof SqlImplicitDeclarationsProvider && lastParent != null) {
      if (PsiTreeUtil.isContextAncestor(element, lastParent, true)) {
        SqlImplicitDeclarationsProvider provider = (SqlImplicitDeclarationsProvider)element;
        processor.handleEvent(SqlScopeProcessor.RESOLVE_CONTEXT, element);
        SqlScopeProcessor proc = ObjectUtils.tryCast(processor, SqlScopeProcessor.class);
        // Stopping is decided before the implicit pass: the lookup is by name, nothing is found
        // yet, and the provider opts in. If the pass then finds something, resume becomes false
        // and the outer walk stops. For a lookup of x that the provider supplies, outer scopes are
        // never consulted.
        boolean stopIfFound = proc != null &&
                              proc.referenceName != null &&
                              proc.isResultEmpty() &&
                              ((SqlImplicitDeclarationsProvider)element).stopProcessingIfFoundInImplicitContext();
        boolean resume = provider.processImplicitContextDeclarations(processor, state, lastParent, place);
        resume &= !stopIfFound || proc.isResultEmpty();
        return resume;
      }
    }
    return true;
  }

  /**
   * A null collection gives an empty array from the factory.
   */
  @NotNull
  public static <T> T[] toArray(@Nullable Collection<? extends T> c, @NotNull ArrayFactory<T> factory) {
    return c != null ? c.toArray(factory.create(c.size())) : factory.create(0);
  }

  /**
   * Null-tolerant: a missing list reads as an empty, immutable list.
   */
  @NotNull
  public static List<SqlReferenceExpression> getReferenceList(@Nullable SqlReferenceList list) {
    return list == null ? Collections.emptyList() : list.getReferenceList();
  }

  /**
   * Null-tolerant: a missing columns list reads as an empty, immutable list.
   */
  @NotNull
  public static List<SqlReferenceExpression> getReferenceList(@Nullable SqlTableColumnsList list) {
    return list == null ? Collections.emptyList() : getReferenceList(list.getColumnsReferenceList());
  }

  /**
   * The data sources the project maps to the element's file; the element must have a containing
   * file.
   */
  @NotNull
  public static List<DbDataSource> getDataSources(@NotNull PsiElement element) {
    PsiFile containingFile = element.getContainingFile();
    return SqlDataSourceMappings.getInstance(containingFile.getProject()).getDataSources(containingFile);
  }

  /**
   * Falls back to the default SQL dialect when none is found. The result is cast to the extended
   * dialect interface, so every dialect reaching here must implement it.
   */
  @NotNull
  public static SqlLanguageDialectEx getSqlDialectSafe(@Nullable PsiElement element) {
    SqlLanguageDialect dialect = ObjectUtils.notNull(DbSqlUtil.getSqlDialect(element), SqlDialectMappings.getDefaultSqlDialect());
    return (SqlLanguageDialectEx)dialect;
  }

  /**
   * Unwraps delegates first. Model elements and stubbed definitions carry their meta object. Other
   * PSI objects look up their kind in the meta model of their dialect's DBMS. With several meta
   * objects for the kind, the choice is made through the parent's meta object, recursing up the
   * DAS parents.
   */
  @Nullable
  public static BasicMetaObject getMetaObject(@Nullable DasObject object) {
    DasObject unw = ObjectUtils.tryCast(unwrap(object), DasObject.class);
    if (unw == null) return null;
    if (unw instanceof BasicElement) return ((BasicElement)unw).getMetaObject();
    if (unw instanceof SqlStubbedDefinitionImpl) return ((SqlStubbedDefinitionImpl)unw).getMetaObject();
    if (unw instanceof PsiElement) {
      Dbms dbms = getSqlDialectSafe((PsiElement)unw).getDbms();
      BasicMetaModel metaModel = ObjectUtils.tryCast(getMetaModel(dbms), BasicMetaModel.class);
      if (metaModel == null) return null;
      ObjectKind kind = unw.getKind();
      List<BasicMetaObject> objects = ContainerUtil.newArrayList(metaModel.findMetaObjects(kind));
      // Zero candidates give null and one gives that object; only an ambiguous kind needs the
      // parent.
      if (objects.size() <= 1) return ContainerUtil.getFirstItem(objects);

      BasicMetaObject pMeta = getMetaObject(unw.getDasParent());
      return BasicMetaUtils.findChild(pMeta, kind);
    }
    return null;
  }

  /**
   * The data source a file is bound to by what it is (a console's file, a data source's source
   * file): it wins over the project's mapping. Null for other files.
   */
  public static final Key<DbDataSource> FORCED_DATA_SOURCE = Key.create("SQL_FORCED_DATA_SOURCE");

  /**
   * The PSI file's own mark comes first; otherwise the mark on the virtual file of the original
   * file, so a copy of a file still finds it.
   */
  @Nullable
  public static DbDataSource getForcedDataSource(@Nullable PsiFile file) {
    if (file == null) return null;
    DbDataSource dataSource = file.getUserData(FORCED_DATA_SOURCE);
    if (dataSource != null) return dataSource;
    VirtualFile virtualFile = file.getOriginalFile().getVirtualFile();
    return virtualFile == null ? null : virtualFile.getUserData(FORCED_DATA_SOURCE);
  }

  /**
   * The model object an element stands for (the object itself when it is no element of a data
   * source).
   */
  @Nullable
  public static Object unwrap(@Nullable DasObject object) {
    // Follows getDelegate until a non-DbElement appears; if the chain ends in null, the object
    // passed in is returned instead.
    for (Object o = object; o != null; o = ((DbElement)o).getDelegate()) {
      if (!(o instanceof DbElement)) return o;
    }
    return object;
  }

  /**
   * The kinds of objects of the DBMS, by its database dialect; null when none is registered.
   */
  @Nullable
  public static MetaModel getMetaModel(@NotNull Dbms dbms) {
    DatabaseDialectEx dialect = DatabaseDialects.forDbms(dbms);
    return dialect == null ? null : dialect.getMetaModel();
  }

  /**
   * The database dialect of an element of a data source (the generic one when its DBMS has none).
   */
  @NotNull
  public static DatabaseDialectEx getDatabaseDialect(@NotNull DbElement element) {
    DatabaseDialectEx dialect = DatabaseDialects.forDbms(element.getDataSource().getDbms());
    return dialect != null ? dialect : DatabaseDialects.getGenericDialect();
  }

  /**
   * Whether objects of the kind are types (object, collection, alias and table types).
   */
  public static boolean isTypeKind(@Nullable ObjectKind kind) {
    return kind == ObjectKind.OBJECT_TYPE || kind == ObjectKind.COLLECTION_TYPE || kind == ObjectKind.ALIAS_TYPE || kind == ObjectKind.TABLE_TYPE;
  }

  /**
   * A forced data source decides alone. Otherwise the versions of all mapped data sources, with
   * null versions dropped.
   */
  @NotNull
  public static JBIterable<Version> getDbVersions(@NotNull SqlFile file) {
    DbDataSource ds = getForcedDataSource(file);
    if (ds != null) {
      return JBIterable.of(ds.getVersion());
    }
    return JBIterable.from(getDataSources(file)).filterMap(dataSource -> dataSource.getVersion());
  }

  /**
   * Kind of an object as a reference would see it. A SQL synonym definition takes its target
   * reference's kind unless that is ANY or missing. An AS expression is TABLE when table-typed,
   * or, with an unknown type, when it sits directly in a join or FROM clause, and COLUMN
   * otherwise. A DAS synonym takes its final target's kind; null or an unresolved target gives
   * ANY.
   */
  @NotNull
  public static ObjectKind getKindSynonymAware(@Nullable DasObject obj) {
    if (obj instanceof SqlSynonymDefinition) {
      SqlReferenceExpression ref = ((SqlSynonymDefinition)obj).getTargetReference();
      ObjectKind synonymTargetType = ref != null ? ref.getReferenceElementType().getTargetKind() : null;
      if (synonymTargetType != null && synonymTargetType != SqlDbElementType.ANY) {
        return synonymTargetType;
      }
    }
    else if (obj instanceof SqlAsExpression) {
      SqlType type = ((SqlAsExpression)obj).getSqlType();
      boolean isTable = type instanceof SqlTableType;
      if (type == SqlType.UNKNOWN) {
        PsiElement parent = ((SqlAsExpression)obj).getParent();
        isTable = parent instanceof SqlJoinExpression || parent instanceof SqlFromClause;
      }
      return isTable ? ObjectKind.TABLE : ObjectKind.COLUMN;
    }
    DasObject target = obj instanceof DasSynonym ? DasUtil.resolveFinalTarget((DasSynonym)obj) : obj;
    return target == null ? SqlDbElementType.ANY : target.getKind();
  }

  /**
   * PSI elements of a stub's direct children, in stub order.
   */
  public static JBIterable<? extends PsiElement> childrenStubIt(StubElement<?> stub) {
    return JBIterable.from(stub.getChildrenStubs()).transform(STUB_TO_PSI);
  }

  /**
   * Direct children from the AST, with dummy blocks flattened, keeping only composite elements.
   */
  public static JBIterable<? extends PsiElement> childrenTreeIt(PsiElement element) {
    return sqlChildren(element).filter(SqlCompositeElement.class);
  }

  /**
   * Stubs are preferred when present so children can be listed without building the AST; otherwise
   * the tree is walked.
   */
  public static JBIterable<? extends PsiElement> childrenIt(PsiElement element) {
    StubElement<?> stub = element instanceof StubBasedPsiElementBase ? ((StubBasedPsiElementBase)element).getStub() :
                          element instanceof PsiFileImpl ? ((PsiFileImpl)element).getStub() : null;
    if (stub != null) return childrenStubIt(stub);
    return childrenTreeIt(element);
  }

  /**
   * Every label definition in the element's subtree, cached on the element and recomputed after it
   * changes.
   */
  @NotNull
  static List<SqlLabelDefinitionImpl> getLabels(@NotNull final PsiElement element) {
    final List cachedValue = CachedValuesManager.getCachedValue(element, () -> {
      List<SqlLabelDefinitionImpl> labels = calcLabels(element);
      return CachedValueProvider.Result.create(labels, element);
    });
    return cachedValue;
  }

  @NotNull
  private static List<SqlLabelDefinitionImpl> calcLabels(@NotNull PsiElement element) {
    return sqlTraverser(element).filter(SqlLabelDefinitionImpl.class).toList();
  }

  /**
   * For each table of the schema, feeds its children of kinds that the processor's dialect marks
   * as major to wrapper. Returns false as soon as wrapper stops.
   */
  static boolean processSchemaMajorChildren(SqlScopeProcessor processor,
                                            Processor<DbElement> wrapper,
                                            DbElement schemaElement) {
    Condition<DbElement> majorChildCondition = element -> processor.dialect.isMajorChild(element.getKind());

    for (DbTable child : schemaElement.getDasChildren(ObjectKind.TABLE).filter(DbTable.class)) {
      if (!ContainerUtil.process(child.getDasChildren(null).filter(majorChildCondition), wrapper)) return false;
    }
    return true;
  }

  /**
   * Rewrites the identifier's name to the dialect's quoted form inside a write command on its
   * file.
   */
  public static void quoteIdentifier(Project project, SqlIdentifier identifier, SqlLanguageDialect dialect) {
    WriteCommandAction.writeCommandAction(project, identifier.getContainingFile()).run(
      () -> identifier.setName(dialect.getDatabaseDialect().quoteIdentifier(identifier.getName(), true, false))
    );
  }

  /**
   * Replaces the identifier with one parsed from its bare name in the dialect. If parsing fails,
   * nothing changes.
   */
  public static void unquoteIdentifier(Project project, SqlIdentifier identifier, SqlLanguageDialect dialect) {
    WriteCommandAction.writeCommandAction(project, identifier.getContainingFile()).run(
      () -> {
        SqlIdentifier newId = SqlPsiElementFactory.createIdentifierFromText(identifier.getName(), dialect, project);
        if(newId != null) {
          identifier.replace(newId);
        }
      }
    );
  }

  /**
   * True when the dialect's quoteIdentifier with both flags false returns newText unchanged,
   * meaning the name can stand without quotes.
   */
  public static boolean canUnquote(@NotNull String newText, @NotNull DatabaseDialect dialect) {
    return StringUtil.equals(dialect.quoteIdentifier(newText, false, false), newText);
  }

  /**
   * Null for no file. Otherwise the top-level SQL file, or the data source when that file's
   * context is a data-source element.
   */
  @Nullable
  public static PsiElement getResolveScope(@Nullable PsiFile tmpFile) {
    if (tmpFile == null) return null;
    PsiFile file = getTopLevelSqlFile(tmpFile);
    PsiElement context = file.getContext();
    return context instanceof DbElement ? ((DbElement)context).getDataSource() : file;
  }

  /**
   * Climbs from a temporary or injected SQL file to the outermost file of the same dialect family.
   * A read-only file goes to its context's file, or stays put without one. Otherwise the context's
   * file is taken when its dialect matches, and then the injection host's top-level file when that
   * matches too.
   */
  public static PsiFile getTopLevelSqlFile(@NotNull PsiFile tmpFile) {
    if (SqlPsiElementFactory.isROFile(tmpFile)) {
      PsiElement context = tmpFile.getContext();
      PsiFile contextFile = context == null ? null : context.getContainingFile();
      return contextFile == null ? tmpFile : contextFile;
    }
    if (tmpFile.getContext() != null) {
      PsiFile contextFile = tmpFile.getContext().getContainingFile();
      if (isSameSqlFileDialect(tmpFile, contextFile)) {
        tmpFile = contextFile;
      }
    }
    PsiFile topLevelFile = InjectedLanguageManager.getInstance(tmpFile.getProject()).getTopLevelFile(tmpFile);
    boolean sql = isSameSqlFileDialect(tmpFile, topLevelFile);
    if (sql) return topLevelFile;
    return tmpFile;
  }

  /**
   * True when parent is a SQL file and child's dialect is an instance of parent's dialect class,
   * so a subclass dialect in child also matches.
   */
  private static boolean isSameSqlFileDialect(@NotNull PsiFile child, @Nullable PsiFile parent) {
    SqlLanguageDialect fileDialect = parent instanceof SqlFile ? ((SqlFile)parent).getSqlLanguage() : null;
    return fileDialect != null && fileDialect.getClass().isInstance(getSqlDialectSafe(child));
  }

  /**
   * Virtual file of the outermost real file: a read-only file's context file, otherwise the
   * injection top-level file. Null when that file is not backed by a virtual file.
   */
  @Nullable
  public static VirtualFile getTopLevelFile(@NotNull PsiFile file) {
    PsiFile tmpFile = file;
    if (SqlPsiElementFactory.isROFile(tmpFile)) {
      PsiElement context = tmpFile.getContext();
      tmpFile = ObjectUtils.notNull(context == null ? null : context.getContainingFile(), tmpFile);
    }
    else {
      PsiFile topLevelFile = InjectedLanguageManager.getInstance(tmpFile.getProject()).getTopLevelFile(tmpFile);
      tmpFile = ObjectUtils.notNull(topLevelFile, tmpFile);
    }
    return tmpFile.getOriginalFile().getVirtualFile();
  }

  /**
   * Splits the reference into (kind, flag, text) parts. The first part of the wanted kind gets
   * casing applied from the file, or from the dialect when the file is not SQL. A null reference,
   * or no part of that kind, gives NO_NAME.
   */
  @NotNull
  public static String getCasedPart(@Nullable SqlReferenceExpression tableRef, @NotNull final ObjectKind kind) {
    if (tableRef == null) {
      return DasUtil.NO_NAME;
    }
    List<Trinity<ObjectKind, Boolean, String>> parts = ContainerUtil.newArrayList();
    CasingProvider casingProvider = ObjectUtils.tryCast(tableRef.getContainingFile(), SqlFile.class);
    if (casingProvider == null) casingProvider = getSqlDialectSafe(tableRef).getDatabaseDialect();
    SqlFileImpl.splitRef(getSqlDialectSafe(tableRef), tableRef, parts);
    for (Trinity<ObjectKind, Boolean, String> part : parts) {
      if (part.first == kind) {
        return casingProvider.getCasing(kind, null).choose(!part.second).apply(part.third);
      }
    }
    return DasUtil.NO_NAME;
  }

  /**
   * An unqualified reference inside a query clause counts as a table reference. Otherwise the
   * resolved qualifier's kind, synonym-aware, or NONE when the qualifier is missing or resolves to
   * no DAS object.
   */
  @NotNull
  public static ObjectKind getQualifierKind(@NotNull PsiElement element) {
    SqlExpression qualifier = element instanceof SqlReferenceExpression ? ((SqlReferenceExpression)element).getQualifierExpression() : null;
    PsiElement target = qualifier instanceof SqlReferenceExpression ? ((SqlReferenceExpression)qualifier).resolve() : null;
    if (qualifier == null && PsiTreeUtil.getParentOfType(element, SqlQueryClause.class) != null) {
      return ObjectKind.TABLE;
    }
    return target instanceof DasObject ? getKindSynonymAware((DasObject)target) : ObjectKind.NONE;
  }

  /**
   * Type of the explicit qualifier expression; UNKNOWN when the element is not a reference or has
   * none.
   */
  @NotNull
  public static SqlType getQualifierType(@NotNull PsiElement element) {
    SqlExpression qualifier = element instanceof SqlReferenceExpression ? ((SqlReferenceExpression)element).getQualifierExpression() : null;
    return qualifier != null ? qualifier.getSqlType() : SqlType.UNKNOWN;
  }

  public static boolean isAutoVal(@NotNull SqlColumnDefinition col) {
    return getSqlDialectSafe(col).isAutoIncrementColumn(col);
  }

  /**
   * The stub flag is used when a stub exists, so the AST need not load. Otherwise the column
   * counts as computed when it has a generated-column clause child.
   */
  public static boolean isComputedVal(@NotNull SqlColumnDefinition col) {
    SqlColumnStub stub = col instanceof SqlColumnDefinitionImpl ? ((SqlColumnDefinitionImpl)col).getStub() :null;
    if (stub != null) return stub.isComputed();
    ASTNode node = col.getNode();
    return node != null && node.findChildByType(SqlCompositeElementTypes.SQL_COLUMN_GENERATED_CLAUSE) != null;
  }

  /**
   * Lists statements that end at or before offset, nearest first. Only nodes starting before
   * offset are opened, and a statement is opened only if it reaches offset, so earlier statements
   * are listed without their nested ones. Post-order on the reversed tree puts the nested
   * statements of an enclosing one ahead of earlier siblings.
   */
  @NotNull
  public static JBIterable<SqlStatement> iterateStatementsBackward(@NotNull PsiFile file, int offset) {
    JBIterable iterable = SyntaxTraverser.revPsiTraverser().withRoot(file)
      .expand(element -> element.getTextRange().getStartOffset() < offset
             && (!(element instanceof SqlStatement) || element.getTextRange().getEndOffset() >= offset))
      .postOrderDfsTraversal()
      .filter(SqlStatement.class).filter(stmt -> stmt.getTextRange().getEndOffset() <= offset);
    return iterable;
  }

  /**
   * Appends to a, and returns it, those columns of b that have no match in a. Each column of a can
   * absorb at most one column of b, so a second same-named column in b is appended.
   */
  @NotNull
  public static List<PsiColumn> mergeColumnListInto(@NotNull List<PsiColumn> a,
                                                    @NotNull List<? extends PsiColumn> b,
                                                    boolean caseSensitive,
                                                    @Nullable PairFunction<PsiColumn, PsiColumn, Boolean> mergeCheck) {
    a.addAll(processColumnList(b, a, caseSensitive, mergeCheck, true));
    return a;
  }

  /**
   * Pairs each tgt column with a src column of the same name, case-aware, and mergeCheck can veto
   * a pair. Src names are mapped first, and a later duplicate replaces an earlier one. Each src
   * column matches once, since it is removed on use. With skip, matched columns are dropped;
   * without it, the src column replaces them. Example: tgt [A, B], src [b'], case-insensitive, no
   * check, skip false gives [A, b'].
   */
  @NotNull
  public static List<PsiColumn> processColumnList(@NotNull List<? extends PsiColumn> tgt,
                                                  @NotNull List<? extends PsiColumn> src,
                                                  boolean caseSensitive,
                                                  @Nullable PairFunction<PsiColumn, PsiColumn, Boolean> check,
                                                  boolean skip) {
    List<PsiColumn> result = ContainerUtil.newArrayListWithCapacity(tgt.size());
    Map<String, PsiColumn> tgtMap = DasUtil.newCaseAwareMap(caseSensitive);
    for (PsiColumn column : src) tgtMap.put(column.getName(), column);
    for (PsiColumn column : tgt) {
      PsiColumn old = tgtMap.remove(column.getName());
      boolean matched = old != null && (check == null || check.fun(old, column));
      if (matched && skip) continue;

      result.add(matched ? old : column);
    }
    return result;
  }

  /**
   * Two nulls are equal, and one null against a column is not; otherwise data types are compared.
   */
  public static boolean hasSameTypes(@Nullable PsiColumn a, @Nullable PsiColumn b) {
    return a == null || b == null ? a == b : a.getDataType().equals(b.getDataType());
  }
  /**
   * Kind targeted by the name's last child when it is a reference; ANY for no definition, no name,
   * or any other last child.
   */
  public static ObjectKind getBodyParentKind(@Nullable SqlDefinition o) {
    SqlNameElement nameElement = o != null ? o.getNameElement() : null;
    PsiElement lastChild = nameElement == null ? null: nameElement.getLastChild();
    return lastChild instanceof SqlReferenceExpression
           ? ((SqlReferenceExpression)lastChild).getReferenceElementType().getTargetKind() 
           : SqlDbElementType.ANY;
  }

  /**
   * With compare off the answer is always true; otherwise a case-insensitive string comparison.
   */
  public static boolean equalsInsensitiveOrTrue(@Nullable String a, @Nullable String b, boolean compare) {
    return !compare || Comparing.strEqual(a, b, false);
  }
  
  /**
   * Applies only to references in dialects that disallow global table resolution. Column
   * references are forbidden. A reference nested in another reference is forbidden when the outer
   * one targets a column, unless the outer one sits in a type element.
   */
  public static boolean forbidGlobalTablesResolve(PsiElement place) {
    SqlReferenceExpression ref = ObjectUtils.tryCast(place, SqlReferenceExpression.class);
    if (ref == null) return false;
    if (getSqlDialectSafe(place).allowGlobalTableResolve(place)) return false;
    if (ref.getReferenceElementType().getTargetKind() == ObjectKind.COLUMN) return true;
    SqlReferenceExpression parentRef = ObjectUtils.tryCast(ref.getParent(), SqlReferenceExpression.class);
    if (parentRef == null) return false; // todo do not resolve to tables in this case?
    if(parentRef.getParent() instanceof SqlTypeElement) return false;
    return parentRef.getReferenceElementType().getTargetKind() == ObjectKind.COLUMN;
  }

  private static class EmptyTable implements DasTable {
    @Override
    public @Nullable DasObject getDasParent() {
      return null;
    }

    @Override
    public @Nullable String getComment() {
      return null;
    }

    @Override
    @NotNull
    public ObjectKind getKind() {
      return ObjectKind.TABLE;
    }

    @Override
    @NotNull
    public String getName() {
      return DasUtil.NO_NAME;
    }

    @Override
    public boolean isSystem() {
      return false;
    }

    @Override
    public boolean isTemporary() {
      return false;
    }

    @Override
    @NotNull
    public Set<DasColumn.Attribute> getColumnAttrs(@Nullable DasColumn c) {
      if (c instanceof PsiElement &&
          getSqlDialectSafe((PsiElement)c).isAutoIncrementColumn(c)) {
        return EnumSet.of(DasColumn.Attribute.AUTO_GENERATED);
      }
      return DasUtil.NO_ATTRS;
    }
  }

  /**
   * One column for createType: element is the column's PSI element; sourceElement, which may be
   * null, is what it was taken from and is used by positional references and column metadata.
   */
  public static class Column {
    public final String name;
    public final SqlType type;
    public final PsiElement element;
    public final PsiElement sourceElement;

    public Column(String name, SqlType type, @NotNull PsiElement element, PsiElement sourceElement) {
      this.name = name;
      this.type = type;
      this.element = element;
      this.sourceElement = sourceElement;
    }
  }

  /**
   * Fake PSI column over one index of a table type, owned by a table. Name and SQL type come from
   * the table type. Comment, nullability, default and data type come from the source element when
   * it is a DAS object.
   */
  private static class MyColumnInfo extends RenameableFakePsiElement implements PsiColumn, SqlTypedDefinition {
    final DasTable myTableInfo;
    final int myIndex;
    final SqlTableType myTableType;
    final DasObject myInfo;

    MyColumnInfo(@NotNull DasTable parent, int index, @NotNull SqlTableType tableType) {
      // The fake element lives in the table's file; the cast relies on createColumnInfos' check
      // that the table is PSI.
      super(((PsiElement)parent).getContainingFile());

      myTableInfo = parent;
      myIndex = index;
      myTableType = tableType;
      PsiElement columnElement = tableType.getSourceColumnElement(index);
      myInfo = ObjectUtils.tryCast(columnElement, DasObject.class);
    }

    @Override
    public boolean isNameQuoted() {
      // The source object decides quoting when present; otherwise the column element, if it is a
      // name element.
      if (myInfo != null) return DbSqlUtil.isQuoted(myInfo);
      return DbSqlUtil.isQuoted(ObjectUtils.tryCast(myTableType.getColumnElement(myIndex), SqlNameElement.class));
    }

    public String getTableName() {
      return myTableInfo.getName();
    }

    @Override
    public DasTable getTable() {
      return myTableInfo;
    }

    @Override
    @NotNull
    public ObjectKind getKind() {
      return ObjectKind.COLUMN;
    }

    @Override
    @NotNull
    public String getName() {
      // Unnamed columns read as NO_NAME.
      return StringUtil.notNullize(myTableType.getColumnName(myIndex), DasUtil.NO_NAME);
    }

    @Override
    public String getComment() {
      return myInfo == null ? null : myInfo.getComment();
    }

    @Override
    public DasObject getDasParent() {
      return getTable();
    }

    @Override
    @NotNull
    public DataType getDataType() {
      // A typed source object's data type is used as is; otherwise one is rebuilt from the SQL
      // type's display name.
      DataType type = myInfo instanceof DasTypedObject ? ((DasTypedObject)myInfo).getDataType()
                                                       : DataTypeFactory.of(myTableType.getColumnType(myIndex).getDisplayName());
      return type;
    }

    @Override
    @NotNull
    public SqlType getSqlType() {
      return myTableType.getColumnType(myIndex);
    }

    public boolean isNotNull() {
      return myInfo instanceof DasTypedObject && ((DasTypedObject)myInfo).isNotNull();
    }

    public String getDefault() {
      return myInfo instanceof DasTypedObject ? ((DasTypedObject)myInfo).getDefault() : null;
    }

    @Override
    public PsiElement getParent() {
      return (PsiElement)myTableInfo;
    }

    public String getTypeName() {
      return DbPresentation.getPresentableName(getKind(), DatabaseDialects.getGenericDialect());
    }

    public Icon getIcon() {
      return DatabaseIcons.Col;
    }

    @Override
    @NotNull
    public PsiElement getNavigationElement() {
      return myTableType.getColumnElement(myIndex);
    }

    /**
     * One-based: index 0 is position 1.
     */
    public short getPosition() {
      return (short)(myIndex + 1);
    }

    @Nullable
    @Override
    public SqlNameElement getNameElement() {
      return null;
    }

    @Nullable
    public PsiElement getNameIdentifier() {
      return null;
    }

    @Override
    public void accept(SqlVisitor visitor) {
      visitor.visitSqlElement(this);
    }

    public void acceptChildren(SqlVisitor visitor) {
      SqlImplUtil.acceptChildren(this, visitor);
    }

    /**
     * Equal only to another fake column with the same index, table and source object; the table
     * types themselves are not compared.
     */
    @Override
    public boolean isEquivalentTo(PsiElement another) {
      if (!(another instanceof MyColumnInfo)) return false;
      final MyColumnInfo info = (MyColumnInfo)another;
      return myIndex == info.myIndex &&
             Objects.equals(myTableInfo, info.myTableInfo) &&
             Objects.equals(myInfo, info.myInfo);
    }
  }

  /**
   * Cached on the definition until any PSI change in the project.
   */
  @NotNull
  public static PsiElement[] getRelatedElements(@NotNull SqlDefinition definition) {
    PsiElement[] cachedValue = CachedValuesManager.getCachedValue(definition, () -> {
      PsiElement[] result = calcRelatedElements(definition);
      return CachedValueProvider.Result.create(result, PsiModificationTracker.MODIFICATION_COUNT);
    });
    return cachedValue;
  }

  /**
   * Rebuilds the definition's name as a standalone reference of the same element type, placed at
   * the definition, and resolves it. Every target comes back, and a missing name, a failed parse
   * or no results give an empty array.
   */
  @NotNull
  private static PsiElement[] calcRelatedElements(@NotNull SqlDefinition definition) {
    SqlReferenceExpression ref = ObjectUtils.tryCast(definition.getNameElement(), SqlReferenceExpression.class);
    if (ref == null) {
      return PsiElement.EMPTY_ARRAY;
    }

    SqlReferenceExpression newRef =
      SqlPsiElementFactory.createReferenceFromText(ref.getText(), getSqlDialectSafe(definition), ref.getReferenceElementType(), definition);

    if (newRef == null) {
      return PsiElement.EMPTY_ARRAY;
    }

    ResolveResult[] results = newRef.multiResolve(false);

    if (results.length == 0) {
      return PsiElement.EMPTY_ARRAY;
    }

    PsiElement[] related = new PsiElement[results.length];

    for (int i = 0; i < results.length; i++) {
      related[i] = results[i].getElement();
    }

    return related;
  }

  /**
   * Processors that are not SqlScopeProcessor are treated as accepting everything, and passing ANY
   * always answers true.
   */
  public static boolean isProcessingOneOf(@NotNull PsiScopeProcessor processor, @NotNull ObjectKind... kinds) {
    SqlScopeProcessor sqlProcessor = ObjectUtils.tryCast(processor, SqlScopeProcessor.class);
    if (sqlProcessor == null) return true;
    for (ObjectKind kind : kinds) {
      if (kind == SqlDbElementType.ANY || sqlProcessor.mayAccept(kind)) return true;
    }
    return false;
  }

  /**
   * Asks whether children of parent could be accepted; processors that are not SqlScopeProcessor,
   * and an ANY parent, always answer true.
   */
  public static boolean isProcessingChildOf(@NotNull PsiScopeProcessor processor, @NotNull ObjectKind parent) {
    SqlScopeProcessor sqlProcessor = ObjectUtils.tryCast(processor, SqlScopeProcessor.class);
    if (sqlProcessor == null || parent == SqlDbElementType.ANY) return true;
    return sqlProcessor.mayAcceptParent(parent);
  }

  /**
   * Tells the processor to stop expecting these kinds, then reports whether any expected kind is
   * left. Processors that are not SqlScopeProcessor always report true.
   */
  public static boolean ignoreKinds(@NotNull PsiScopeProcessor processor, @NotNull Collection<ObjectKind> types) {
    SqlScopeProcessor sqlProcessor = ObjectUtils.tryCast(processor, SqlScopeProcessor.class);
    if (sqlProcessor == null) return true;
    sqlProcessor.handleEvent(SqlScopeProcessor.IGNORE_TYPE, types);
    return !sqlProcessor.getExpectedTypes().isEmpty();
  }


  /**
   * True only for a qualified reference inside a select clause that is not the direct child of a
   * function call.
   */
  public static boolean canResolveToPgFunctionColumn(@Nullable PsiElement expr) {
    if (!(expr instanceof SqlReferenceExpression) || ((SqlReferenceExpression)expr).getQualifierExpression() == null) return false;
    if (expr.getParent() instanceof SqlFunctionCallExpression) return false;
    return PsiTreeUtil.getParentOfType(expr, SqlSelectClause.class) != null;
  }

  @Nullable
  public static PomTarget getPomTarget(@Nullable Object element) {
    return element instanceof PomTargetPsiElement ? ((PomTargetPsiElement)element).getTarget() : null;
  }

  /**
   * First child with the given node type, searching forward from the first child; null for a null
   * element, null type or no match.
   */
  @Nullable
  public static PsiElement getChildOfType(@Nullable PsiElement e, @Nullable IElementType type) {
    if (e == null || type == null) return null;
    PsiElement child = e.getFirstChild();
    return child == null ? null : PsiTreeUtil.findSiblingForward(child, type, false, null);
  }

  /**
   * A reference from element to itself covering just the identifier's name text. The range is
   * shifted by the identifier's offset in its own parent, so element must be that parent.
   */
  @Nullable
  public static PsiReference getReference(@NotNull PsiElement element, @Nullable SqlIdentifier nameElement) {
    if (nameElement == null) return null;
    PsiReferenceBase<PsiElement> ref = PsiReferenceBase.createSelfReference(element, element);
    ref.setRangeInElement(nameElement.getNameRange().shiftRight(nameElement.getStartOffsetInParent()));
    return ref;
  }

  /**
   * Without columns, the table expression's own table type, or the empty table. With columns, each
   * one that resolves to a column definition takes its name, type and source, and any other keeps
   * its written name with an UNKNOWN type. All columns share a qualifier only when the table
   * expression resolves to a CREATE TABLE statement.
   */
  public static SqlTableType getTableTypeOfColumnList(@NotNull List<SqlReferenceExpression> colList,
                                                      @Nullable SqlExpression tableExpression) {
    if (colList.isEmpty()) {
      SqlType type = tableExpression == null ? null : tableExpression.getSqlType();
      if (type instanceof SqlTableType) return (SqlTableType)type;
      return SqlTableTypeBase.EMPTY_TABLE;
    }
    List<Column> columns = ContainerUtil.newArrayList();
    for (SqlReferenceExpression col : colList) {
      PsiElement element = col.resolve();
      if (element instanceof SqlColumnDefinition) {
        columns.add(new Column(((SqlColumnDefinition)element).getName(), ((SqlColumnDefinition)element).getSqlType(), col, element));
      }
      else {
        columns.add(new Column(col.getName(), SqlType.UNKNOWN, col, null));
      }
    }
    PsiElement qualifier = null;
    if (tableExpression instanceof SqlReferenceExpression) {
      PsiElement table = ((SqlReferenceExpression)tableExpression).resolve();
      if (table instanceof SqlCreateTableStatement) {
        qualifier = table;
      }
    }
    return createType(columns, qualifier);
  }
}

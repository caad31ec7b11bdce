/*
 * Wraps a DasDataSource as the root DbElement of the database tree, and hands out one Db* wrapper
 * for each object in its DasModel. Wrappers are built on demand in createDbElement and cached per
 * model object, while object paths and a name index are cached separately; findElement,
 * findChildren and getObjectsByName all read through these caches. clearCaches drops the path
 * cache, the dialects and the name index, and bumps myTransactionalVersion, which isValidImpl
 * compares against each wrapper's stamp to decide whether to re-check the wrapper against the
 * model. Documentation is built in two stages: a synchronous header, then slower content from an
 * async getter.
 */
package com.intellij.database.psi;

import com.intellij.codeInsight.documentation.QuickDocUtil;
import com.intellij.database.Dbms;
import com.intellij.database.access.ConnectionProvider;
import com.intellij.database.dataSource.DataSourceUiUtil;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.dialects.DatabaseDialects;
import com.intellij.database.model.DasCluster;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.DasIndex;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DasSchemaChild;
import com.intellij.database.model.DasSynonym;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.DasTableKey;
import com.intellij.database.model.DasTrigger;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.DasUserDefinedType;
import com.intellij.database.model.DatabaseSystem;
import com.intellij.database.model.NameVersion;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.RawConnectionConfig;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicRoot;
import com.intellij.database.util.Casing;
import com.intellij.database.util.CharOut;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.QNameUtil;
import com.intellij.database.util.SqlDialects;
import com.intellij.database.util.Version;
import com.intellij.lang.Language;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ClearableLazyValue;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlLanguage;
import com.intellij.util.Function;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ConcurrentFactoryMap;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.MultiMap;

import gnu.trove.TObjectIntHashMap;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbDataSourceImpl extends DbElementImpl<DasDataSource, DbElement> implements DbDataSource {
  /**
   * Bolds a label at the start of a line up to its first colon, so "Driver: X" becomes
   * "<b>Driver:</b> X". Because [^:] also matches newlines, a line with no colon is pulled into
   * the bold span of the next labelled line.
   */
  private static final Pattern DOC_PATTERN = Pattern.compile("(?m)(^[^:]+:)");
  private static final Pattern NEW_LINE = Pattern.compile("\n");
  private final Project myProject;
  private final BasicDataSourceManager<DasDataSource> myManager;
  /**
   * Computed once on first use by getDatabaseDialect or getSqlDialect, and recomputed only after
   * clearCaches drops it.
   */
  private final ClearableLazyValue<Pair<DatabaseDialectEx, SqlLanguageDialect>> myDialects = new ClearableLazyValue<Pair<DatabaseDialectEx, SqlLanguageDialect>>() {
    @NotNull
    @Override
    protected Pair<DatabaseDialectEx, SqlLanguageDialect> compute() {
      return calcDialects();
    }
  };
  /**
   * Keeps one wrapper per model object, keyed by identity, with weak keys and values, so an entry
   * lasts only while something still references it. clearCaches does not empty this map; stale
   * wrappers are caught by isValidImpl instead.
   */
  private final Map<DasObject, DbElement> myElements = ConcurrentFactoryMap.createMap(o -> createDbElement(o),
                                                                                     () -> ContainerUtil.createConcurrentWeakKeyWeakValueMap(ContainerUtil.identityStrategy()));
  /**
   * Maps an object path to every model object it resolves to; values are soft, so entries can be
   * reclaimed under memory pressure and are rebuilt on the next lookup.
   */
  private final Map<ObjectPath, List<DasObject>> myQNames = ConcurrentFactoryMap.createMap(path -> findElementImpl(path),
                                                                                           ContainerUtil::createConcurrentSoftValueMap);

  /**
   * Null means the index is not built yet; getNameIndex publishes it with a compare-and-set, and
   * clearCaches resets it to null.
   */
  private final AtomicReference<MultiMap<String, DasObject>> myNameIndex = new AtomicReference<>();

  public DbDataSourceImpl(@NotNull Project project,
                          @NotNull DasDataSource dataSource,
                          @NotNull DataSourceManager<DasDataSource> manager) {
    // Passes null as the parent, because the data source is the root of the tree; its own children
    // are the model roots.
    super(null, dataSource);
    myProject = project;
    // The cast requires the manager to be a BasicDataSourceManager, otherwise construction throws
    // ClassCastException.
    myManager = (BasicDataSourceManager)manager;
  }

  @Override
  @NotNull
  public DatabaseSystem getDelegate() {
    return (DatabaseSystem)super.getDelegate();
  }

  @Override
  public boolean isValid() {
    // A disposed project invalidates the data source before the manager is asked at all.
    if (getProject().isDisposed()) return false;
    return myManager.containsDataSource(getDelegate());
  }

  public void clearCaches() {
    myQNames.clear();
    myDialects.drop();
    myNameIndex.set(null);
    // Bumping the version inside a write action makes every wrapper's stamp stale, so each wrapper
    // is re-validated once in isValidImpl.
    ApplicationManager.getApplication().runWriteAction((Runnable)() -> myTransactionalVersion += 1);
  }

  @NotNull
  @Override
  public Dbms getDbms() {
    return getDelegate().getDbms();
  }

  @Nullable
  @Override
  public Version getVersion() {
    return getDelegate().getVersion();
  }

  @NotNull
  public DataSourceManager<DasDataSource> getDbManager() {
    return myManager;
  }

  @NotNull
  @Override
  public DbDataSourceImpl getDataSource() {
    return this;
  }

  @Nullable
  @Override
  public String getComment() {
    return myDelegate.getComment();
  }

  @NotNull
  @Override
  public Language getLanguage() {
    return SqlLanguage.INSTANCE;
  }

  @NotNull
  @Override
  public String getName() {
    return myDelegate.getName();
  }

  @Override
  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    myManager.renameDataSource(getDelegate(), name);
    return this;
  }

  @NotNull
  @Override
  public String getUniqueId() {
    return myDelegate.getUniqueId();
  }

  @NotNull
  @Override
  public NameVersion getDatabaseVersion() {
    return myDelegate.getDatabaseVersion();
  }

  @NotNull
  @Override
  public ObjectKind getKind() {
    return ObjectKind.ROOT;
  }

  @Nullable
  @Override
  public Icon getBaseIcon() {
    // Uses the delegate's own icon (flags 0) when the delegate is Iconable, otherwise the
    // inherited icon.
    return myDelegate instanceof Iconable ? ((Iconable)myDelegate).getIcon(0) : super.getBaseIcon();
  }

  @Nullable
  @Override
  public Icon getIcon(boolean open) {
    return getBaseIcon();
  }

  @Override
  public PsiFile getContainingFile() {
    // The data source is not backed by any PSI file, so there is no containing file.
    return null;
  }

  @NotNull
  @Override
  public Project getProject() {
    return myProject;
  }

  @Nullable
  @Override
  public RawConnectionConfig getConnectionConfig() {
    return myDelegate.getConnectionConfig();
  }

  @NotNull
  public DatabaseDialectEx getDatabaseDialect() {
    // checkValid runs before the lazy value is read, so an invalid data source fails here rather
    // than computing dialects.
    checkValid();
    return myDialects.getValue().first;
  }

  @NotNull
  public SqlLanguageDialect getSqlDialect() {
    checkValid();
    return myDialects.getValue().second;
  }

  @NotNull
  private Pair<DatabaseDialectEx, SqlLanguageDialect> calcDialects() {
    // Falls back to the generic SQL and database dialects when the manager has none for this data
    // source, which is why the pair is never null.
    SqlLanguageDialect sqlDialect = ObjectUtils.notNull(myManager.getSqlDialect(getDelegate()), SqlDialects.getGenericDialect());
    DatabaseDialectEx dbDialect = ObjectUtils.notNull(myManager.getDatabaseDialect(getDelegate()), DatabaseDialects.getGenericDialect());
    return Pair.create(dbDialect, sqlDialect);
  }

  @NotNull
  @Override
  public DasModel getModel() {
    checkValid();
    return ObjectUtils.notNull(getDelegate()).getModel();
  }

  /**
   * The model's roots (the data source's delegate is no object of the model).
   */
  @Override
  public @NotNull JBIterable<? extends DbElement> getDasChildren(@Nullable ObjectKind kind) {
    // A null kind keeps all roots; each root is mapped to its cached wrapper.
    return getModel().getModelRoots().filter(o -> kind == null || o.getKind() == kind).map(myElements::get);
  }

  @NotNull
  @Override
  public StringBuilder getDocumentation() {
    // The synchronous part holds the header and dialect, plus either the formatted info string for
    // a LocalDataSource with a non-empty version name, or the table casing for any other delegate.
    StringBuilder sb = createDocHeaderDefault();
    DatabaseDialect dialect = getDatabaseDialect();
    sb.append("<b>Dialect:</b> ").append(dialect.getDisplayName()).append("<br>");
    if (myDelegate instanceof LocalDataSource) {
      if (!StringUtil.isEmpty(getDatabaseVersion().name)) {
        sb.append("<br>").append("<!-- async-doc-cut -->");
        sb.append(boldAndNewLine(DataSourceUiUtil.formatDataSourceInfoString((LocalDataSource)myDelegate)));
        sb.append("<br>");
      }
    } else {
      DasObject root = myDelegate.getModel().getModelRoots().first();
      sb.append("<br>");
      // Casing is taken for TABLE objects under the first model root only.
      Casing casing = myDelegate.getModel().getCasing(ObjectKind.TABLE, root);
      sb.append(MessageFormat.format("<b>Case sensitivity:</b> {0} (quoted: {1})", casing.plain,casing.quoted));
      sb.append("<br>");
    }

    // get writes the info string and then the per-kind counts; beforeGet writes only the counts.
    scheduleAsyncDocumentationUpdate(sb, new AsyncDocGetter() {
      @Override
      public void get(@NotNull CharOut out, @NotNull ConnectionProvider connection) {
        loadSlowDocumentationInner(out);
        beforeGet(out);
      }

      @Override
      public void beforeGet(@NotNull CharOut out) {
        loadSlowDocumentation0(out);
      }
    });
    return sb;
  }

  /**
   * Appends a "Contents" section that counts model objects per kind, for example "3 tables" and "1
   * schema".
   */
  public void loadSlowDocumentation0(@NotNull CharOut out) {
    Ref<TObjectIntHashMap<ObjectKind>> kinds = Ref.create(null);
    // The traverser expands only namespace nodes, so roots, namespaces and their direct children
    // are counted, but nothing nested below non-namespace objects.
    Runnable prepare = () -> kinds.set(getModel().traverser()
                                                 .expand(Conditions.instanceOf(DasNamespace.class))
                                                 .traverse()
                                                 .reduce(new TObjectIntHashMap<>(), (m, o) -> {
                                                   // increment returns false when the kind is not yet
                                                   // in the map, so the first occurrence is stored as
                                                   // 1.
                                                   if (!m.increment(o.getKind())) m.put(o.getKind(), 1);
                                                   return m;
                                                 }));
    // The count runs in a read action that yields to write actions; if it returns false, nothing
    // is written.
    if (!QuickDocUtil.runInReadActionWithWriteActionPriorityWithRetries(prepare, 5_000, 100, null)) return;
    TObjectIntHashMap<ObjectKind> sortedKinds = kinds.get();
    if (sortedKinds == null || sortedKinds.isEmpty()) {
      return;
    }

    ObjectKind[] keys = sortedKinds.keys(new ObjectKind[sortedKinds.size()]);
    // Sorting by ObjectKind's natural order keeps the output order stable between calls.
    Arrays.sort(keys);
    DatabaseDialectEx dialect = getDatabaseDialect();
    out.append("<br><b>Contents:</b>");
    for (ObjectKind key : keys) {
      int n = sortedKinds.get(key);
      // pluralize picks the form from n, so n = 1 gives "1 table" and n = 3 gives "3 tables".
      out.append("<br>" + n + " " + StringUtil.pluralize(DbPresentation.getPresentableName(key, dialect), n));
    }
    out.append("<br>");
  }

  private static String boldAndNewLine(@NotNull String s) {
    // Bold labels first, then every newline becomes "<br>" plus newline, so "A: 1\nB: 2" becomes
    // "<b>A:</b> 1<br>\n<b>B:</b> 2".
    return NEW_LINE.matcher(DOC_PATTERN.matcher(s).replaceAll("<b>$1</b>")).replaceAll("<br>\n");
  }

  private void loadSlowDocumentationInner(CharOut out) {
    // The info string is only available for a LocalDataSource delegate.
    if (!(myDelegate instanceof LocalDataSource)) return;
    out.append(boldAndNewLine(DataSourceUiUtil.formatDataSourceInfoString((LocalDataSource)myDelegate)));
    out.append("<br>");
  }

  public <S> Function<DasObject, S> mapper() {
    // The unchecked cast means the function always yields DbElement or null whatever S is, so
    // callers must choose S compatible with DbElement.
    return (Function<DasObject, S>)(Function<DasObject, DbElement>)this::findElement;
  }

  private List<DasObject> findElementImpl(ObjectPath id) {
    // findByPath resolves parent paths through the callback into myQNames, so every sub-path
    // lookup is cached too.
    return QNameUtil.findByPath(getModel(), id, q -> JBIterable.from(myQNames.get(q))).addAllTo(ContainerUtil.newSmartList());
  }

  @Nullable
  public DbElement findElement(@Nullable DasObject object) {
    // A DbElement is returned unchanged, so wrapping an already wrapped object gives back the same
    // object.
    return object == null ? null : object instanceof DbElement ? (DbElement)object : myElements.get(object);
  }

  @NotNull
  private DbElement createDbElement(@NotNull DasObject dasElement) {
    ObjectKind kind = dasElement.getKind();
    DasObject dasParent = dasElement.getDasParent();
    // A missing or BasicRoot parent attaches to this data source; any other parent is fetched from
    // myElements, which builds the ancestor wrappers first, recursively.
    DbElement parent = dasParent == null || dasParent instanceof BasicRoot ? this : myElements.get(dasParent);
    DbElement dbElement;
    // Branches are tried in order and the first match wins. Columns, keys, foreign keys, indexes
    // and triggers get their specific wrapper only under a DbTable parent; otherwise they fall
    // through to later branches, ending at the generic DbElementImpl.
    if (kind == ObjectKind.DATABASE || DbImplUtil.isSchema(kind)) {
      dbElement = new DbNamespaceImpl(parent, dasElement);
    }
    else if (dasElement instanceof DasUserDefinedType) {
      dbElement = kind == ObjectKind.TABLE_TYPE
                  ? new DbTableTypeImpl(parent, (DasUserDefinedType)dasElement)
                  : new DbCustomTypeImpl(parent, (DasUserDefinedType)dasElement);
    }
    else if (dasElement instanceof DasRoutine) {
      dbElement = new DbRoutineImpl(parent, (DasRoutine)dasElement);
    }
    else if (dasElement instanceof DasTable) {
      dbElement = new DbTableImpl(parent, (DasTable)dasElement);
    }
    else if (kind == ObjectKind.COLUMN && dasElement instanceof DasColumn && parent instanceof DbTable) {
      dbElement = new DbColumnImpl((DbTable)parent, (DasColumn)dasElement);
    }
    else if (kind == ObjectKind.COLUMN && dasElement instanceof DasTypedObject) {
      dbElement = new DbObjectAttributeImpl(parent, (DasTypedObject)dasElement);
    }
    else if (kind == ObjectKind.OBJECT_ATTRIBUTE && dasElement instanceof DasTypedObject) {
      dbElement = new DbObjectAttributeImpl(parent, (DasTypedObject)dasElement);
    }
    else if (kind == ObjectKind.KEY && dasElement instanceof DasTableKey && parent instanceof DbTable) {
      dbElement = new DbTableKeyImpl((DbTable)parent, (DasTableKey)dasElement);
    }
    else if (kind == ObjectKind.FOREIGN_KEY && dasElement instanceof DasForeignKey && parent instanceof DbTable) {
      dbElement = new DbForeignKeyImpl((DbTable)parent, (DasForeignKey)dasElement);
    }
    else if (kind == ObjectKind.INDEX && dasElement instanceof DasIndex && parent instanceof DbTable) {
      dbElement = new DbIndexImpl((DbTable)parent, (DasIndex)dasElement);
    }
    else if (kind == ObjectKind.PACKAGE) {
      dbElement = new DbPackageImpl(parent, dasElement);
    }
    else if ((kind == ObjectKind.RULE || kind == ObjectKind.TRIGGER) && dasElement instanceof DasTrigger && parent instanceof DbTable) {
      dbElement = new DbTriggerImpl((DbTable)parent, (DasTrigger)dasElement);
    }
    else if (dasElement instanceof DasCluster) {
      dbElement = new DbClusterImpl(parent, (DasCluster)dasElement);
    }
    else if (dasElement instanceof DasSynonym) {
      dbElement = new DbSynonymImpl(parent, (DasSynonym)dasElement);
    }
    else if (dasElement instanceof DasSchemaChild) {
      dbElement = new DbSchemaChildImpl(parent, (DasSchemaChild)dasElement);
    }
    else {
      dbElement = new DbElementImpl<>(parent, dasElement);
    }
    return dbElement;
  }

  @Override
  public void navigate(boolean requestFocus) {
    super.navigate(requestFocus);
  }

  @Nullable
  public DbElement findElement(@NotNull ObjectPath path) {
    checkValid();

    // When a path resolves to several objects, only the first one is used.
    DasObject dasObject = ContainerUtil.getFirstItem(myQNames.get(path));
    return dasObject == null ? null : findElement(dasObject);
  }

  @NotNull
  public JBIterable<DasObject> findObjects(@NotNull ObjectPath path) {
    return JBIterable.from(myQNames.get(path));
  }

  @NotNull
  public JBIterable<DbElement> findChildren(@NotNull DbElement element) {
    checkValid();

    // The data source maps to the model roots; any other element maps to the traversable children
    // of its delegate, and a delegate that is not a DasObject has no children.
    Object dasObject = element.getDelegate();
    JBIterable<? extends DasObject> objects;
    if (element == this) {
      objects = getModel().getModelRoots();
    } else if (dasObject instanceof DasObject) {
      objects = DasUtil.getTraversableChildren((DasObject)dasObject, getModel());
    } else {
      return JBIterable.empty();
    }
    return objects.map(myElements::get);
  }

  /**
   * A wrapper stamped with the current version is valid without further checks. Otherwise it is
   * valid only if its delegate is not dropped and is still in the model, and then it is stamped.
   * For example, after clearCaches raises the version from 4 to 5, a wrapper stamped 4 is checked
   * once and then restamped 5.
   */
  public boolean isValidImpl(DbElement element) {
    if (!isValid()) return false;

    DasModel model = ObjectUtils.notNull(getDelegate()).getModel();
    BasicModElement file = ObjectUtils.tryCast(element.getDelegate(), BasicModElement.class);
    // Delegates that are not BasicModElement cannot be checked against the model, so they count as
    // invalid.
    if (file == null) return false;

    DbElementImpl e = (DbElementImpl)element;
    if (e.myTransactionalVersion == myTransactionalVersion) return true;
    if (!file.isDropped() && model.contains(file)) {
      e.myTransactionalVersion = myTransactionalVersion;
      return true;
    }
    return false;
  }

  @NotNull
  public Collection<String> getAllNames() {
    return getNameIndex().keySet();
  }

  @NotNull
  public Collection<DasObject> getObjectsByName(@NotNull String name) {
    return getNameIndex().get(name);
  }

  @NotNull
  private MultiMap<String, DasObject> getNameIndex() {
    MultiMap<String, DasObject> names;
    do {
      MultiMap<String, DasObject> map = myNameIndex.get();
      if (map != null) return map;

      // Checking the shared slot only every 1000 objects keeps the cost of reading the atomic low
      // while still letting a thread abandon a redundant build.
      int countDown = 1000;
      names = MultiMap.create();
      names.putValue(getName(), this);
      for (DasObject object : getModel().traverser().expand(Conditions.not(DasUtil.byKind(ObjectKind.ROUTINE)))) {
        // every 1000 objects, stop early if another thread has already published the index
        if (--countDown == 0) {
          map = myNameIndex.get();
          if (map != null) return map;
          countDown = 1000;
        }
        names.putValue(object.getName(), object);
      }
    }
    while (!myNameIndex.compareAndSet(null, names));

    return names;
  }
}

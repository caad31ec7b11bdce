/*
 * Builds the tree model for the database view. The root is a DbRootGroup, and below it sit
 * data-source folders, data sources, DAS objects and per-kind groups. Folders (DbGroup) come from
 * the slash-separated group names of data sources. Kind groups (FamilyGroup) split an object's
 * children by ObjectKind when the view options ask for grouping. getChildrenImpl walks down and
 * getParentImpl walks up using the same splitting and namespace-collapsing rules, so getTreePath
 * can rebuild a path by asking for parents again and again. Both group kinds are cached in
 * concurrent maps stored on the root group or data source, so repeated lookups return the same
 * node objects.
 */
package com.intellij.database.view;

import com.intellij.concurrency.ConcurrentCollectionFactory;
import com.intellij.database.Dbms;
import com.intellij.database.DbmsExtension;
import com.intellij.database.dataSource.AbstractDataSource;
import com.intellij.database.dataSource.DataSourceUiUtil;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DasSynonym;
import com.intellij.database.model.DasTableChild;
import com.intellij.database.model.MetaModel;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicRoot;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPresentation;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.PresentableNodeDescriptor;
import com.intellij.ide.util.treeView.WeighedItem;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.KeyWithDefaultValue;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.impl.FakePsiElement;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.tree.BaseTreeModel;
import com.intellij.ui.tree.Searchable;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ConcurrencyUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.concurrency.Invoker;
import com.intellij.util.concurrency.InvokerSupplier;
import com.intellij.util.containers.ConcurrentFactoryMap;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import icons.DatabaseIcons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.PatternSyntaxException;

import javax.swing.Icon;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

/**
 * Tree model whose nodes are a mix of groups, data sources and DAS objects; every lookup goes
 * through the static helpers below with the root group's view options and facade, and tree work
 * runs on a background-thread invoker.
 */
public class DatabaseStructure extends BaseTreeModel<Object> implements InvokerSupplier, Searchable {

  private final Invoker myInvoker;
  /**
   * Holds the facade and view options that every child and parent lookup in this model reads.
   */
  private final DbRootGroup myRootGroup;

  DatabaseStructure(DbPsiFacade facade, DatabaseViewOptions viewOptions) {
    myInvoker = new Invoker.BackgroundThread(this);
    myRootGroup = new DbRootGroup(facade, viewOptions);
  }

  public void refreshAll() {
    // Null path and children report that the whole structure changed from the root down.
    treeStructureChanged(null, null, null);
  }

  @Override
  public Object getRoot() {
    return myRootGroup;
  }

  @Override
  public boolean isLeaf(Object node) {
    // Only nodes known to have no children report true; any other node is treated as expandable
    // and the tree asks for its children.
    return isAlwaysLeafImpl(node);
  }

  @NotNull
  @Override
  public Invoker getInvoker() {
    return myInvoker;
  }

  @NotNull
  @Override
  public Promise<TreePath> getTreePath(Object object) {
    LinkedList<Object> result = ContainerUtil.newLinkedList();
    for (Object cur = object; cur != null; cur = getParentImpl(cur, myRootGroup.viewOptions, myRootGroup.facade)) {
      result.addFirst(cur);
    }
    return Promises.<TreePath>resolvedPromise(new TreePath(ArrayUtil.toObjectArray(result)));
  }

  /**
   * Groups always sort before plain objects; otherwise weights decide and names break ties. For
   * example, weights 1 and 3 give -2, so the first node comes first.
   */
  private int compareNodes(@NotNull Object o1, @NotNull Object o2) {
    boolean group1 = o1 instanceof Group;
    boolean group2 = o2 instanceof Group;
    if (group1 != group2) {
      return group1 ? -1 : 1;
    }
    int result = DbPresentation.getWeight(o1, myRootGroup.viewOptions.SORT_POSITIONED) - DbPresentation.getWeight(o2, myRootGroup.viewOptions.SORT_POSITIONED);
    return result != 0 ? result : DbPresentation.compareNames(getName(o1), getName(o2));
  }

  @NotNull
  @Override
  public List<Object> getChildren(Object node) {
    // Copies the children into a new list so sorting does not touch the source iterable.
    List<Object> res = getChildElements(node).addAllTo(ContainerUtil.newArrayList());
    Collections.sort(res, this::compareNodes);
    return res;
  }

  /**
   * Yields null for nodes that are neither DAS objects nor named PSI elements, such as plain
   * Object nodes.
   */
  private static String getName(@NotNull Object o) {
    return o instanceof DasObject ? DbPresentation.getPresentableName((DasObject)o, true) :
           o instanceof PsiNamedElement ? ((PsiNamedElement)o).getName() :
           null;
  }

  @NotNull
  private JBIterable<?> getChildElements(Object node) {
    // PSI elements that are no longer valid get no children, so stale nodes are never expanded.
    return node instanceof PsiElement && !((PsiElement)node).isValid() ?
           JBIterable.empty() :
           getChildrenImpl(node, myRootGroup.viewOptions, myRootGroup.facade);
  }

  /**
   * A node is a leaf when its basic element has no family kinds, or when it is a sequence, a table
   * child, a routine or a synonym, whatever its actual contents.
   */
  public static boolean isAlwaysLeafImpl(Object o) {
    BasicElement familyElement = o instanceof DasObject ? DbImplUtil.getMaybeBasicElement((DasObject)o) : null;
    return familyElement != null && getFamilyKinds(familyElement).isEmpty() ||
           o instanceof DasObject &&
           ((DasObject)o).getKind() == ObjectKind.SEQUENCE ||
           o instanceof DasTableChild ||
           o instanceof DasRoutine ||
           o instanceof DasSynonym;
  }

  /**
   * Per-DBMS extension that supplies children, family kinds and parents for BasicElement models;
   * forDbms picks the implementation registered for a given Dbms.
   */
  public interface Provider {

    @NotNull
    JBIterable<? extends BasicElement> getChildren(@NotNull BasicElement o, @Nullable ObjectKind kind);

    @NotNull
    List<ObjectKind> getFamilyKinds(@NotNull BasicElement o);

    @Nullable
    BasicElement getParent(@NotNull BasicElement o);

    DbmsExtension<DatabaseStructure.Provider> EP = new DbmsExtension<DatabaseStructure.Provider>("com.intellij.database.datbaseViewStructureProvider");

    static Provider forDbms(@NotNull Dbms dbms) {
      return EP.forDbms(dbms);
    }
  }

  @NotNull
  private static JBIterable<? extends DasObject> getChildren(@NotNull DasObject object, @NotNull ObjectKind kind) {
    // Basic elements are walked through their DBMS provider; other DAS objects answer from their
    // own children.
    return object instanceof BasicElement
           ? Provider.forDbms(DbImplUtil.getDbms((BasicElement)object)).getChildren((BasicElement)object, kind)
           : object.getDasChildren(kind);
  }

  @NotNull
  private static List<ObjectKind> getFamilyKinds(@NotNull BasicElement element) {
    return Provider.forDbms(DbImplUtil.getDbms(element)).getFamilyKinds(element);
  }

  @Nullable
  private static DasObject getParent(@NotNull DasObject o) {
    return o instanceof BasicElement ? Provider.forDbms(DbImplUtil.getDbms((BasicElement)o)).getParent((BasicElement)o) : o.getDasParent();
  }

  public static boolean isDatabaseObject(Object o) {
    return o instanceof DasObject || o instanceof Group;
  }

  /**
   * Works out the DAS object whose children are shown. A FamilyGroup stands for its parent object,
   * and when intermediates are hidden a data source or namespace skips down to its deepest single
   * namespace. If grouping applies and the node is not already a group, one FamilyGroup per child
   * kind is returned, but only when more than one would show; otherwise the objects are listed
   * directly. For example, with SHOW_EMPTY_GROUPS off and only tables present, the single "tables"
   * group is dropped and the tables appear directly under the schema.
   */
  @NotNull
  public static JBIterable<?> getChildrenImpl(@NotNull Object o, @NotNull DatabaseViewOptions viewOptions, @NotNull DbPsiFacade facade) {
    if (o instanceof DbGroup) {
      return getDbGroupChildrenImpl((DbGroup)o, viewOptions);
    }
    Object c = o instanceof FamilyGroup ? ((FamilyGroup)o).dasParent :
                                o instanceof DbDataSource && !viewOptions.SHOW_INTERMEDIATE ? getTopSingleRoot((DbDataSource)o, viewOptions) :
                                o instanceof DasNamespace && !viewOptions.SHOW_INTERMEDIATE ? getTopSingleRoot((DasObject)o, viewOptions) :
                                o instanceof DasObject ? (DasObject)o :
                                null;
    if (c == null) return JBIterable.empty();
    DasObject parent = (DasObject)c;
    DbDataSource dataSource = facade.findDataSource(parent);
    if (dataSource == null) return JBIterable.empty();

    // Only a FamilyGroup narrows the listing to one kind; any other node passes NONE.
    ObjectKind senseKind = o instanceof FamilyGroup ? ((FamilyGroup)o).kidKind : ObjectKind.NONE;
    ObjectKind parentKind = parent.getKind();
    MetaModel mm = DbImplUtil.getMetaModel(dataSource);
    // Roots and metamodel namespace kinds follow GROUP_SCHEMA; everything else, such as a table,
    // follows GROUP_CONTENTS.
    boolean namespace = parentKind == ObjectKind.ROOT || mm.getNamespaces().contains(parentKind);
    boolean isSplitting = (namespace && viewOptions.GROUP_SCHEMA) || (!namespace && viewOptions.GROUP_CONTENTS);
    if (isSplitting && senseKind == ObjectKind.NONE) {
      List<Group> children = ContainerUtil.newSmartList();
      int ordinal = 0;
      DatabaseDialectEx dialect = DbImplUtil.getDatabaseDialect(dataSource);
      for (ObjectKind childKind : getChildKinds(parent, mm, parentKind)) {
        // The pre-increment gives the first kind ordinal 1, and hidden kinds still use up an
        // ordinal, so weights stay the same when a kind is hidden; getParentImpl counts the same
        // way.
        int weight = DbPresentation.getWeight(childKind, ++ordinal);
        JBIterable<? extends DasObject> kids = getChildObjects(dataSource, parent, childKind);
        if (viewOptions.HIDDEN_KINDS.contains(childKind.code())) {
          continue;
        }
        if (viewOptions.SHOW_EMPTY_GROUPS || !kids.isEmpty()) {
          Group group = getGroup(parent, childKind, weight, dialect, dataSource);
          // The child count is stored on the cached group and shown as its count suffix.
          group.size = kids.size();
          children.add(group);
        }
      }
      if (children.size() > 1) {
        return JBIterable.from(children);
      }
    }
    JBIterable<? extends DasObject> kids = getChildObjects(dataSource, parent, senseKind);
    // Hidden kinds are filtered out again here because the direct listing may mix several kinds.
    if (!viewOptions.HIDDEN_KINDS.isEmpty()) {
      kids = kids.filter(kid -> !viewOptions.HIDDEN_KINDS.contains(kid.getKind().code()));
    }
    return kids;
  }

  @NotNull
  private static JBIterable<? extends PsiElement> getDbGroupChildrenImpl(@NotNull DbGroup group, @NotNull DatabaseViewOptions viewOptions) {
    // Follows parent links from this folder to find the root group, which supplies the facade and
    // the folder cache.
    JBIterable<DbGroup> chain = JBIterable.generate(group, o -> o.parent);
    final DbRootGroup rootGroup = ObjectUtils.notNull(chain.filter(DbRootGroup.class).first());
    final JBIterable<DbDataSource> dataSources = JBIterable.from(rootGroup.facade.getDataSources());
    // With folder grouping off, the root lists every data source flat and no folder has children.
    if (!viewOptions.GROUP_DATA_SOURCES) {
      return group instanceof DbRootGroup ? dataSources : JBIterable.empty();
    }
    String fullName = group.getQualifiedName();
    Map<String, DbGroup> groups = DATABASE_GROUPS.getRequired(rootGroup).get(group);
    Set<String> all = new HashSet<String>();
    ArrayList<PsiNamedElement> result = ContainerUtil.newArrayList();
    for (DbDataSource o : dataSources) {
      // For each data source, a group name equal to this folder's path places the data source
      // here, and a longer name creates the folder one level below. For example, with fullName
      // "prod", the name "prod/eu/db" becomes "eu/db" and then "eu", so the cached folder "eu" is
      // listed and counted once per such data source.
      String name = StringUtil.notNullize(((AbstractDataSource)o.getDelegate()).getGroupName());
      if (!name.startsWith(fullName)) continue;
      if (name.equals(fullName)) {
        result.add(o);
        continue;
      }
      // Keeps "production" out of folder "prod", since the character after the prefix must be a
      // slash; the root's empty path skips this check.
      if (fullName.length() != 0 && name.charAt(fullName.length()) != '/') continue;
      name = StringUtil.trimStart(name.substring(fullName.length()), "/");
      int slash = name.indexOf("/");
      name = slash < 0 ? name : name.substring(0, slash);
      if (name.isEmpty()) continue;
      DbGroup cachedGroup = groups.get(name);
      // The first time a name is seen, its cached folder is added and its count reset to 1; later
      // matches only raise the count, because the same instance is reused across calls.
      if (!all.add(name)) {
        cachedGroup.size++;
        continue;
      }
      result.add(cachedGroup);
      cachedGroup.size = 1;
    }
    return JBIterable.from(result);
  }

  @NotNull
  private static JBIterable<? extends DasObject> getChildObjects(DbDataSource ds, DasObject parent, ObjectKind childKind) {
    // Only a data source exposes a model here; its children come from the model root or the model
    // roots instead of from the object itself.
    DasModel model = parent instanceof DbDataSource ? ((DbDataSource)parent).getModel() : null;
    Condition<DasObject> filter = null;
    // The data source's object filter applies only when listing a namespace or a data source.
    if (parent instanceof DasNamespace || parent instanceof DbDataSource) {
      filter = buildFilter(ds);
    }
    JBIterable<? extends DasObject> res =
      model instanceof BasicModel ? ((BasicModel)model).getRoot().getDasChildren(childKind) :
      model != null ? model.getModelRoots().filter(DasUtil.byKind(childKind)) :
      getChildren(parent, childKind);

    return filter == null ? res : res.filter(filter);
  }

  /**
   * Returns null, meaning no filtering, for non-local data sources, for a filter that accepts
   * everything, or when a pattern in the filter fails to compile. Namespaces always pass the
   * returned condition, so only objects below them can be hidden.
   */
  private static Condition<DasObject> buildFilter(DbDataSource ds) {
    LocalDataSource lds = DbImplUtil.getMaybeLocalDataSource(ds);
    if (lds != null) {
      try {
        Condition<DasObject> c = DataSourceUiUtil.buildObjectFilter(lds);
        if (c == Condition.TRUE) return null;
        return o -> o instanceof DasNamespace || c.value(o);
      }
      catch (PatternSyntaxException ignore) {
      }
    }
    return null;
  }

  @NotNull
  private static Iterable<ObjectKind> getChildKinds(@NotNull Object o, @NotNull MetaModel mm, @NotNull ObjectKind senseKind) {
    DasModel model = o instanceof DbDataSource ? ((DbDataSource)o).getModel() : null;
    o = model instanceof BasicModel ? ((BasicModel)model).getRoot() :
        o instanceof DbElement ? ((DbElement)o).getDelegate() :
        o;
    return o instanceof BasicElement ? getFamilyKinds((BasicElement)o) : mm.getChildKinds(senseKind);
  }

  /**
   * Stored on each data source: for each parent object, compared by identity and held weakly, a
   * concurrent map from child kind to its FamilyGroup. Both maps are created on first access.
   */
  private static final Key<Map<DasObject, ConcurrentMap<ObjectKind, FamilyGroup>>> FAMILY_GROUPS =
    KeyWithDefaultValue.create("FAMILY_GROUPS", () -> ConcurrentFactoryMap.createMap(
      key -> ConcurrentCollectionFactory.<ObjectKind, FamilyGroup>createMap(ContainerUtil.identityStrategy()),
      () -> ContainerUtil.<DasObject, ConcurrentMap<ObjectKind, FamilyGroup>>createConcurrentWeakMap(ContainerUtil.identityStrategy())
    ));

  /**
   * Null when the data source is not local or its model is not of the requested class.
   */
  @Nullable
  public static <T extends DasModel> T getModel(DasDataSource ds, Class<T> clazz) {
    LocalDataSource local = DbImplUtil.getMaybeLocalDataSource(ds);
    return local == null ? null : ObjectUtils.tryCast(local.getModel(), clazz);
  }

  /**
   * PSI-level parent lookup: data sources and groups are used as they are, other DB elements are
   * unwrapped to their delegates, and a DAS parent is wrapped back into its PSI element. Anything
   * else, or an invalid element, has no parent.
   */
  @Nullable
  public static PsiElement getParentImpl(@NotNull PsiElement o, DatabaseViewOptions viewOptions) {
    if (!o.isValid()) {
      return null;
    }
    Project project = o.getProject();
    Object element = o instanceof DbDataSource ? o :
                     o instanceof DbElement ? ((DbElement)o).getDelegate() :
                     o instanceof Group ? o : null;
    if (element == null) return null;
    DbPsiFacade facade = DbPsiFacade.getInstance(project);
    Object pp = getParentImpl(element, viewOptions, facade);
    if (pp instanceof DasObject && !(pp instanceof DbDataSource)) {
      DbDataSource ds = facade.findDataSource((DasObject)pp);
      return ds == null ? null : DbImplUtil.findElement(ds, (DasObject)pp);
    }
    return pp instanceof PsiElement ? (PsiElement)pp : null;
  }

  @Nullable
  private static Object getParentImpl(@NotNull Object o, @NotNull DatabaseViewOptions viewOptions, @NotNull DbPsiFacade facade) {
    if (o instanceof DbGroup) {
      return ((DbGroup)o).parent;
    }
    if (o instanceof DbDataSource) {
      return getDbGroup(facade.getProject(), ((AbstractDataSource)((DbDataSource)o).getDelegate()).getGroupName(), viewOptions);
    }
    DasObject node = o instanceof FamilyGroup ? ((FamilyGroup)o).dasParent :
                     o instanceof DasObject ? getParent((DasObject)o) :
                     null;
     if (node == null) return null;
    DbDataSource dataSource = facade.findDataSource(node);
    if (dataSource == null) return JBIterable.empty();
    // A ROOT-kind parent is replaced by its data source, which is the node the tree shows in its
    // place.
    DasObject parent = node.getKind() == ObjectKind.ROOT ? dataSource : node;
    // A FamilyGroup passes NONE, which skips the group step because its parent is the object
    // itself.
    ObjectKind senseKind = o instanceof DasObject ? ((DasObject)o).getKind() : ObjectKind.NONE;
    ObjectKind parentKind = parent.getKind();
    MetaModel mm = DbImplUtil.getMetaModel(dataSource);
    boolean namespace = parentKind == ObjectKind.ROOT || mm.getNamespaces().contains(parentKind);
    boolean isSplitting = (namespace && viewOptions.GROUP_SCHEMA) || (!namespace && viewOptions.GROUP_CONTENTS);
    if (isSplitting && senseKind != ObjectKind.NONE) {
      Group result = null;
      int count = 0;
      int total = 0;
      DatabaseDialectEx dialect = DbImplUtil.getDatabaseDialect(dataSource);
      for (ObjectKind childKind : getChildKinds(parent, mm, parentKind)) {
        // Kinds are counted just as getChildrenImpl counts them, so the weight matches and
        // getGroup hands back the cached group instead of a differently weighted one.
        int weight = DbPresentation.getWeight(childKind, ++count);
        total += viewOptions.HIDDEN_KINDS.contains(childKind.code()) ? 0 :
                 viewOptions.SHOW_EMPTY_GROUPS ||
                 getChildObjects(dataSource, parent, childKind).take(1).size() == 1 ? 1 : 0;
        if (childKind == senseKind) result = getGroup(parent, senseKind, weight, dialect, dataSource);
      }
      if (total > 1 && result != null) {
        return result;
      }
    }
    // climb over namespaces that are collapsed into their parent
    while (node instanceof DasNamespace) {
      DasObject grandPa = node.getDasParent();
      // Stops at a grandparent that is shown: intermediates are visible, or its single-root chain
      // ends at itself because it has more than one visible child or a non-namespace one.
      if (grandPa == null || viewOptions.SHOW_INTERMEDIATE || getTopSingleRoot(grandPa, viewOptions) == grandPa) break;
      node = grandPa;
    }
    parent = node.getKind() == ObjectKind.ROOT ? dataSource : node;
    // A basic model root is never a tree node, so its data source stands in for it.
    return parent instanceof BasicRoot ? dataSource : parent;
  }

  @NotNull
  static DasObject getTopSingleRoot(@NotNull DbDataSource databaseSystem, DatabaseViewOptions viewOptions) {
    DasDataSource ds = databaseSystem.getDelegate();
    DasModel model = ds.getModel();
    DasObject parent;
    if (model instanceof BasicModel) {
      BasicRoot root = ((BasicModel)model).getRoot();
      ObjectKind familyKind =
        JBIterable.from(root.getFamilyKinds()).filter(k -> !viewOptions.HIDDEN_KINDS.contains(k.code()) && root.getDasChildren(k).isNotEmpty()).single();
      parent = familyKind == null ? null : (DasObject)root.getDasChildren(familyKind).single();
    }
    else {
      DasObject root = model.getModelRoots().single();
      parent = root == null || viewOptions.HIDDEN_KINDS.contains(root.getKind().code()) ? null : root;
    }
    return parent == null ? databaseSystem : getTopSingleRoot(parent, viewOptions);
  }

  static DasObject getTopSingleRoot(@NotNull DasObject element, @NotNull DatabaseViewOptions options) {
    // Each step moves to the single visible child when that child is a namespace, and the chain
    // ends otherwise; last gives the deepest one, or the element itself.
    return JBIterable.generate(element, cur -> {
      DasObject single = (DasObject)cur.getDasChildren(null).filter(o -> !options.HIDDEN_KINDS.contains(o.getKind().code())).single();
      return single instanceof DasNamespace ? single : null;
    }).last();
  }

  static Group getGroup(@NotNull DasObject parentElement,
                    @NotNull final ObjectKind childKind,
                    final int weight,
                    @NotNull DatabaseDialectEx dialect,
                    @NotNull DbDataSource dataSource) {
    // Returns the cached group for this parent and kind, building one named with the pluralized
    // kind name when needed; cacheOrGet makes concurrent callers share the first stored instance.
    ConcurrentMap<ObjectKind, FamilyGroup> groupMap = FAMILY_GROUPS.getRequired(dataSource).get(parentElement);
    FamilyGroup result = groupMap.get(childKind);
    if (result == null || result.weight != weight) {
      String name = StringUtil.pluralize(DbPresentation.getPresentableName(childKind, dialect));
      result = ConcurrencyUtil.cacheOrGet(groupMap, childKind, new FamilyGroup(name, childKind, parentElement, dataSource, weight));
    }
    return result;
  }

  /**
   * Stored on the root group: for each folder, held weakly, a concurrent map from child name to
   * child folder, created on demand and holding values weakly, so unused folders can be collected
   * and rebuilt later.
   */
  private static final Key<Map<DbGroup, Map<String, DbGroup>>> DATABASE_GROUPS =
    KeyWithDefaultValue.create("DATABASE_GROUPS", () -> ConcurrentFactoryMap.createWeakMap(
      key -> ConcurrentFactoryMap.createMap(
        (String name) -> new DbGroup(name, key),
        ContainerUtil::createConcurrentWeakValueMap
      )
    ));

  @NotNull
  public static PsiElement getDbGroup(@NotNull Project project,
                                      @Nullable String groupName,
                                      @NotNull DatabaseViewOptions viewOptions) {
    // Resolves a slash-separated group name to its folder by walking from the root one segment at
    // a time. For example, "prod/eu" goes root, then "prod", then "eu". Names not seen before get
    // folders created on demand, while an empty name or disabled folder grouping gives the root.
    final DbRootGroup rootGroup = (DbRootGroup)DatabaseView.getDatabaseView(project).getTreeRoot();
    if (!viewOptions.GROUP_DATA_SOURCES) {
      return rootGroup;
    }
    Map<DbGroup, Map<String, DbGroup>> map = DATABASE_GROUPS.getRequired(rootGroup);
    if (StringUtil.isEmpty(groupName)) {
      return rootGroup;
    }
    return (PsiElement)JBIterable.from(StringUtil.split(groupName, "/")).<DbGroup>reduce(rootGroup, (group, name) -> map.get(group).get(name));
  }

  public static void renameGroup(@NotNull Project project,
                                 DbGroup dbGroup,
                                 @NotNull String name) {
    // Rewrites the group name of every data source in this folder or below it. For example,
    // renaming "eu" in "prod/eu" to "west" changes "prod/eu/db1" to "prod/west/db1", while
    // "prod/europe" is skipped by the slash check. The view is then refreshed and the renamed
    // folder selected.
    String fullname = dbGroup.getQualifiedName();
    // Removing the folder's own name leaves the parent path with its trailing slash, or an empty
    // string for a top-level folder.
    String parent = StringUtil.trimEnd(fullname, dbGroup.name);
    String newFullname = parent + name;
    for (DbDataSource dataSource : DbPsiFacade.getInstance(project).getDataSources()) {
      AbstractDataSource delegate = ObjectUtils.tryCast(dataSource.getDelegate(), AbstractDataSource.class);
      String groupName = delegate == null ? null : delegate.getGroupName();
      if (groupName != null && (groupName.equals(fullname) || groupName.startsWith(fullname + "/"))) {
        delegate.setGroupName(newFullname + groupName.substring(fullname.length()));
      }
    }
    PsiElement newGroup = DatabaseStructure.getDbGroup(project, newFullname, DatabaseView.getDatabaseView(project).getViewOptions());
    DatabaseView.refreshViewAndSelect(project, Collections.singleton(newGroup));
  }

  /**
   * Top of the tree, named by the database tool window id and with no parent. Its empty qualified
   * name makes every data source's group name match from the start, and it stays valid until the
   * project is disposed.
   */
  public static class DbRootGroup extends DbGroup {

    public final DbPsiFacade facade;
    public final DatabaseViewOptions viewOptions;

    public DbRootGroup(@NotNull DbPsiFacade facade, @NotNull DatabaseViewOptions options) {
      super(ToolWindowId.DATABASE_VIEW, null);
      this.facade = facade;
      this.viewOptions = options;
    }

    @NotNull
    @Override
    public Project getProject() {
      return facade.getProject();
    }

    @Override
    public PsiManager getManager() {
      return PsiManager.getInstance(getProject());
    }

    @Override
    public String getQualifiedName() {
      return "";
    }

    @Override
    public PsiFile getContainingFile() {
      return null;
    }

    @Override
    public PsiElement getParent() {
      return null;
    }

    @Override
    public boolean isValid() {
      return !getProject().isDisposed();
    }

    @Override
    protected Icon getBaseIcon() {
      return DatabaseIcons.Dbms;
    }
  }

  public static class DbGroup extends Group {

    /**
     * Enclosing folder; the chain ends at the DbRootGroup, whose own parent is null.
     */
    final DbGroup parent;

    public DbGroup(String name, DbGroup parent) {
      super(name);
      this.parent = parent;
    }

    @Override
    public PsiElement getParent() {
      return parent;
    }

    @NotNull
    @Override
    public Project getProject() {
      // Climbs parents until the root group supplies the project, so a folder must be linked to a
      // root.
      return getParent().getProject();
    }

    @NotNull
    @Override
    public JBIterable<? extends PsiElement> iterateChildren() {
      // The root is reached through the PSI parent chain, so the folder needs a DbRootGroup above
      // it.
      DbRootGroup root = ObjectUtils.notNull(SyntaxTraverser.psiApi().parents(this).filter(DbRootGroup.class).first());
      return getDbGroupChildrenImpl(this, root.viewOptions);
    }

    /**
     * Joins folder names with slashes from the top down, leaving out the root. For example, "eu"
     * under "prod" gives "prod/eu".
     */
    public String getQualifiedName() {
      StringBuilder sb = new StringBuilder(name);
      DbGroup cur = parent;
      while (cur != null && !(cur instanceof DbRootGroup)) {
        sb.insert(0, cur.name + "/");
        cur = cur.parent;
      }
      return sb.toString();
    }

    @NotNull
    public ItemPresentation getQualifiedPresentation() {
      // Rebuilds the shared presentation and then swaps its first fragment, the short name, for
      // the full path, keeping any count fragment that follows.
      PresentationData data = (PresentationData)getPresentation();
      data.getColoredText().set(0, new PresentableNodeDescriptor.ColoredFragment(getQualifiedName(), SimpleTextAttributes.REGULAR_ATTRIBUTES));
      return data;
    }
  }

  /**
   * Synthetic PSI node for a grouping in the tree; it cannot be navigated and shows its child
   * count when size is positive.
   */
  public abstract static class Group extends FakePsiElement implements NavigationItem {
    public final String name;

    final PresentationData presentation = new PresentationData();
    int size;

    public Group(@NotNull final String name) {
      this.name = name;
    }

    @NotNull
    public abstract JBIterable<? extends PsiElement> iterateChildren();

    @NotNull
    @Override
    public ItemPresentation getPresentation() {
      // The same presentation object is reused, so it is cleared first to stop fragments piling up
      // across calls.
      presentation.clear();
      presentation.setIcon(getIcon(false));
      presentation.addText(getName(), SimpleTextAttributes.REGULAR_ATTRIBUTES);
      if (size > 0) {
        presentation.addText("  " + size, DatabaseView.groupCountAttrs(false));
      }
      return presentation;
    }

    @Override
    @NotNull
    public String getName() {
      return this.name;
    }

    @Override
    public void navigate(boolean requestFocus) {
    }

    @Override
    public boolean canNavigate() {
      return false;
    }

    @Override
    public boolean canNavigateToSource() {
      return false;
    }

    protected Icon getBaseIcon() {
      return DatabaseIcons.ObjectGroup;
    }

    @Nullable
    public Icon getIcon(boolean open) {
      return getBaseIcon();
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /**
   * Groups the children of one DAS parent that share a kind. Its weight places it among its
   * siblings, and both its parent and its children are looked up again through the data source on
   * each call.
   */
  public static class FamilyGroup extends Group implements WeighedItem {
    public final DbDataSource dataSource;
    public final DasObject dasParent;
    public final ObjectKind kidKind;
    final int weight;

    FamilyGroup(@NotNull final String name,
                @NotNull final ObjectKind kidKind,
                @NotNull final DasObject dasParent,
                @NotNull final DbDataSource dataSource,
                final int weight) {
      super(name);
      this.dataSource = dataSource;
      this.kidKind = kidKind;
      this.dasParent = dasParent;
      this.weight = weight;
    }

    @Override
    public PsiElement getParent() {
      return DbImplUtil.findElement(dataSource, dasParent);
    }

    @Override
    public int getWeight() {
      return weight;
    }

    @Override
    @NotNull
    public JBIterable<? extends DbElement> iterateChildren() {
      DbElement parent = DbImplUtil.findElement(dataSource, dasParent);
      // The parent's PSI element may be missing, in which case there are no children.
      return parent == null ? JBIterable.empty() : parent.getDasChildren(kidKind);
    }
  }

  @Contract("!null->!null")
  public static Object unwrap(@Nullable Object o) {
    // Turns DB wrappers into their DAS delegates, except data sources, which are already tree
    // nodes; anything else comes back unchanged.
    return o instanceof DbElement && !(o instanceof DbDataSource) ? ((DbElement)o).getDelegate() : o;
  }
}

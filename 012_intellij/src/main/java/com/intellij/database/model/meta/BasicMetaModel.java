/*
 * Holds a tree of meta objects that describes which object kinds a database model for one Dbms can
 * contain, and answers kind queries over that tree. The constructor links the root to this model
 * and then walks the whole tree depth first, indexing every node by its kind, so one kind can map
 * to several nodes at different places in the tree. The query methods read that index and follow
 * each node's child and parent links. findBestMetaObject chooses among nodes of the same kind by
 * comparing how far their ancestor chains match.
 */
package com.intellij.database.model.meta;

import com.intellij.database.Dbms;
import com.intellij.database.model.MetaModel;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.JBTreeTraverser;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.containers.TreeTraversal;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BasicMetaModel implements MetaModel {
  public final Dbms dbms;
  public final BasicMetaObject root;
  public final Class<? extends BasicModel> apiClass;
  public final Class<? extends BasicModModel> modApiClass;
  /**
   * Maps each kind to every node of that kind in traversal order; it is filled only in the
   * constructor, so later changes to the tree are not reflected.
   */
  private final MultiMap<ObjectKind, BasicMetaObject> myObjects = MultiMap.create();

  public BasicMetaModel(Dbms dbms, BasicMetaObject root, Class<? extends BasicModel> apiClass, Class<? extends BasicModModel> modApiClass) {
    this.dbms = dbms;
    this.root = root;
    this.apiClass = apiClass;
    this.modApiClass = modApiClass;
    // This must run before any node's getModel is used; setModel asserts that the root had no
    // parent, so a tree can be attached to only one model.
    root.setModel(this);

    // The traversal includes the root itself, so the root's kind is indexed as well.
    for (BasicMetaObject object : traverse().traverse(TreeTraversal.INTERLEAVED_DFS)) {
      myObjects.putValue(object.kind, object);
    }
  }

  @NotNull
  public Dbms getDbms() {
    return dbms;
  }

  /**
   * Returns null for a null argument or for a kind missing from this model, and returns a lone
   * candidate without grading it.
   */
  @Nullable
  public BasicMetaObject findBestMetaObject(@Nullable BasicMetaObject t) {
    Collection<BasicMetaObject> candidates = t == null ? null : myObjects.get(t.kind);
    if (ContainerUtil.isEmpty(candidates)) return null;
    if (candidates.size() == 1) return ContainerUtil.getFirstItem(candidates);

    BasicMetaObject best = null;
    int bestGrade = -1;
    // Every candidate shares t's kind, so each grade is at least 0 and the first candidate always
    // beats the initial -1; the strict comparison keeps the earliest indexed candidate on a tie.
    for (BasicMetaObject candidate : candidates) {
      int g = grade(candidate, t);
      if (g > bestGrade) {
        best = candidate;
        bestGrade = g;
      }
    }
    return best;
  }

  /**
   * Counts the levels on which the two ancestor chains have equal kinds, minus one. For example,
   * candidate schema←database←root and t schema←database←other give matches at schema and at
   * database, then a mismatch, so res goes -1→0→1.
   */
  private static int grade(@NotNull BasicMetaObject candidate, @NotNull BasicMetaObject t) {
    int res = -1;
    for (BasicMetaObject cp = candidate, tp = t; cp != null && tp != null && cp.kind == tp.kind; cp = cp.getParent(), tp = tp.getParent()) {
      res++;
    }
    return res;
  }

  @Override
  public @NotNull JBIterable<ObjectKind> getChildKinds(@NotNull ObjectKind kind) {
    // An unknown kind gives an empty result, and duplicate child kinds from several nodes collapse
    // into one.
    return findMetaObjects(kind).flatten(o -> JBIterable.of(o.children)).map(o -> o.kind).unique();
  }

  @Override
  public @NotNull JBIterable<ObjectKind> getParentKinds(@NotNull ObjectKind kind) {
    // filterMap drops null parents, so root nodes, whose link is the model, contribute no parent
    // kind.
    return findMetaObjects(kind).filterMap(BasicMetaObject::getParent).map(o -> o.kind).unique();
  }

  @Override
  public @NotNull JBIterable<ObjectKind> getRootNamespaceKinds() {
    return JBIterable.of(root.children).transform(o -> o.kind);
  }

  @Override
  public @NotNull Set<ObjectKind> getNamespaces() {
    // The traversal starts below the root and expands only nodes whose API class extends
    // BasicNamespace, so a namespace nested under a non-namespace node is not reached.
    return JBTreeTraverser.<BasicMetaObject>of(o -> o.children)
      .withRoots(JBIterable.of(root.children))
      .expandAndFilter(o -> BasicNamespace.class.isAssignableFrom(o.apiClass))
      .traverse()
      .transform(o -> o.kind)
      .toSet();
  }

  @Override
  public @NotNull JBIterable<List<ObjectKind>> getPathsToRoot(ObjectKind kind) {
    // Yields one list for each node of the kind, running from that node's kind up to the root
    // kind. For example, schema←database←root gives [schema, database, root].
    return findMetaObjects(kind)
      .transform(o -> JBIterable.generate(o, BasicMetaObject::getParent).transform(x -> x.kind).toList());
  }

  public @NotNull JBIterable<BasicMetaObject> findMetaObjects(ObjectKind kind) {
    return JBIterable.from(myObjects.get(kind));
  }

  @NotNull
  private JBTreeTraverser<BasicMetaObject> traverse() {
    return JBTreeTraverser.<BasicMetaObject>of(o -> o.children).withRoot(root);
  }

  @Override
  public @Nullable ObjectKind findKind(@Nullable String code) {
    // Returns the kind only if some node in this tree has it; a kind known to ObjectKind but
    // absent here gives null.
    ObjectKind kind = ObjectKind.ourKinds.get(code);
    return myObjects.containsKey(kind) ? kind : null;
  }

  @Override
  public @Nullable Iterable<ObjectKind> getKinds() {
    return myObjects.keySet();
  }
}

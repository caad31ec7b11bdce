package com.intellij.database.dialects;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModRoot;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Builds one element of every kind of a DBMS's meta model through its parent's family and checks that each element
 * is of its kind's classes, writes and reads exactly its kind's properties and falls back to their defaults.
 */
class EveryModelKindTest {
  /**
   * Each value is a class name under com.intellij.database.dialects, built through its public
   * no-argument constructor.
   */
  @ParameterizedTest
  @ValueSource(strings = {"oracle.model.OraImplModel", "exasol.model.ExaImplModel", "vertica.model.VertImplModel",
    "hive.model.HiveImplModel", "spark.model.SparkImplModel", "cassandra.model.CassImplModel", "clickhouse.model.CHouseImplModel",
    "generic.model.GenericImplModel"})
  void buildsEveryKindOfTheMetaModel(String implModel) throws Throwable {
    BasicModModel model = (BasicModModel)Class.forName("com.intellij.database.dialects." + implModel).getDeclaredConstructor().newInstance();
    // A one-element array lets the callback hand the root out of modify.
    BasicModRoot[] root = new BasicModRoot[1];
    model.modify(BasicModRoot.class, r -> root[0] = r);
    assertSame(model.getMetaModel().root, root[0].getMetaObject());
    List<String> problems = new ArrayList<>();
    build(root[0], problems);
    // Problems are gathered rather than asserted one by one, so a single run reports every faulty
    // kind.
    assertEquals(List.of(), problems);
  }

  @SuppressWarnings("unchecked")
  private static void build(BasicModElement e, List<String> problems) throws Throwable {
    BasicMetaObject meta = e.getMetaObject();
    Set<String> metaNames = new TreeSet<>();
    for (BasicMetaProperty p : meta.properties) metaNames.add(p.name);
    // Comparing TreeSets ignores order and duplicates, so only the set of names must match.
    if (!metaNames.equals(new TreeSet<>(e.getPropertyNames()))) problems.add(meta + " lists " + e.getPropertyNames());
    Map<String, String> props = new HashMap<>();
    e.exportProperties(props::put);
    // A new element must export nothing; only the root is exempt.
    if (!(e instanceof BasicModRoot) && !props.isEmpty()) problems.add(meta + " writes " + props + " when new");
    // An empty import resets every property, and the loop below expects each to equal its default.
    e.importProperties(Map.of());
    for (BasicMetaProperty p : meta.properties) {
      Object value = p.getter.invoke(e);
      // An empty collection passes against any collection default, because an empty list and an
      // empty set are not equal.
      boolean empty = value instanceof Collection && ((Collection<?>)value).isEmpty() && p.def instanceof Collection;
      if (!empty && !Objects.equals(value, p.def)) problems.add(meta + " reads " + p.name + " as " + value);
    }
    List<ObjectKind> kinds = new ArrayList<>();
    for (BasicMetaObject child : meta.children) kinds.add(child.kind);
    if (!new TreeSet<>(kinds).equals(new TreeSet<>(e.getFamilyKinds()))) problems.add(meta + " has families " + e.getFamilyKinds());
    for (BasicMetaObject child : meta.children) {
      ModFamily<? extends BasicModElement> family = null;
      // The family is matched by identity of its meta object; if several match, the last one wins.
      for (Object f : e.getFamilies()) if (((ModFamily<?>)f).getMetaObject() == child) family = (ModFamily<? extends BasicModElement>)f;
      if (family == null) {
        problems.add(meta + " has no family of " + child);
        // Without a family the child cannot be made, so its subtree is skipped.
        continue;
      }
      BasicModElement c = family.createNewOne();
      if (c.getParent() != e || c.getParentFamily() != family || c.getModel() != e.getModel()) problems.add(child + " is not wired to its parent");
      if (!child.implClass.isInstance(c) || !child.modApiClass.isInstance(c) || c.getKind() != child.kind) problems.add(child + " made " + c.getClass());
      // The recursion follows the meta tree down to kinds that have no children.
      build(c, problems);
    }
  }
}

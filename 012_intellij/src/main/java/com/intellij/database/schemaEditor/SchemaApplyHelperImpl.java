package com.intellij.database.schemaEditor;

import com.intellij.database.introspection.IntrospectionModels;
import com.intellij.database.model.ModelFacade;
import com.intellij.database.model.ModelHelper;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModArrangedElement;
import com.intellij.database.model.basic.BasicModColumniation;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.basic.BasicModLikeColumn;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModRoot;
import com.intellij.database.model.basic.BasicModSourceAware;
import com.intellij.database.model.basic.BasicModTableColumn;
import com.intellij.database.model.basic.BasicModTypedElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicSourceAware;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.schemaEditor.model.DeColumn;
import com.intellij.database.schemaEditor.model.DeModel;
import com.intellij.database.schemaEditor.model.DeObject;
import com.intellij.database.schemaEditor.model.DeTable;
import com.intellij.database.schemaEditor.model.DeTableKey;
import com.intellij.database.script.CompositeText;
import com.intellij.database.script.SimpleCompositeText;
import com.intellij.util.containers.ContainerUtil;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Applies the schema editor's tables to a copy of the database model they were exported from: the copy is the model the
 * database has after the edits, and each element of the copy knows the element it was copied from.
 */
public class SchemaApplyHelperImpl implements SchemaApplyHelper {
  private final BasicModel mySource;
  private final BasicModModel myTarget;
  private final ModelHelper myModelHelper;
  /** The source element of each copied element. */
  private final Map<BasicElement, BasicElement> myCopies = new IdentityHashMap<>();
  /** The tables created or changed, by the editor's tables. */
  private final Map<DeTable, BasicElement> myApplied = new LinkedHashMap<>();

  public SchemaApplyHelperImpl(@NotNull BasicModel source) {
    mySource = source;
    myTarget = IntrospectionModels.createModel(source.getDbms());
    myModelHelper = ModelFacade.forDbms(source.getDbms()).getModelHelper();
    // The whole source tree is copied inside one modification of the target.
    myTarget.modify(BasicModRoot.class, root -> copyChildren(source.getRoot(), root));
  }

  private void copyChildren(@NotNull BasicElement from, @NotNull BasicModElement to) {
    for (BasicElement child : from.getChildren()) {
      // A child whose kind the copy's element cannot hold is dropped, together with everything
      // under it.
      ModFamily<?> family = (ModFamily<?>)to.familyOf(child.getKind());
      if (family == null) continue;
      BasicModElement copy = family.createNewOne();
      Map<String, String> properties = new LinkedHashMap<>();
      child.exportProperties((name, value) -> {
        // Null property values are left out, so the copy keeps its own defaults for them.
        if (value != null) properties.put(name, value);
      });
      copy.importProperties(properties);
      CompositeText source = child instanceof BasicSourceAware ? ((BasicSourceAware)child).getSourceText() : null;
      if (source != null && copy instanceof BasicModSourceAware) {
        ((BasicModSourceAware)copy).setSourceText(new SimpleCompositeText(source.getText().toString(), CompositeText.Kind.ORIGINAL_TEXT));
      }
      // Keyed by identity: copyOf finds a copy only through the very source element the editor
      // object was exported from.
      myCopies.put(child, copy);
      copyChildren(child, copy);
    }
  }

  public @NotNull BasicModel getSourceModel() {
    return mySource;
  }

  public @NotNull BasicModModel getTargetModel() {
    return myTarget;
  }

  /**
   * Applies every table of the editor's model to the copy.
   */
  public void apply(@NotNull DeModel model) {
    myTarget.modify(BasicModRoot.class, root -> {
      // Every table in the editor model is applied, in traversal order, within one modification.
      for (DeTable table : model.traverser().traverse().filter(DeTable.class)) applyTable(table);
    });
  }

  /**
   * The pairs of a source element and its copy whose names the edits changed (the copy is the renamed source element).
   */
  public @NotNull Map<BasicElement, BasicElement> getRenamed() {
    Map<BasicElement, BasicElement> result = new LinkedHashMap<>();
    // Copies removed by the edits are no longer in the target, so they never count as renamed.
    Set<BasicElement> copies = ContainerUtil.newHashSet(myTarget.traverser(false));
    for (Map.Entry<BasicElement, BasicElement> e : myCopies.entrySet()) {
      BasicElement copy = e.getValue();
      if (copies.contains(copy) && !copy.getName().equals(e.getKey().getName())) result.put(e.getKey(), copy);
    }
    return result;
  }

  /**
   * The copy's elements the editor's tables became.
   */
  public @NotNull Map<DeTable, BasicElement> getApplied() {
    return myApplied;
  }

  private @Nullable BasicElement copyOf(@Nullable DeObject object) {
    BasicElement edited = object == null ? null : object.getEditedBasic();
    return edited == null ? null : myCopies.get(edited);
  }

  private void applyTable(@NotNull DeTable from) {
    BasicModElement table = (BasicModElement)copyOf(from);
    // An editor table with no copy is new. Its schema must have a copy, or the apply fails.
    if (table == null) {
      BasicModElement parent = (BasicModElement)copyOf(from.parent);
      if (parent == null) throw new IllegalStateException("The schema of " + from.name + " is not in the database's model");
      table = create(parent, ObjectKind.TABLE);
    }
    // Recorded before its fields are set, so getApplied covers both new and changed tables.
    myApplied.put(from, table);
    ((BasicModNamedElement)table).setName(from.name);
    table.setComment(from.comment);

    ModFamily<?> columns = (ModFamily<?>)table.familyOf(ObjectKind.COLUMN);
    Set<BasicElement> kept = ContainerUtil.newHashSet();
    // Positions follow the editor's order from 1, so three columns get 1, 2, 3. The value is a
    // short, so a 32768th column would get -32768.
    short position = 1;
    for (DeColumn de : from.columns) {
      BasicModElement column = (BasicModElement)copyOf(de);
      if (column == null) column = create(table, ObjectKind.COLUMN);
      ((BasicModNamedElement)column).setName(de.name);
      column.setComment(de.comment);
      if (column instanceof BasicModArrangedElement) ((BasicModArrangedElement)column).setPosition(position);
      position++;
      if (column instanceof BasicModTypedElement) ((BasicModTypedElement)column).setDataType(de.getDataType());
      if (column instanceof BasicModLikeColumn) ((BasicModLikeColumn)column).setNotNull(de.isNotNull());
      // Table columns take the rest from the DBMS's model helper; other typed columns only take
      // their default.
      if (column instanceof BasicModTableColumn) myModelHelper.exportApplyColumn(this, de, (BasicModTableColumn)column);
      else if (column instanceof BasicModTypedElement) ((BasicModTypedElement)column).setDefaultExpression(de.defaultValue);
      kept.add(column);
    }
    // Columns of the copy that the editor no longer lists are removed. A table kind without a
    // column family removes nothing.
    if (columns != null) removeOthers(columns, kept);

    ModFamily<?> keys = (ModFamily<?>)table.familyOf(ObjectKind.KEY);
    // A table kind that holds no keys skips the editor's keys entirely.
    if (keys == null) return;
    kept.clear();
    for (DeTableKey de : from.keys) {
      BasicModElement key = (BasicModElement)copyOf(de);
      if (key == null) key = create(table, ObjectKind.KEY);
      ((BasicModNamedElement)key).setName(de.name);
      if (key instanceof BasicModKey) ((BasicModKey)key).setPrimary(de.isPrimary());
      // The key gets a new list of the names, not the editor's own collection.
      if (key instanceof BasicModColumniation) ((BasicModColumniation)key).setColNames(ContainerUtil.newArrayList(de.getColumnNames()));
      kept.add(key);
    }
    removeOthers(keys, kept);
  }

  private static @NotNull BasicModElement create(@NotNull BasicModElement parent, @NotNull ObjectKind kind) {
    ModFamily<?> family = (ModFamily<?>)parent.familyOf(kind);
    // Thrown when the parent's kind cannot hold the requested kind, for example a new table under
    // a non-schema.
    if (family == null) throw new IllegalStateException(parent.getKind() + " holds no " + kind);
    return family.createNewOne();
  }

  private static void removeOthers(@NotNull ModFamily<?> family, @NotNull Set<BasicElement> kept) {
    for (BasicModElement element : family.toList()) {
      if (!kept.contains(element)) family.remove(element);
    }
  }
}

package com.intellij.sql.database;

import com.intellij.database.dialects.base.introspector.IntrospectionSqlHelper;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModRoot;
import com.intellij.database.model.basic.BasicModSourceAware;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.script.CompositeText;
import com.intellij.database.script.SimpleCompositeText;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds model elements from SQL sources: each statement defining an object (CREATE TABLE, CREATE VIEW, ...) gives an element
 * of its kind, by its name, in the model's first namespace holding that kind, and each object it defines inside (columns,
 * keys, ...) an element below it; the object builder registered for the model's DBMS fills them from the statements. The
 * mapping tells, for every element built, the SQL element it came from.
 */
public class SqlModelBuilder {
  private final Project myProject;
  private final BasicModModel myModel;
  private final Map<BasicElement, SmartPsiElementPointer<SqlElement>> myMapping;
  private final List<BasicModElement> myBuilt = new ArrayList<>();
  private SqlObjectBuilder myObjectBuilder;
  private boolean mySaveSources;

  public SqlModelBuilder(@NotNull Project project,
                         @NotNull BasicModModel model,
                         @NotNull Map<BasicElement, SmartPsiElementPointer<SqlElement>> mapping) {
    myProject = project;
    myModel = model;
    myMapping = mapping;
  }

  /**
   * Starts a build; with saveSources, each element built keeps its statement's text as its source.
   */
  public void begin(boolean saveSources) {
    mySaveSources = saveSources;
    // Clears only the list to complete in end(); the mapping keeps whatever earlier builds put in
    // it.
    myBuilt.clear();
    // The object builder depends on the model's DBMS; begin() must run before introspect() or
    // end(), which use it.
    myObjectBuilder = new IntrospectionSqlHelper(myModel.getDbms(), myProject).getBuilder();
  }

  /**
   * Builds the elements the files' statements define. The int, boolean and long arguments have no reader here.
   */
  public void introspect(@NotNull List<SqlFile> files, int unusedInt, boolean unusedFlag, long unusedLong) {
    // All files are built inside a single modification of the model.
    myModel.modify(BasicModRoot.class, root -> {
      for (SqlFile file : files) {
        buildDefinitions(root, file);
      }
    });
  }

  /**
   * Completes every element built (a foreign key's referenced columns, ...) now that the whole model is there.
   */
  public void end() {
    // Run after every introspect() call, so finalize sees the elements of all files.
    myModel.modify(BasicModRoot.class, root -> {
      for (BasicModElement element : myBuilt) {
        myObjectBuilder.finalize(element);
      }
    });
  }

  public @NotNull Map<BasicElement, SmartPsiElementPointer<SqlElement>> getMapping() {
    return myMapping;
  }

  private void buildDefinitions(@NotNull BasicModRoot root, @NotNull PsiElement element) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      // A definition is taken only when it is both a model object and an SQL element, and only
      // when some namespace holds its kind; otherwise the walk goes into its children.
      if (child instanceof DasObject && child instanceof SqlElement) {
        DasObject definition = (DasObject)child;
        ModNamingFamily<? extends BasicModElement> family = findNamespaceFamily(root, definition.getKind());
        if (family != null) {
          build(family, definition);
          // The definition's inner objects come from getDasChildren in build(), so its PSI
          // children are not walked.
          continue;
        }
      }
      buildDefinitions(root, child);
    }
  }

  private void build(@NotNull ModNamingFamily<? extends BasicModElement> family, @NotNull DasObject definition) {
    // A second definition with the same name gets the same element; it is built again, listed
    // again, and its mapping is replaced by the later statement.
    BasicModElement element = family.createOrGet(definition.getName());
    myObjectBuilder.build(element, definition);
    myBuilt.add(element);
    // Inner objects that are not SQL elements are built but get no mapping and no source text.
    if (definition instanceof SqlElement) {
      myMapping.put(element, SmartPointerManager.getInstance(myProject).createSmartPsiElementPointer((SqlElement)definition));
      if (mySaveSources && element instanceof BasicModSourceAware) {
        // The text is read before the writeSources call and passed in as a plain string.
        String text = ((SqlElement)definition).getText();
        myModel.writeSources(
          () -> ((BasicModSourceAware)element).setSourceText(new SimpleCompositeText(text, CompositeText.Kind.ORIGINAL_TEXT)));
      }
    }
    for (DasObject inner : definition.getDasChildren(null)) {
      ModNamingFamily<? extends BasicModElement> innerFamily = namingFamily(element, inner.getKind());
      // Inner kinds with no naming family in the element are skipped, together with everything
      // inside them.
      if (innerFamily != null) build(innerFamily, inner);
    }
  }

  // the family of the kind in the first element (root first, then depth first) that holds the kind
  private static @Nullable ModNamingFamily<? extends BasicModElement> findNamespaceFamily(@NotNull BasicModRoot root,
                                                                                         @NotNull ObjectKind kind) {
    // When no element holds the kind, null makes the caller walk into the statement's children
    // instead.
    for (BasicElement element : root.getModel().traverser(true)) {
      if (!(element instanceof BasicModElement)) continue;
      ModNamingFamily<? extends BasicModElement> family = namingFamily(element, kind);
      if (family != null) return family;
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  private static @Nullable ModNamingFamily<? extends BasicModElement> namingFamily(@NotNull BasicElement element,
                                                                                  @NotNull ObjectKind kind) {
    Family<? extends BasicElement> family = element.familyOf(kind);
    // A family that does not name its elements cannot give elements by name, so it counts as none.
    return family instanceof ModNamingFamily ? (ModNamingFamily<? extends BasicModElement>)family : null;
  }
}

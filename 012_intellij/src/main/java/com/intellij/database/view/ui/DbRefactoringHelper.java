/*
 * Decides whether a database object is edited as SQL code or in the live database, then builds the
 * matching editor context and result processor, and tests whether tables and their children can be
 * edited. ObjectLocation resolves an object to its backing SQL element or its DbElement.
 * createContext takes the SQL file from the PSI place or the object's own SQL, and
 * getResultProcessor picks the code or database settings depending on whether a SQL element
 * exists. The editability checks combine the dialect's export support with a fixed set of allowed
 * kinds.
 */
package com.intellij.database.view.ui;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.DasTableChild;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.database.view.editors.DatabaseEditorContext;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DbRefactoringHelper {
  /**
   * DB_SETTINGS runs ALTER code in the database; SQL_SETTINGS replaces the DDL with newly
   * generated CREATE code.
   */
  public static final TableDialogSettings.Settings DB_SETTINGS = new TableDialogSettings.Settings(TableDialogSettings.Settings.FinalAction.EXEC_IN_DB, TableDialogSettings.Settings.CodeType.ALTER_CODE);
  public static final TableDialogSettings.Settings SQL_SETTINGS = new TableDialogSettings.Settings(TableDialogSettings.Settings.FinalAction.REPLACE_DDL, TableDialogSettings.Settings.CodeType.CREATE_NEW_CODE);

  /** Describes where an object is located - is it in code or database */
  public enum ObjectLocation {
    DATABASE("Database"),
    CODE("Code");

    @NotNull
    private final String myTitle;

    ObjectLocation(@NotNull String title) {
      myTitle = title;
    }

    @Nullable
    public static ObjectLocation of(@Nullable DasObject obj, @Nullable DbDataSource dataSource) {
      // Code wins: an object that has a SQL element and is also a DbElement counts as CODE.
      if (getSql(obj, dataSource) != null) return CODE;
      if (getDb(obj) != null) return DATABASE;

      return null;
    }

    @Nullable
    public static SqlElement getSql(@Nullable DasObject obj, @Nullable DbDataSource dataSource) {
      // Checked in this order and the first match wins; dataSource is used only in the
      // BasicElement branch, and a null obj fails every instanceof and yields null.
      if (obj instanceof DbElement) return DbSqlUtil.getSqlElement((DbElement)obj);
      if (obj instanceof BasicElement) return DbSqlUtil.getSqlElement(dataSource, obj);
      if (obj instanceof SqlElement) return (SqlElement)obj;

      return null;
    }

    @Nullable
    public static SqlElement getSql(@Nullable BasicElement obj, @NotNull DatabaseEditorContext context) {
      return GenericEditingResultProcessor.getSqlElement(obj, context);
    }

    @Nullable
    public static DbElement getDb(@Nullable DasObject obj) {
      return ObjectUtils.tryCast(obj, DbElement.class);
    }

    @Override
    @NotNull
    public String toString() {
      return myTitle;
    }
  }

  /**
   * Whether the object has a backing SQL element, i.e. is defined in code
   */
  public static boolean isForceCreate(@NotNull BasicElement object, @NotNull DatabaseEditorContext context) {
    return ObjectLocation.getSql(object, context) != null;
  }

  @Nullable
  public static DatabaseEditorContext createContext(@NotNull DasObject obj, @Nullable PsiElement place, boolean light) {
    SqlFile file = null;
    // A place inside a SQL file takes priority; otherwise the object's own SQL element, resolved
    // without a data source, supplies the file.
    if (place != null && place.getContainingFile() instanceof SqlFile) {
      file = (SqlFile)place.getContainingFile();
    }
    else {
      SqlElement element = ObjectLocation.getSql(obj, null);
      if (element != null){
        file = (SqlFile)element.getContainingFile();
      }
    }

    DbElement db = ObjectLocation.getDb(obj);
    // A DbElement gives a context tied to the element and, if a file was found, its virtual file;
    // otherwise a file alone gives a file-based context using light, and with neither the result
    // is null.
    if (db != null) {
      return new DatabaseEditorContext(db, file == null ? null : file.getViewProvider().getVirtualFile());
    }

    if (file != null) {
      return DatabaseEditorContext.forFile(file, light);
    }

    return null;
  }

  @NotNull
  public static AbstractDbRefactoringDialog.ResultProcessor getResultProcessor(@NotNull BasicElement obj, @NotNull AbstractDbRefactoringDialog<?> dialog, @Nullable PsiElement place) {
    SqlElement element = ObjectLocation.getSql(obj, dialog.getContext());

    // Both branches share the same place marker; only the settings differ, depending on whether
    // the object is defined in code.
    return element != null ? new GenericEditingResultProcessor(dialog, SQL_SETTINGS, getPlace(place))
                           : new GenericEditingResultProcessor(dialog, DB_SETTINGS, getPlace(place));
  }

  @Nullable
  public static RangeMarker getPlace(@Nullable PsiElement element) {
    if (element == null) return null;
    PsiFile file = element.getContainingFile();
    if (file == null) return null;
    Document document = PsiDocumentManager.getInstance(element.getProject()).getDocument(file);
    if (document == null) return null;
    // Zero-width marker at the element's start, so an element at offset 120 gives [120,120], which
    // the document keeps moving as text is edited.
    int offset = element.getTextRange().getStartOffset();
    return document.createRangeMarker(offset, offset);
  }

  /**
   * Whether the object is an editable table, or an editable table child whose parent chain is editable up to a table
   */
  public static boolean isTableOrEditableTableChild(@NotNull DasObject o, @NotNull DatabaseEditorContext context) {
    // Recursion climbs the parent chain: a column passes if it is editable, of kind COLUMN, a
    // DasTableChild, and its parent table passes too; a DasTable ends the climb, and a null parent
    // fails it.
    DasObject p = o.getDasParent();

    return isEditable(o, context) && ourEditable.contains(o.getKind()) &&
           (o instanceof DasTable ||
            o instanceof DasTableChild && p != null && isTableOrEditableTableChild(p, context));
  }

  public static boolean isEditable(@NotNull DasObject o, @NotNull DatabaseEditorContext context) {
    // Unwrapping lets wrapped elements resolve to their BasicElement; anything that is not a
    // BasicElement is not editable.
    BasicElement object = ObjectUtils.tryCast(DbImplUtil.unwrap(o), BasicElement.class);

    return object != null && context.getDialect().getSchemaEditor().canExport(object);
  }

  /**
   * Only these kinds pass isTableOrEditableTableChild, even when the dialect could export other
   * kinds.
   */
  private static final Set<ObjectKind> ourEditable = ContainerUtil.immutableSet(ObjectKind.TABLE, ObjectKind.COLUMN, ObjectKind.INDEX, ObjectKind.FOREIGN_KEY, ObjectKind.KEY);
}

/*
 * Describes the row type of a table-like database object, with its columns, the methods found
 * under it and a qualifier shared by every column. Columns come either straight from the object's
 * children or from `calcColumns`. `calcColumns` replays ALTER instructions (modify, change,
 * rename, add, drop) so that the list matches the table as seen from a given place. Column
 * accessors index into that list. The data type is built from the table name, or lazily from the
 * columns when the list-based constructor was used.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.model.CasingProvider;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.PsiObject;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.FakePsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.SqlDialectImplUtil;
import com.intellij.sql.psi.SqlAlterInstruction;
import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.SqlTypedDefinition;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TableBasedSqlTableTypeImpl<T extends DasTypedObject> extends SqlTableTypeBase {
  private final List<T> myColumns;
  private final List<PsiObject> myMethods;
  private final PsiObject myDatabaseElement;
  private final String myTableName;
  /**
   * One qualifier serves all columns; `getColumnQualifier` ignores the index.
   */
  private final PsiElement myQualifier;
  /**
   * Stays null only after the list-based constructor; it is then built from the columns on first
   * request.
   */
  private DataType myDataType;

  private TableBasedSqlTableTypeImpl(PsiObject databaseElement, @Nullable PsiElement place, @NotNull List<T> columns) {
    myDatabaseElement = databaseElement;
    myQualifier = resolved(place);
    myTableName = myDatabaseElement.getName();
    myDataType = DataTypeFactory.of(myTableName);
    List<PsiObject> methods = new ArrayList<PsiObject>();
    // Routines and METHOD-kind children are gathered together into one list.
    myDatabaseElement.getDasChildren(ObjectKind.ROUTINE).filter(PsiObject.class).addAllTo(methods);
    myDatabaseElement.getDasChildren(SqlDbElementType.METHOD).filter(PsiObject.class).addAllTo(methods);
    // When nothing is found, a shared empty list is kept instead of the empty `ArrayList`.
    myMethods = methods.isEmpty() ? Collections.<PsiObject>emptyList() : methods;
    myColumns = columns;
  }

  @NotNull
  public static <T extends DasTypedObject> TableBasedSqlTableTypeImpl<T> createTypeWithColumns(PsiObject databaseElement,
                                                                                               @Nullable PsiElement place,
                                                                                               Class<T> columnClass,
                                                                                               ObjectKind columnKind) {
    PsiElement infoPsi = DbSqlUtil.getPsiDelegate(databaseElement);
    // With neither a PSI delegate nor a place there are no ALTER statements to replay, so the
    // object's own children of the given kind are taken as they stand.
    List<T> columns =
      infoPsi == null && place == null ? ContainerUtil.newArrayList(databaseElement.getDasChildren(columnKind).filter(columnClass))
                                       : calcColumns(databaseElement, infoPsi, place, columnClass, columnKind);
    return new TableBasedSqlTableTypeImpl<T>(databaseElement, place, columns);
  }

  @NotNull
  public static <T extends DasTypedObject> TableBasedSqlTableTypeImpl<T> createTypeWithoutColumns(PsiObject databaseElement,
                                                                                                  @Nullable PsiElement place) {
    return new TableBasedSqlTableTypeImpl<T>(databaseElement, place, Collections.<T>emptyList());
  }

  @NotNull
  @Override
  public DataType getDataType() {
    if (myDataType == null) {
      myDataType = SqlTypeFactory.createTableDataType(myColumns);
    }

    return myDataType;
  }

  public TableBasedSqlTableTypeImpl(List<T> columns, @Nullable PsiElement qualifier) {
    // This path has no database object, so `getTypeElement` and `getColumnTypeAlias` return null
    // and the data type is derived from the columns.
    myDatabaseElement = null;
    myColumns = columns;
    myTableName = null;
    myQualifier = resolved(qualifier);
    myMethods = Collections.emptyList();
  }

  @Nullable
  private static PsiElement resolved(@Nullable PsiElement place) {
    // A reference is replaced by its target. If it does not resolve, or the place is not a
    // reference, the place itself is kept.
    return ObjectUtils.chooseNotNull(place instanceof SqlReferenceExpression ? ((SqlReferenceExpression)place).resolve() : place, place);
  }

  @NotNull
  @Override
  public List<PsiObject> getMethods() {
    return myMethods;
  }

  @Nullable
  @Override
  public PsiElement getTypeElement() {
    return myDatabaseElement;
  }

  @Override
  public int getColumnCount() {
    return myColumns.size();
  }

  @Override
  public String getColumnName(int i) {
    return myColumns.get(i).getName();
  }

  @Override
  public SqlType getColumnType(int i) {
    DasTypedObject column = myColumns.get(i);
    if (column instanceof SqlTypedDefinition) {
      return ((SqlTypedDefinition)column).getSqlType();
    }
    // Columns that are not SQL definitions carry only a `DataType`, which is wrapped in an
    // `SqlType` for the database object's dialect.
    return SqlTypeFactory.of(getDataType(i), SqlImplUtil.getSqlDialectSafe(myDatabaseElement));
  }

  @Nullable
  @Override
  public PsiElement getColumnQualifier(int i) {
    return myQualifier;
  }

  @NotNull
  public DataType getDataType(int i) {
    return myColumns.get(i).getDataType();
  }

  @NotNull
  @Override
  public PsiElement getColumnElement(int i) {
    // The cast relies on every column also being a `PsiElement`.
    return (PsiElement)myColumns.get(i);
  }

  @Override
  public PsiElement getSourceColumnElement(int i) {
    PsiElement element = (PsiElement)myColumns.get(i);
    // Fake elements are replaced by their navigation element so that callers land on the real
    // source.
    return element instanceof FakePsiElement ? element.getNavigationElement() : element;
  }

  public List<T> getColumns() {
    return myColumns;
  }

  @NotNull
  private static <T extends DasTypedObject> List<T> calcColumns(final DasObject info, PsiElement infoPsi, final PsiElement place,
                                                                final Class<T> clazz, final ObjectKind kind) {
    // Works on a mutable copy of the children, since the ALTER replay adds, replaces and removes
    // entries.
    final List<T> columns = ContainerUtil.newArrayList(info.getDasChildren(kind).filter(clazz));
    final CasingProvider casingProvider = SqlImplUtil.getCasingProvider(SqlImplUtil.getSqlDialectSafe(place),
                                                                        place == null ? Collections.emptyList() : SqlImplUtil.getDataSources(place));
    // Name lookups follow the column casing of this object, so in a case-insensitive setting "ID"
    // and "id" are the same key.
    final Map<String, T> named = DasUtil.newCaseAwareMap(DasUtil.isCaseSensitive(casingProvider.getCasing(ObjectKind.COLUMN, info)));
    for (T column : columns) {
      named.put(column.getName(), column);
    }

    final PsiFile file = infoPsi == null ? null : infoPsi.getContainingFile();
    PsiFile placeFile = place != null ? place.getContainingFile().getOriginalFile() : null;
    // When the definition and the place are in the same file, only instructions written before the
    // place may affect the result.
    final Ref<Boolean> checkPlace = Ref.create(file == placeFile);

    // applies ALTER instructions (modify/change/rename, add, drop) to the collected columns
    Processor<SqlAlterInstruction> processor = new Processor<SqlAlterInstruction>() {
      @Override
      public boolean process(SqlAlterInstruction instruction) {
        if (checkPlace.get() && !SqlDialectImplUtil.placeBefore(instruction, place)) return true;

        IElementType instructionType = instruction.getInstructionType();
        if (instructionType == SqlCommonKeywords.SQL_MODIFY ||
            instructionType == SqlCommonKeywords.SQL_CHANGE ||
            instructionType == SqlCommonKeywords.SQL_RENAME) {
          String fromName = null, toName = null;
          T to = null;
          // The first column reference of the target kind sets the old name. The typed definition
          // that follows gives the new column. For "CHANGE old new INT" this gives fromName "old"
          // and toName "new". For "MODIFY col INT" there is no reference first, so both names are
          // "col".
          for (PsiElement element : SqlImplUtil.childrenIt(instruction)) {
            if (element instanceof SqlTypedDefinition && clazz.isAssignableFrom(element.getClass())) {
              to = clazz.cast(element);
              if (fromName == null) {
                fromName = to.getName();
              }
              toName = to.getName();
              break;
            }

            if (!(element instanceof SqlReferenceExpression)) continue;
            SqlReferenceExpression ref = (SqlReferenceExpression)element;
            if (ref.getReferenceElementType().getTargetKind() != kind) continue;
            // A second matching reference before any definition stops the scan, and the
            // instruction then changes nothing.
            if (fromName != null) break;
            fromName = ref.getName();
          }
          if (to != null) {
            // An unknown old name maps to null, `indexOf` returns -1, and the instruction is
            // ignored.
            int idx = columns.indexOf(named.get(fromName));
            if (idx != -1) {
              columns.set(idx, to);
              named.remove(fromName);
              named.put(toName, to);
            }
          }
        }
        else if (instructionType == SqlCommonKeywords.SQL_ADD) {
          for (T col : SqlImplUtil.childrenIt(instruction).filter(SqlTypedDefinition.class).filter(clazz)) {
            // Columns already present under the same case-aware name are not added twice.
            if (named.containsKey(col.getName())) continue;
            columns.add(col);
            named.put(col.getName(), col);
          }
        }
        else if (instructionType == SqlCommonKeywords.SQL_DROP) {
          for (SqlReferenceExpression col : SqlImplUtil.childrenIt(instruction).filter(SqlReferenceExpression.class)) {
            if (col.getReferenceElementType().getTargetKind() != kind) continue;
            DasTypedObject toDrop = named.get(col.getName());
            // Dropping a name that was never collected removes null, which changes nothing.
            columns.remove(toDrop);
            named.remove(col.getName());
          }
        }
        // Returning true lets processing go on to the next instruction.
        return true;
      }
    };
    // The first pass reads the file that holds the object's definition, or no file when there is
    // no delegate.
    SqlImplUtil.processAlterStatements(file, place, info, processor);
    // When the place is in another file, a second pass replays that file's instructions. This time
    // only those written before the place are applied.
    if (place != null && !checkPlace.get()) {
      checkPlace.set(true);
      SqlImplUtil.processAlterStatements(place.getContainingFile(), place, info, processor);
    }

    return columns;
  }

  @Nullable
  @Override
  public String getColumnTypeAlias(int i) {
    // Every column reports the table name as its alias, whatever the index.
    return myTableName;
  }
}

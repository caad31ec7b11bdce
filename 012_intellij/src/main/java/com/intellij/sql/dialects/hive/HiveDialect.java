/*
 * Defines the HiveQL dialect on top of the shared Hive base. It adds a void type, picks default
 * imports from the data source's default namespace, and offers two reserved pseudo-columns when a
 * column is expected on a data table. Resolution treats macros as routines and skips table
 * references inside the Hive IN TABLE clause.
 */
package com.intellij.sql.dialects.hive;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.ObjectName;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.util.DbImplUtil;
import com.intellij.psi.PsiElement;
import com.intellij.sql.dialects.ReservedEntity;
import com.intellij.sql.dialects.SqlDialectImplUtil;
import com.intellij.sql.dialects.TreePattern;
import com.intellij.sql.dialects.functions.SqlFunctionDefinition;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlScopeProcessor;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HiveDialect extends HiveDialectBase {
  public static final HiveDialect INSTANCE = new HiveDialect();

  public HiveDialect() {
    super("HiveQL");
  }

  /**
   * Holder class, so the reserved pseudo-column entities are created only on first use.
   */
  static class LazyData {
    static final ReservedEntity INPUT_FILE_NAME = new ReservedEntity("INPUT__FILE__NAME", ObjectKind.COLUMN);
    static final ReservedEntity BLOCK_OFFSET_INSIDE_FILE = new ReservedEntity("BLOCK__OFFSET__INSIDE__FILE", ObjectKind.COLUMN);
  }

  @Override
  protected void addTypes(Map<String, SqlFunctionDefinition.Type> myTypes) {
    super.addTypes(myTypes);
    SqlFunctionDefinition.addSimpleType(myTypes, "void", "void", this);
  }

  @NotNull
  @Override
  public Dbms getDbms() {
    return Dbms.HIVE;
  }

  @NotNull
  @Override
  protected TreePattern getBaseImports(@Nullable DbDataSource ds, @Nullable ObjectName[] schemas) {
    // With a default namespace, the imports are built from the given schemas and that namespace;
    // without one, the schema-based imports are used.
    DasNamespace schema = getDefaultNamespace(ds, null);
    if (schema != null) {
      return SqlDialectImplUtil.createObjectPattern(schemas, schema);
    }
    return getSchemaBaseImports(ds, schemas, true);
  }

  @Override
  public boolean processReservedEntitiesWithType(@Nullable String s,
                                                 @NotNull PsiElement place,
                                                 boolean resolve,
                                                 @NotNull SqlScopeProcessor processor) {
    // The base entities go first; a false from any processor call stops the walk and is returned
    // at once.
    if (!super.processReservedEntitiesWithType(s, place, resolve, processor)) return false;
    if (processor.isExpected(ObjectKind.COLUMN)) {
      final ObjectKind kind = SqlImplUtil.getQualifierKind(place);
      // Pseudo-columns are offered only when the qualifier's kind is a data table, e.g.
      // t.INPUT__FILE__NAME where t is a table. The file name is typed as string and the offset as
      // integer.
      if (DbImplUtil.isDataTable(kind)) {
        if (!processReservedEntitiesWithTypeSimple(LazyData.INPUT_FILE_NAME, stringType(), s, place, resolve, processor, true, null)) {
          return false;
        }
        if (!processReservedEntitiesWithTypeSimple(LazyData.BLOCK_OFFSET_INSIDE_FILE, integerType(), s, place, resolve, processor, true, null)) {
          return false;
        }
      }
    }
    return true;
  }

  @Override
  public boolean isResolveTargetAccepted(@Nullable PsiElement target,
                                         ObjectKind objectKind,
                                         @NotNull Set<ObjectKind> targetKinds,
                                         @Nullable PsiElement place,
                                         boolean strict,
                                         boolean isCompletion) {
    // A macro target is accepted wherever routines are expected; every other case falls back to
    // the base check.
    if (objectKind == ObjectKind.MACRO && targetKinds.contains(ObjectKind.ROUTINE)) {
      return true;
    }
    else {
      return super.isResolveTargetAccepted(target, objectKind, targetKinds, place, strict, isCompletion);
    }
  }

  @Override
  public boolean shallResolve(@Nullable SqlReferenceExpression refExpr, ObjectKind expectedType) {
    if (expectedType != ObjectKind.TABLE) return super.shallResolve(refExpr, expectedType);
    // For table references only, a reference whose direct parent is the IN TABLE clause is not
    // resolved.
    final PsiElement clause = refExpr.getParent();
    if (clause.getNode().getElementType() == HiveTypes.HIVE_IN_TABLE_CLAUSE) return false;
    return super.shallResolve(refExpr, expectedType);
  }
}

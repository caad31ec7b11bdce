package com.intellij.sql.dialects.cassandra.psi;

import com.intellij.database.model.DasTable;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.MultiRef;
import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlReferenceList;
import com.intellij.sql.psi.SqlTableColumnsList;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlTableKeyDefinitionImpl;
import com.intellij.sql.psi.stubs.SqlTableKeyStub;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The primary key of CQL: in its column list the first reference list holds the partition columns (in parentheses when
 * several), the second the clustering columns. Written on a column (id int PRIMARY KEY), the column is the partition key.
 */
public class CassSqlPrimaryKeyDefinitionImpl extends SqlTableKeyDefinitionImpl implements CassSqlPrimaryKeyDefinition {
  public CassSqlPrimaryKeyDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public CassSqlPrimaryKeyDefinitionImpl(@NotNull SqlTableKeyStub<?> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  @Override
  public @NotNull MultiRef<? extends DasTypedObject> getColumnsRef() {
    List<SqlReferenceList> lists = getReferenceLists();
    // A key written on a column has no column list; the base class answers then.
    if (lists.isEmpty()) return super.getColumnsRef();
    return columns(lists.get(0));
  }

  @Override
  public @NotNull MultiRef<? extends DasTypedObject> getClusteringColumnsRef() {
    List<SqlReferenceList> lists = getReferenceLists();
    // Fewer than two lists means no clustering columns: PRIMARY KEY ((a, b), c, d) gives partition
    // a, b and clustering c, d, PRIMARY KEY (id) gives partition id and none.
    return lists.size() < 2 ? MultiRef.empty() : columns(lists.get(1));
  }

  private @NotNull List<SqlReferenceList> getReferenceLists() {
    // Only a direct child list is looked at.
    SqlTableColumnsList list = PsiTreeUtil.getChildOfType(this, SqlTableColumnsList.class);
    return list == null ? List.of() : PsiTreeUtil.getChildrenOfTypeAsList(list, SqlReferenceList.class);
  }

  private @NotNull MultiRef<? extends DasTypedObject> columns(@NotNull SqlReferenceList list) {
    List<String> names = new ArrayList<>();
    for (SqlReferenceExpression ref : SqlImplUtil.getReferenceList(list)) {
      String name = ref.getName();
      // A reference with no name yet, as while typing, is skipped, so the result may be shorter
      // than the list.
      if (name != null) names.add(name);
    }
    // The table is fetched once and shared by the lookup of every name.
    DasTable table = getTable();
    return MultiRef.of(names, name -> findColumn(table, name));
  }
}

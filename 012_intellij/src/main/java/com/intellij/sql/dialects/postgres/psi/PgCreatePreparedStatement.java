package com.intellij.sql.dialects.postgres.psi;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.SqlTypeElement;
import com.intellij.sql.psi.impl.SqlFunctionCallExpressionImpl;
import com.intellij.sql.psi.stubs.SqlNamedElementStub;
import com.intellij.sql.psi.stubs.SqlStubbedDefinitionImpl;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PREPARE name (types) AS statement: its parameters $1, $2... are the arguments of the types
 * written.
 */
public class PgCreatePreparedStatement extends SqlStubbedDefinitionImpl<SqlNamedElementStub<?>> implements SqlStatement {
  public PgCreatePreparedStatement(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public PgCreatePreparedStatement(@NotNull SqlNamedElementStub<?> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public @NotNull List<SqlTypeElement> getParameterTypes() {
    // With no parenthesized type list the list is empty, so every $n has no argument.
    var list = findChildByType(SqlCompositeElementTypes.SQL_TYPE_PARAMETER_LIST);
    return list == null ? List.of() : PsiTreeUtil.getChildrenOfTypeAsList(list, SqlTypeElement.class);
  }

  /**
   * The argument a parameter ($1, $2...) names, or null when the statement declares no such
   * argument.
   */
  public @Nullable DasObject getArgument(@NotNull String parameter) {
    // Example: "$2" gives index 1, the second type; "$0" gives -1 and null.
    if (!parameter.startsWith("$")) return null;
    int index;
    try {
      // "$" or "$x" fail to parse and give null.
      index = Integer.parseInt(parameter.substring(1)) - 1;
    }
    catch (NumberFormatException e) {
      return null;
    }
    List<SqlTypeElement> types = getParameterTypes();
    if (index < 0 || index >= types.size()) return null;
    return new SqlFunctionCallExpressionImpl.FakeParameter(types.get(index), parameter, ObjectKind.ARGUMENT) {
    };
  }
}

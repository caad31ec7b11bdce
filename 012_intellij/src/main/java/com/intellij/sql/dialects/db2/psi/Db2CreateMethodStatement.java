/*
 * Models a DB2 CREATE METHOD statement in the PSI tree and adds an implicit SELF parameter to name
 * resolution. processDeclarations first lets the inherited function-statement logic offer its
 * declarations, then offers one cached SELF definition. SELF's type is read from the type
 * reference that follows the FOR keyword, and is unknown when no such reference is found.
 */
package com.intellij.sql.dialects.db2.psi;

import com.intellij.database.model.DataType;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.dialects.db2.Db2Types;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.SqlVariableDefinition;
import com.intellij.sql.psi.impl.SqlCreateFunctionStatementImpl;
import com.intellij.sql.psi.impl.SqlFunctionCallExpressionImpl;
import com.intellij.sql.psi.stubs.SqlDefinitionStubElementType;
import com.intellij.sql.psi.stubs.SqlNamedElementStub;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Db2CreateMethodStatement extends SqlCreateFunctionStatementImpl {
  public Db2CreateMethodStatement(@NotNull ASTNode node) {
    super(node);
  }

  public Db2CreateMethodStatement(SqlNamedElementStub<?> stub) {
    super(stub);
  }

  public Db2CreateMethodStatement(SqlNamedElementStub<?> stub, SqlDefinitionStubElementType<?> type) {
    super(stub, type);
  }

  /**
   * Only a reference expression whose node type is SQL_TYPE_REFERENCE counts; any other element
   * after FOR gives null.
   */
  public @Nullable SqlReferenceExpression getSubjectTypeReference() {
    // The subject type reference directly follows the FOR keyword
    PsiElement forKeyword = findChildByType(Db2Types.DB2_FOR);
    PsiElement element = PsiTreeUtil.skipWhitespacesAndCommentsForward(forKeyword);
    return element instanceof SqlReferenceExpression && PsiUtilCore.getElementType(element) == SqlCompositeElementTypes.SQL_TYPE_REFERENCE ?
           (SqlReferenceExpression)element :
           null;
  }

  // Implicit SELF parameter of the method, cached per statement
  private @NotNull PsiElement getFakeSelf() {
    // Tying the cached value to this statement reuses one FakeSelf across resolves instead of
    // allocating one per call, for as long as the statement is unchanged.
    return CachedValuesManager.getCachedValue(this, () -> CachedValueProvider.Result.create(new FakeSelf(), this));
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     PsiElement lastParent,
                                     @NotNull PsiElement place) {
    // A false result means the processor has already finished, so SELF is not offered; otherwise
    // SELF comes last, after the inherited declarations.
    if (!super.processDeclarations(processor, state, lastParent, place)) return false;

    return processor.execute(getFakeSelf(), state);
  }

  /**
   * SELF is always non-null and has no default or initializer; its type is recomputed from the
   * subject reference on each call rather than stored.
   */
  private class FakeSelf extends SqlFunctionCallExpressionImpl.FakeParameter implements SqlVariableDefinition {
    FakeSelf() {
      super(Db2CreateMethodStatement.this, "SELF", null);
    }

    @Override
    public @Nullable SqlExpression getInitializer() {
      return null;
    }

    @Override
    public @NotNull SqlType getSqlType() {
      SqlReferenceExpression typeReference = getSubjectTypeReference();
      SqlType type = typeReference == null ? SqlType.UNKNOWN : typeReference.getSqlType();

      return type;
    }

    @Override
    public @NotNull DataType getDataType() {
      SqlType type = getSqlType();
      // An unknown SQL type maps straight to DataType.UNKNOWN; any other type is rebuilt from its
      // display name through the factory.
      DataType type1 = type == SqlType.UNKNOWN ? DataType.UNKNOWN : DataTypeFactory.of(type.getDisplayName());

      return type1;
    }

    @Override
    public boolean isNotNull() {
      return true;
    }

    @Override
    public @Nullable String getDefault() {
      return null;
    }
  }
}

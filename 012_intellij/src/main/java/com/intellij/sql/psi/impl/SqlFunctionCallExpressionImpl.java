package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.PsiObject;
import com.intellij.lang.Language;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.FakePsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.dialects.BuiltinFunction;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.dialects.functions.SqlFunctionDefinition;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlExpressionList;
import com.intellij.sql.psi.SqlFunctionCallExpression;
import com.intellij.sql.psi.SqlLanguage;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.SqlTypedDefinition;
import com.intellij.sql.psi.SqlVisitor;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A call of a routine or a built-in function: the name, the arguments, and the type of the
 * result (of the routine the name resolves to, else of the dialect's function of the name).
 */
public class SqlFunctionCallExpressionImpl extends SqlExpressionImpl implements SqlFunctionCallExpression {
  public SqlFunctionCallExpressionImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public void accept(SqlVisitor visitor) {
    visitor.visitSqlFunctionCallExpression(this);
  }

  @Override
  public @Nullable SqlReferenceExpression getNameElement() {
    // The first reference child is the called name. A call written without one yields null.
    return PsiTreeUtil.getChildOfType(this, SqlReferenceExpression.class);
  }

  @Override
  public @Nullable SqlExpressionList getParameterList() {
    return PsiTreeUtil.getChildOfType(this, SqlExpressionList.class);
  }

  @Override
  public @Nullable BuiltinFunction getFunctionDefinition() {
    SqlReferenceExpression ref = getNameElement();
    return ref == null ? null : findBuiltin(ref);
  }

  /**
   * Only unqualified names match a built-in. The lookup is upper-cased with the English locale, so
   * "count" finds COUNT whatever the default locale, and an "i" never turns into a dotted capital.
   */
  private static @Nullable BuiltinFunction findBuiltin(@NotNull SqlReferenceExpression ref) {
    String name = ref.getName();
    if (name == null || ref.getQualifierExpression() != null) return null;
    SqlLanguageDialectEx dialect = SqlImplUtil.getSqlDialectSafe(ref);
    SqlLanguageDialectEx.BuiltinFunctions functions = dialect.getSupportedFunctions();
    // A dialect without a function table has no built-ins.
    SqlFunctionDefinition definition = functions == null ? null : functions.get(name.toUpperCase(Locale.ENGLISH));
    return definition == null ? null : new BuiltinFunction(definition, dialect);
  }

  @Override
  protected @NotNull SqlType computeSqlType() {
    SqlReferenceExpression ref = getNameElement();
    // A call with no name has no known result type.
    return ref == null ? SqlType.UNKNOWN : createFunctionReturnType(ref, this);
  }

  /**
   * The type of the result of a call by the name: the return argument's type of the routine the
   * name resolves to, else the return type of the built-in function of the name.
   */
  public static @NotNull SqlType createFunctionReturnType(@NotNull SqlReferenceExpression ref, @Nullable PsiElement place) {
    // A routine the name resolves to wins over a built-in function of the same name.
    PsiElement target = ref.resolve();
    SqlLanguageDialectEx dialect = SqlImplUtil.getSqlDialectSafe(ref);
    if (target instanceof DasRoutine) {
      DasArgument result = ((DasRoutine)target).getReturnArgument();
      // A return argument written in the text keeps its own type. Any other return argument has
      // its data type mapped through the dialect.
      if (result instanceof SqlTypedDefinition) return ((SqlTypedDefinition)result).getSqlType();
      if (result != null) return SqlTypeFactory.of(result.getDataType(), dialect);
      // A routine with no return argument gives UNKNOWN, and the built-ins are not consulted.
      return SqlType.UNKNOWN;
    }
    BuiltinFunction builtin = findBuiltin(ref);
    if (builtin == null) return SqlType.UNKNOWN;
    // The first prototype that declares a return type decides. The call's arguments do not choose
    // among the prototypes.
    for (SqlFunctionDefinition.Prototype prototype : builtin.getDefinition().getPrototypes()) {
      SqlFunctionDefinition.Type type = prototype.getReturnType();
      if (type != null) return type.sqlType;
    }
    return SqlType.UNKNOWN;
  }

  /**
   * A parameter no definition in the text declares (the implicit SELF of a method, a variable a
   * statement makes up): it lives under its anchor.
   */
  public abstract static class FakeParameter extends FakePsiElement implements SqlDefinition, PsiObject {
    private final PsiElement myAnchor;
    private final String myName;
    private final ObjectKind myKind;

    protected FakeParameter(@NotNull PsiElement anchor, @NotNull String name, @Nullable ObjectKind kind) {
      myAnchor = anchor;
      myName = name;
      // A null kind makes the parameter a variable.
      myKind = kind != null ? kind : ObjectKind.VARIABLE;
    }

    @Override
    public PsiElement getParent() {
      // Tree walks upward from the fake element continue at the anchor.
      return myAnchor;
    }

    @Override
    public @NotNull PsiElement getNavigationElement() {
      return myAnchor;
    }

    @Override
    public @NotNull Language getLanguage() {
      return SqlLanguage.INSTANCE;
    }

    @Override
    public @NotNull String getName() {
      return myName;
    }

    @Override
    public @NotNull ObjectKind getKind() {
      return myKind;
    }

    @Override
    public @Nullable String getComment() {
      return null;
    }

    @Override
    public @Nullable DasObject getDasParent() {
      // There is a database-model parent only when the anchor is itself a model object.
      return myAnchor instanceof DasObject ? (DasObject)myAnchor : null;
    }

    @Override
    public @Nullable SqlNameElement getNameElement() {
      // No element in the text holds the name, so the name comes from the field alone.
      return null;
    }

    @Override
    public @Nullable PsiElement getNameIdentifier() {
      return null;
    }

    @Override
    public void accept(SqlVisitor visitor) {
      visitor.visitSqlElement(this);
    }

    @Override
    public ItemPresentation getPresentation() {
      return null;
    }

    @Override
    public String toString() {
      return "FakeParameter:" + myName;
    }
  }
}

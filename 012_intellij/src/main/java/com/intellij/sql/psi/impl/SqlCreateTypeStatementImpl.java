package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ObjectKind;
import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlCreateTypeStatement;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.SqlTypeElement;
import com.intellij.sql.psi.stubs.SqlNamedElementStub;
import com.intellij.sql.psi.stubs.SqlStubbedDefinitionImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * CREATE TYPE: a type of its own (object, enum, composite), or a name for another type.
 */
public class SqlCreateTypeStatementImpl extends SqlStubbedDefinitionImpl<SqlNamedElementStub<?>> implements SqlCreateTypeStatement {
  public SqlCreateTypeStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public SqlCreateTypeStatementImpl(@NotNull SqlNamedElementStub<?> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  /**
   * The statement of the stub, of the stub's own type.
   */
  public SqlCreateTypeStatementImpl(@NotNull SqlNamedElementStub<?> stub) {
    // Unlike the function statement there is no cast: the stub's type is passed on as is.
    this(stub, stub.getStubType());
  }

  @Override
  public @Nullable SqlNameElement getNameElement() {
    return super.getNameElement();
  }

  @Override
  public @NotNull SqlType getSqlType() {
    SqlTypeElement type = PsiTreeUtil.getChildOfType(this, SqlTypeElement.class);
    // Only a direct type-element child is used, e.g. a type naming another type. Without one, the
    // statement is read as a table of its attributes.
    return type != null ? type.getSqlType() : createTableType();
  }

  /**
   * The type of an object type that names no other type: its attributes as columns.
   */
  protected @NotNull SqlTableType createTableType() {
    // Overridable, so a subclass can give its own table type for object types.
    return SqlTableTypeBase.createObjectTypeType(this, this);
  }

  /**
   * A method the type has for one of its attributes without a statement defining it (as a DBMS generates them).
   */
  protected abstract class FakeMethod implements DasRoutine {
    protected final SqlObjectAttributeDefinitionImpl myAttribute;

    protected FakeMethod(@NotNull SqlObjectAttributeDefinitionImpl attribute) {
      myAttribute = attribute;
    }

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.METHOD;
    }

    @Override
    public @NotNull String getName() {
      return myAttribute.getName();
    }

    @Override
    public @Nullable String getComment() {
      return null;
    }

    @Override
    public @Nullable DasObject getDasParent() {
      // The enclosing CREATE TYPE statement, not the attribute, is the method's parent.
      return SqlCreateTypeStatementImpl.this;
    }

    @Override
    public @NotNull Kind getRoutineKind() {
      return Kind.FUNCTION;
    }
  }

  /**
   * An argument of a generated method.
   */
  protected static class FakeArgument implements DasArgument {
    private final String myName;
    private final Direction myDirection;
    private final short myPosition;
    private final DataType myDataType;

    /**
     * Position is a short and is stored as given, with no range check.
     */
    public FakeArgument(@NotNull String name, @NotNull Direction direction, short position, @NotNull DataType dataType) {
      myName = name;
      myDirection = direction;
      myPosition = position;
      myDataType = dataType;
    }

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.ARGUMENT;
    }

    @Override
    public @NotNull String getName() {
      return myName;
    }

    @Override
    public @Nullable String getComment() {
      return null;
    }

    @Override
    public @Nullable DasObject getDasParent() {
      return null;
    }

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public short getPosition() {
      return myPosition;
    }

    @Override
    public @NotNull Direction getArgumentDirection() {
      return myDirection;
    }
  }

  /**
   * An argument of a generated method that has the name and type of the attribute.
   */
  protected static class FakeDelegatingArgument extends FakeArgument {
    private final SqlObjectAttributeDefinitionImpl myAttribute;

    public FakeDelegatingArgument(@NotNull SqlObjectAttributeDefinitionImpl attribute, @NotNull Direction direction, short position) {
      // The name and type passed here are never returned: both getters below are overridden to
      // read the attribute.
      super("", direction, position, DataType.UNKNOWN);
      myAttribute = attribute;
    }

    @Override
    public @NotNull String getName() {
      return myAttribute.getName();
    }

    @Override
    public @NotNull DataType getDataType() {
      return myAttribute.getDataType();
    }
  }
}

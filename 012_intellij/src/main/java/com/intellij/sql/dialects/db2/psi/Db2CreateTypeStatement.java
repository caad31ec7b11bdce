/*
 * Models a DB2 CREATE TYPE statement and exposes generated attribute accessors as database-model
 * methods. When no ROW keyword is present, a request for METHOD children returns the inherited
 * ones followed by a cached array holding an observer and a mutator for each attribute. The
 * observer takes no arguments and returns the attribute. The mutator takes the attribute as input
 * and returns a value typed by this type's name. The presence of ROW also sets the flag passed
 * when the table type is built.
 */
package com.intellij.sql.dialects.db2.psi;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.sql.dialects.db2.Db2Types;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.impl.SqlCreateTypeStatementImpl;
import com.intellij.sql.psi.impl.SqlObjectAttributeDefinitionImpl;
import com.intellij.sql.psi.impl.SqlTableTypeBase;
import com.intellij.sql.psi.stubs.SqlNamedElementStub;
import com.intellij.util.containers.JBIterable;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Db2CreateTypeStatement extends SqlCreateTypeStatementImpl {
  public Db2CreateTypeStatement(@NotNull ASTNode node) {
    super(node);
  }

  public Db2CreateTypeStatement(SqlNamedElementStub<SqlCreateTypeStatementImpl> stub) {
    super(stub);
  }

  @Override
  protected @NotNull SqlTableType createTableType() {
    // The last argument is true only when a ROW keyword child exists.
    SqlTableType type = SqlTableTypeBase.createObjectTypeType(this, null, findChildByType(Db2Types.DB2_ROW) != null);

    return type;
  }

  @Override
  public @NotNull JBIterable<? extends DasObject> getDasChildren(@Nullable ObjectKind kind) {
    JBIterable<? extends DasObject> children = super.getDasChildren(kind);

    // Other kinds, and types declared with ROW, get the inherited children unchanged.
    if (kind == ObjectKind.METHOD && findChildByType(Db2Types.DB2_ROW) == null) {
      // The cast lets an array of FakeMethod be appended to the wildcard-typed iterable.
      return ((JBIterable<DasObject>)children).append(getFakeMethods());
    }

    return children;
  }

  // An observer and a mutator method for every attribute, cached per statement
  private @NotNull FakeMethod[] getFakeMethods() {
    return CachedValuesManager.getCachedValue(this, () -> {
      SqlObjectAttributeDefinitionImpl[] attributes = findChildrenByClass(SqlObjectAttributeDefinitionImpl.class);
      // Entries are interleaved by attribute. With three attributes the array has six slots, and
      // attribute 1 fills slot 2 with its observer and slot 3 with its mutator. No attributes
      // gives an empty array, so nothing is appended.
      FakeMethod[] fakeMethods = new FakeMethod[attributes.length * 2];
      for (int i = 0; i < attributes.length; i++) {
        SqlObjectAttributeDefinitionImpl attribute = attributes[i];
        fakeMethods[i * 2] = new FakeObserverMethod(attribute);
        fakeMethods[i * 2 + 1] = new FakeMutatorMethod(attribute);
      }
      // Using this statement as the dependency keeps the same generated methods between calls
      // while the statement is unchanged.
      return CachedValueProvider.Result.create(fakeMethods, this);
    });
  }

  private class FakeObserverMethod extends FakeMethod {
    private final FakeDelegatingArgument myReturnArgument;

    protected FakeObserverMethod(SqlObjectAttributeDefinitionImpl attribute) {
      super(attribute);
      // The return argument takes its data from the attribute itself and sits at position 0, as
      // the mutator's return does.
      myReturnArgument = new FakeDelegatingArgument(attribute, DasArgument.Direction.RETURN, (short)0);
    }

    @Override
    public @NotNull Iterable<? extends DasArgument> getArguments() {
      // The observer has no inputs; its value is reported only through the return argument.
      return Collections.emptyList();
    }

    @Override
    public @Nullable DasArgument getReturnArgument() {
      return myReturnArgument;
    }
  }

  private class FakeMutatorMethod extends FakeMethod {
    private final FakeDelegatingArgument myInputArgument;
    private final FakeArgument myReturnArgument;

    protected FakeMutatorMethod(SqlObjectAttributeDefinitionImpl attribute) {
      super(attribute);
      myInputArgument = new FakeDelegatingArgument(attribute, DasArgument.Direction.IN, (short)1);
      // The single input at position 1 comes from the attribute, while the unnamed return at
      // position 0 carries this type's own name as its data type.
      myReturnArgument = new FakeArgument("", DasArgument.Direction.RETURN, (short)0, DataTypeFactory.of(Db2CreateTypeStatement.this.getName()));
    }

    @Override
    public @NotNull Iterable<? extends DasArgument> getArguments() {
      // Only the input is listed here; the return argument is reported separately by
      // getReturnArgument.
      return Collections.singletonList(myInputArgument);
    }

    @Override
    public @Nullable DasArgument getReturnArgument() {
      return myReturnArgument;
    }
  }
}

/*
 * Defines the stub element type for named SQL definitions, so that a definition can be stored in
 * the stub tree and found by name without reparsing. The static lookup takes instances from the
 * token registry and hands it a factory that builds new ones, so callers reuse one type per debug
 * name. Stubs carry only the definition's name: createStub takes it from the PSI name element,
 * deserialize reads it back, and indexStub files it under the all-names index.
 */
package com.intellij.sql.psi.stubs;

import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.util.SqlTokenRegistry;
import com.intellij.util.NotNullFunction;

import java.io.IOException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlDefinitionStubElementType<T extends SqlDefinition> extends
  SqlNamedStubElementType<SqlNamedElementStub<T>, T> {

  /**
   * Captures the reference type in a lambda, so the registry can build a new type for any debug
   * name it has not seen yet.
   */
  private static NotNullFunction<String, SqlDefinitionStubElementType> factory(@Nullable final SqlReferenceElementType refType) {
    return name -> new SqlDefinitionStubElementType(name, refType);
  }

  /**
   * Use this instead of the constructor to get the shared type for a debug name, because the
   * registry decides whether the factory is called.
   */
  public static SqlDefinitionStubElementType getDefinitionType(@NotNull String debugName, @Nullable SqlReferenceElementType refType) {
    return (SqlDefinitionStubElementType)SqlTokenRegistry.getCompositeType(debugName, factory(refType));
  }

  public SqlDefinitionStubElementType(@NonNls @NotNull final String debugName, @Nullable SqlReferenceElementType refType) {
    super(debugName, refType);
  }

  @Override
  public void indexStub(@NotNull SqlNamedElementStub<T> stub, @NotNull IndexSink sink) {
    // Puts each definition under SqlAllNameIndex.KEY, which lets a name lookup find it whatever
    // kind of definition it is.
    indexNamedStub(stub, SqlAllNameIndex.KEY, sink);
  }

  @Override
  @NotNull
  public SqlNamedElementStub<T> deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Reads exactly one name, so the stream must hold only the name for this stub.
    return new SqlNamedElementStub<T>(parentStub, this, dataStream.readName());
  }

  @Override
  @NotNull
  public SqlNamedElementStub<T> createStub(@NotNull T psi, StubElement parentStub) {
    return new SqlNamedElementStub<T>(parentStub, this, asStringRef(psi.getNameElement()));
  }
}

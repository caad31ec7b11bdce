package com.intellij.sql.psi.stubs;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.sql.dialects.base.SqlElementFactory;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlLanguage;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The base of SQL element types that build stubs; an element is made from its stub by the element
 * factory of the file's dialect.
 */
public abstract class SqlStubElementType<S extends StubElement<T>, T extends SqlElement> extends IStubElementType<S, T> {
  public SqlStubElementType(@NonNls @NotNull String debugName) {
    super(debugName, SqlLanguage.INSTANCE);
  }

  @Override
  public @NotNull String getExternalId() {
    return "sql." + this;
  }

  @Override
  public T createPsi(@NotNull S stub) {
    return SqlElementFactory.createElement(stub, this);
  }

  /**
   * The element's text as a stub keeps it, or null for no element.
   */
  protected static @Nullable StringRef asStringRef(@Nullable PsiElement element) {
    return element == null ? null : StringRef.fromString(element.getText());
  }

  /**
   * Tells the index the stub's name (its last part, unquoted, in lower case; see SqlAllNameIndex).
   */
  protected static <P extends PsiElement> void indexNamedStub(@NotNull SqlNamedElementStub<?> stub,
                                                              @NotNull StubIndexKey<String, P> key,
                                                              @NotNull IndexSink sink) {
    String name = stub.getName();
    if (name != null) sink.occurrence(key, SqlAllNameIndex.getKey(name));
  }
}

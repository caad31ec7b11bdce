package com.intellij.sql.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlPsiElementFactory;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The stub of a named SQL element: it keeps the name as written (a qualified name keeps its
 * qualifiers).
 */
public class SqlNamedElementStub<T extends SqlElement> extends StubBase<T> {
  private final StringRef myName;

  @SuppressWarnings("rawtypes")
  public SqlNamedElementStub(StubElement parent, IStubElementType elementType, @Nullable StringRef name) {
    super(parent, elementType);
    myName = name;
  }

  public @Nullable String getName() {
    return StringRef.toString(myName);
  }

  /**
   * The name as a reference of the type the stub's element type defines (any object when it
   * defines none).
   */
  public @Nullable SqlReferenceExpression getNameReference() {
    IStubElementType<?, ?> type = getStubType();
    SqlReferenceElementType refType = type instanceof SqlNamedStubElementType ? ((SqlNamedStubElementType<?, ?>)type).getTargetReferenceType() : null;
    return getNameReference(refType != null ? refType : com.intellij.sql.psi.SqlCompositeElementTypes.SQL_REFERENCE);
  }

  /**
   * The name as a reference of the type, made from the stub's text in the context of the stub's
   * element (so it resolves as the name in the tree would); null for a stub without a name.
   */
  public @Nullable SqlReferenceExpression getNameReference(@NotNull SqlReferenceElementType type) {
    String name = getName();
    return name == null ? null : SqlPsiElementFactory.createReferenceFromText(name, SqlImplUtil.getSqlDialectSafe(getPsi()), type, getPsi());
  }
}

package com.intellij.sql.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlSynonymDefinition;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlPsiElementFactory;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.Nullable;

/**
 * The stub of a synonym: its name and the name of the object it stands for.
 */
public class SqlSynonymStub<T extends SqlSynonymDefinition> extends SqlNamedElementStub<T> {
  /**
   * May be null; getTargetName then gives null.
   */
  private final StringRef myTargetName;

  @SuppressWarnings("rawtypes")
  public SqlSynonymStub(StubElement parent, IStubElementType elementType, @Nullable StringRef name, @Nullable StringRef targetName) {
    super(parent, elementType, name);
    myTargetName = targetName;
  }

  public @Nullable String getTargetName() {
    return StringRef.toString(myTargetName);
  }

  /**
   * The target's name as a reference, resolving from the synonym (null without a target name).
   */
  public @Nullable SqlReferenceExpression getTargetReference() {
    String name = getTargetName();
    // The synonym's element and dialect are the context, so the reference resolves from where the
    // synonym is and not from the place that asks.
    return name == null ? null : SqlPsiElementFactory.createReferenceFromText(name, SqlImplUtil.getSqlDialectSafe(getPsi()),
                                                                              SqlCompositeElementTypes.SQL_REFERENCE, getPsi());
  }
}

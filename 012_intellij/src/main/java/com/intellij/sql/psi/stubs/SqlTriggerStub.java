package com.intellij.sql.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlCreateTriggerStatement;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.Nullable;

/**
 * The stub of a trigger: its name, the name of its table and the text naming what it runs.
 */
public class SqlTriggerStub extends SqlNamedElementStub<SqlCreateTriggerStatement> {
  /**
   * The table's name as written, not a reference; may be null.
   */
  private final StringRef myTableName;
  /**
   * Kept as text rather than as a reference to the routine; may be null.
   */
  private final StringRef myTriggerProcText;

  @SuppressWarnings("rawtypes")
  public SqlTriggerStub(StubElement parent, IStubElementType elementType, @Nullable StringRef name,
                        @Nullable StringRef tableName, @Nullable StringRef triggerProcText) {
    super(parent, elementType, name);
    myTableName = tableName;
    myTriggerProcText = triggerProcText;
  }

  public @Nullable String getTableName() {
    return StringRef.toString(myTableName);
  }

  public @Nullable String getTriggerProcText() {
    return StringRef.toString(myTriggerProcText);
  }
}

package com.intellij.sql.psi.stubs;

import com.intellij.database.model.DasForeignKey;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.impl.SqlForeignKeyDefinitionImpl;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.Nullable;

/**
 * The stub of a foreign key: its name, "table(column, ...)", the referenced "table(column, ...)",
 * its rules and deferrability.
 */
public class SqlForeignKeyStub extends SqlNamedElementStub<SqlForeignKeyDefinitionImpl> {
  private final StringRef myKeyText;
  private final StringRef myRefKeyText;
  private final DasForeignKey.RuleAction myDeleteRule;
  private final DasForeignKey.RuleAction myUpdateRule;
  private final DasForeignKey.Deferrability myDeferrability;

  @SuppressWarnings("rawtypes")
  public SqlForeignKeyStub(StubElement parent, IStubElementType elementType, @Nullable StringRef name,
                           @Nullable StringRef keyText, @Nullable StringRef refKeyText,
                           @Nullable DasForeignKey.RuleAction deleteRule, @Nullable DasForeignKey.RuleAction updateRule,
                           @Nullable DasForeignKey.Deferrability deferrability) {
    super(parent, elementType, name);
    myKeyText = keyText;
    myRefKeyText = refKeyText;
    myDeleteRule = deleteRule;
    myUpdateRule = updateRule;
    myDeferrability = deferrability;
  }

  public @Nullable String getKeyText() {
    return StringRef.toString(myKeyText);
  }

  public @Nullable String getRefKeyText() {
    return StringRef.toString(myRefKeyText);
  }

  public @Nullable DasForeignKey.RuleAction getDeleteRule() {
    return myDeleteRule;
  }

  public @Nullable DasForeignKey.RuleAction getUpdateRule() {
    return myUpdateRule;
  }

  public @Nullable DasForeignKey.Deferrability getDeferrability() {
    return myDeferrability;
  }
}

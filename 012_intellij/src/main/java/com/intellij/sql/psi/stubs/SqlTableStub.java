package com.intellij.sql.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlTableDefinition;
import com.intellij.sql.psi.impl.SqlPsiElementFactory;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.Nullable;

/**
 * The stub of a table or view: its name, the text of the query it is made of (CREATE ... AS
 * SELECT, a view), and the names of the tables it inherits from, per way of inheriting.
 */
public class SqlTableStub extends SqlNamedElementStub<SqlTableDefinition> {
  private final StringRef myExpressionText;
  /**
   * One inner array per way of inheriting, each holding the ancestor table names. The whole array
   * may be null.
   */
  private final StringRef[][] myAncestors;

  @SuppressWarnings("rawtypes")
  public SqlTableStub(StubElement parent, IStubElementType elementType, @Nullable StringRef name,
                      @Nullable StringRef expressionText, StringRef @Nullable [][] ancestors) {
    super(parent, elementType, name);
    myExpressionText = expressionText;
    myAncestors = ancestors;
  }

  public @Nullable String getExpressionText() {
    return StringRef.toString(myExpressionText);
  }

  /**
   * This is the stored array itself, not a copy, so callers must not change it.
   */
  public StringRef @Nullable [][] getAncestorTextRefs() {
    return myAncestors;
  }

  /**
   * The query made from the stub's text, in the context of the stub's element.
   */
  public @Nullable SqlExpression getQueryExpression() {
    String text = getExpressionText();
    // The table's element is the context, so names in the query resolve from the table. Without
    // stored text there is no query.
    return text == null ? null : SqlPsiElementFactory.createQueryExpressionFromText(text, getPsi());
  }
}

// Stand-in for the host's JDBC access library (dekaf): a query's text with the layout of its result.
package org.jetbrains.dekaf.sql;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.dekaf.core.ResultLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SqlQuery<S> {
  private final @Nullable String myName;
  private final @Nullable String mySourceText;
  private final @NotNull ResultLayout<S> myLayout;
  private final @NotNull List<Object> myParams;

  public SqlQuery(@NotNull String sourceText, @NotNull ResultLayout<S> layout) {
    this(null, sourceText, layout, Collections.emptyList());
  }

  SqlQuery(@Nullable String name, @Nullable String sourceText, @NotNull ResultLayout<S> layout, @NotNull List<Object> params) {
    myName = name;
    mySourceText = sourceText;
    myLayout = layout;
    myParams = params;
  }

  /**
   * The name the query has in its script, or null for a query written in place.
   */
  public @Nullable String getName() {
    return myName;
  }

  /**
   * The text, or null when the script has no query of this name.
   */
  public @Nullable String getSourceText() {
    return mySourceText;
  }

  public @NotNull ResultLayout<S> getLayout() {
    return myLayout;
  }

  /**
   * The values of the text's {@code ?} placeholders that the rewriting put in.
   */
  public @NotNull List<Object> getParams() {
    return myParams;
  }

  public @NotNull SqlQuery<S> rewrite(@NotNull SqlRewriter rewriter) {
    if (mySourceText == null) return this;
    List<Object> params = new ArrayList<>(myParams);
    return new SqlQuery<>(myName, rewriter.rewrite(mySourceText, params), myLayout, params);
  }

  @Override
  public String toString() {
    return myName != null ? myName : String.valueOf(mySourceText);
  }
}

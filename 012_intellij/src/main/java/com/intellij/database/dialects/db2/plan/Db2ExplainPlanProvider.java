/*
 * Produces DB2 explain plans in two ways: createExplainRequest hands the statement to a
 * Db2PlanModelBuilder that reports the resulting PlanModel to the consumer, while sqlExplainPlan
 * writes an "explain plan for" script followed by a query read from a bundled SQL resource. That
 * resource text is loaded once into a static field shared by every instance and reused on later
 * calls.
 */
package com.intellij.database.dialects.db2.plan;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.dialects.db2.Db2Dialect;
import com.intellij.database.plan.ExplainPlanProvider;
import com.intellij.database.plan.PlanModel;
import com.intellij.database.util.DdlBuilder;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.util.Consumer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Db2ExplainPlanProvider extends ExplainPlanProvider {
  /**
   * Holds three states: null means not loaded yet, empty means loading failed, and any other value
   * is the query text to append.
   */
  private static String ourExplainPlanQuery = null;

  public Db2ExplainPlanProvider(Dbms dbms) {
    super(dbms);
  }

  @Nullable
  @Override
  public DataRequest.RawRequest createExplainRequest(@NotNull DataRequest.OwnerEx owner,
                                                     @NotNull Consumer<PlanModel> consumer,
                                                     @NotNull LocalDataSource dataSource,
                                                     @NotNull String statement,
                                                     boolean run) {
    // The dataSource and run arguments are not passed on to the builder.
    return new Db2PlanModelBuilder(owner, consumer, statement);
  }

  @Override
  public DdlBuilder sqlExplainPlan(@NotNull LocalDataSource dataSource, @NotNull DdlBuilder builder, @NotNull String statement, boolean analyze) throws UnsupportedOperationException,
                                                                                                                                              IllegalArgumentException {
    // Loading must come first, because the isEmpty check below would throw NullPointerException
    // while the field is still null.
    ensureScriptLoaded();
    if (ourExplainPlanQuery.isEmpty()) {
      throw new UnsupportedOperationException("explain_last script not found");
    }
    // Produces "explain plan for <statement>" and then the loaded query as a separate statement.
    builder.keywords("explain", "plan").space().keyword("for").space().plain(statement).newStatement().plain(ourExplainPlanQuery);
    return builder;
  }

  private static void ensureScriptLoaded() {
    if (ourExplainPlanQuery == null) {
      // The relative path resolves against the package of Db2Dialect, giving that package's
      // plan/db2.explain_last.sql.
      try (InputStream stream = Db2Dialect.class.getResourceAsStream("plan/db2.explain_last.sql")) {
        // Because the stored value is never reset, an empty result from a failed read is not
        // retried and makes every later sqlExplainPlan call throw.
        ourExplainPlanQuery = new String(FileUtil.adaptiveLoadText(new InputStreamReader(stream, CharsetToolkit.UTF8_CHARSET)));
      }
      catch (IOException e) {
        ourExplainPlanQuery = ""; // empty value marks the script as unavailable
      }
    }
  }
}

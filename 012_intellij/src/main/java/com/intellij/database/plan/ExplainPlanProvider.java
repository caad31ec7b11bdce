package com.intellij.database.plan;

import com.intellij.database.Dbms;
import com.intellij.database.DbmsExtension;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.script.ScriptModel;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.Version;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a DBMS explains a statement: the request that reads the plan into a {@link PlanModel}, and the script that shows
 * the plan as the database prints it. One per DBMS, registered on {@link #EP}.
 */
public abstract class ExplainPlanProvider {
  /**
   * Providers are looked up by DBMS, one per DBMS.
   */
  public static final DbmsExtension<ExplainPlanProvider> EP = new DbmsExtension<>("com.intellij.database.explainPlanProvider");

  protected final Dbms myDbms;

  protected ExplainPlanProvider(@NotNull Dbms dbms) {
    myDbms = dbms;
  }

  /**
   * The provider registered for the data source's DBMS, or null when it has none.
   */
  public static @Nullable ExplainPlanProvider getDefaultProvider(@NotNull LocalDataSource dataSource) {
    // Null when no provider is registered for that DBMS. Callers must handle it.
    return EP.forDbms(dataSource.getDbms());
  }

  /**
   * Whether the plan of a server of that version can be read into a model.
   */
  public boolean isSupported(@NotNull Version version) {
    // By default every server version is taken as supported. Providers override this for versions
    // they cannot handle.
    return true;
  }

  /**
   * Whether the plan of a server of that version can be shown as the database prints it.
   */
  public boolean isRawSupported(@NotNull Version version) {
    // Checked separately from isSupported, so a version can support one of the two forms without
    // the other.
    return true;
  }

  /**
   * The request that reads the plan of the statement and hands its model to the consumer; null when the DBMS gives no
   * plan to read.
   */
  public abstract @Nullable DataRequest.RawRequest createExplainRequest(@NotNull DataRequest.OwnerEx owner,
                                                                        @NotNull Consumer<PlanModel> consumer,
                                                                        @NotNull LocalDataSource dataSource,
                                                                        @NotNull String statement,
                                                                        boolean analyze);

  /**
   * Writes the script that makes the database print the plan of the statement (run too, when analyze).
   */
  public abstract DdlBuilder sqlExplainPlan(@NotNull LocalDataSource dataSource,
                                            @NotNull DdlBuilder builder,
                                            @NotNull String statement,
                                            boolean analyze) throws UnsupportedOperationException, IllegalArgumentException;

  /**
   * The request that runs after that script (to reset what it switched on), or null.
   */
  public @Nullable DataRequest.RawRequest sqlPostExplainPlan(@NotNull DataRequest.OwnerEx owner, boolean analyze)
    throws UnsupportedOperationException, IllegalArgumentException {
    // By default nothing needs resetting after the explain script.
    return null;
  }

  /**
   * The script whose statements are explained; by default the given one.
   */
  public @NotNull <V> ScriptModel<V> adjustModel(@NotNull ScriptModel<V> model) {
    // By default the same model object is returned, unchanged.
    return model;
  }
}

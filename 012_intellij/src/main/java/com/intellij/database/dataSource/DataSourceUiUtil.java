package com.intellij.database.dataSource;

import com.intellij.database.model.NameVersion;
import com.intellij.database.util.Version;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.EventDispatcher;


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Small helpers of the data source pages and the data source's presentation.
 */
public final class DataSourceUiUtil {
  public static final Logger LOG = Logger.getInstance(DataSourceUiUtil.class);

  /**
   * The object kinds a data source's object filter names ("KIND:pattern"), by the name it uses for them.
   */
  public static final java.util.Map<String, com.intellij.database.model.ObjectKind> FILTER_BY_NAME = java.util.Map.of(
    "table", com.intellij.database.model.ObjectKind.TABLE,
    "view", com.intellij.database.model.ObjectKind.VIEW,
    "routine", com.intellij.database.model.ObjectKind.ROUTINE,
    "sequence", com.intellij.database.model.ObjectKind.SEQUENCE);

  private DataSourceUiUtil() {
  }

  /**
   * Opens the help page on troubleshooting connections.
   */
  public static void showTroubleshooting() {
    com.intellij.openapi.help.HelpManager.getInstance().invokeHelp("reference.tools.datasource.troubleshooting");
  }

  /**
   * Reads the data source's database into its model (in the background unless asked to wait): with the DBMS's own
   * introspector, else through the driver's metadata.
   */
  public static void performAutoSyncTask(@NotNull com.intellij.database.util.LoaderContext context, boolean background) {
    // One task, run either on a pooled thread or on the caller's thread.
    Runnable task = () -> {
      LocalDataSource dataSource = context.getDataSource();
      com.intellij.database.util.ErrorHandler handler = new com.intellij.database.util.ErrorHandler();
      com.intellij.database.model.basic.BasicModModel model = DatabaseConnectionManager.getInstance().build(context.getProject(), dataSource).sync(connection -> {
        // With the legacy introspector chosen, the DBMS-specific factory is never asked.
        com.intellij.database.introspection.DBIntrospector.Factory factory =
          dataSource.useLegacyIntrospector() ? null : com.intellij.database.introspection.DBIntrospectorFactory.INSTANCE.getFactory(connection.getDbms());
        // A DBMS without its own factory gets the generic introspector.
        if (factory == null) factory = new com.intellij.database.dialects.generic.introspector.GenericIntrospector.Factory(connection.getDbms());
        com.intellij.database.introspection.DBIntrospector introspector =
          factory.createIntrospector(connection.getDbms(), context.getProject(), com.intellij.database.introspection.IntrospectionModels.FACTORY);
        return introspector.introspect(connection, null, null, new com.intellij.database.introspection.DBIntrospectionOptions(dataSource.getSourceLoading()));
      }, handler);
      // No model (the sync failed) leaves the data source's current model as it was.
      if (model != null) dataSource.setModel(model);
      // Errors are only logged; the caller is not told of them.
      if (handler.hasErrors()) LOG.warn("Cannot synchronize " + dataSource.getName() + ": " + handler.getSummary());
    };
    // In the background the call returns at once. Otherwise the caller waits until the sync ends.
    if (background) com.intellij.openapi.application.ApplicationManager.getApplication().executeOnPooledThread(task);
    else task.run();
  }

  /**
   * The database and driver a data source's last connection reported, as "DBMS version" lines ("" when unknown).
   */
  public static @NotNull String formatDataSourceInfoString(@NotNull LocalDataSource dataSource) {
    StringBuilder sb = new StringBuilder();
    NameVersion database = dataSource.getDatabaseVersion();
    // For example, "DBMS: X (ver. 1.2)", followed by "\nDriver: Y (ver. 3.4)" when the driver is
    // known too.
    if (!database.name.isEmpty()) sb.append("DBMS: ").append(database.name).append(" (ver. ").append(database.version).append(")");
    NameVersion driver = dataSource.getDriverVersion();
    if (!driver.name.isEmpty()) {
      // The newline only goes between two lines, so a driver-only result does not start with one.
      if (sb.length() > 0) sb.append("\n");
      sb.append("Driver: ").append(driver.name).append(" (ver. ").append(driver.version).append(")");
    }
    return sb.toString();
  }

  /**
   * A dispatcher of the listener type, for a class that holds its listeners under a wider type.
   */
  @SuppressWarnings("unchecked")
  public static <T> @NotNull EventDispatcher<T> eventDispatcher(@NotNull Class<?> listenerClass) {
    // The cast is unchecked: the class must be the listener type T, or the mismatch shows only
    // when the dispatcher is used.
    return EventDispatcher.create((Class<T>)listenerClass);
  }

  /**
   * Whether a SQL Server version is 2008 (version 10) or later.
   */
  /**
   * The filter of the objects the data source's object pattern lets through (the pattern is a regular expression the
   * whole name matches, ignoring case); Condition.TRUE without a pattern.
   *
   * @throws java.util.regex.PatternSyntaxException when the pattern is no regular expression
   */
  @SuppressWarnings("unchecked")
  public static @NotNull com.intellij.openapi.util.Condition<com.intellij.database.model.DasObject> buildObjectFilter(@NotNull LocalDataSource dataSource) {
    String pattern = dataSource.getObjectPattern();
    // A blank or whitespace-only pattern lets every object through.
    if (pattern == null || pattern.trim().isEmpty()) return com.intellij.openapi.util.Condition.TRUE;
    // Trimmed, so spaces around the pattern are not part of the expression.
    java.util.regex.Pattern compiled = java.util.regex.Pattern.compile(pattern.trim(), java.util.regex.Pattern.CASE_INSENSITIVE);
    // matches() needs the whole name: "user" lets "USER" through but not "users". Objects without
    // a name are filtered out.
    return o -> o.getName() != null && compiled.matcher(o.getName()).matches();
  }

  public static boolean isMsSql2008(@Nullable Version version) {
    // Only the first version component counts: "10.50" gives true, "9.0" false, and null gives
    // false.
    return version != null && version.get(0) >= 10;
  }
}

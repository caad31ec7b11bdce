/*
 * Describes a database driver: identity, driver class, JDBC URL parsers and sample URL, SQL
 * dialect, properties, VM options, classpath and artifact, plus a factory for a local data source.
 * Settings are read and written through typed Option keys, each of which adds itself to a static
 * name-keyed registry when constructed; byName and enumerate read that registry. Option.get falls
 * back to the key's default when no driver is given, and fromString turns stored text back into a
 * value based on the runtime type of that default. Bounds is a mutable value holder compared field
 * by field, and SchemaControl and ArtifactRef are small supporting types.
 */
package com.intellij.database.dataSource;

import com.intellij.database.dataSource.url.StatelessJdbcUrlParser;
import com.intellij.database.introspection.DBIntrospectionOptions;
import com.intellij.database.model.ObjectKind;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.Pair;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.classpath.SimpleClasspathElement;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DatabaseDriver extends Iconable {
  /**
   * Each constant is registered under its string name at construction, and all of these are
   * created as not fixed.
   */
  Option<Boolean> OPTION_AUTO_COMMIT = new Option<>(false, "auto-commit", true);
  Option<Boolean> OPTION_AUTO_SYNC = new Option<>(false, "auto-sync", true);
  Option<Boolean> OPTION_FORMAT_SOURCES_ON_SYNC = new Option<>(false, "format-sources-on-sync", true);
  Option<Boolean> OPTION_SEND_APP_INFO = new Option<>(false, "send-app-info", true);
  Option<SchemaControl> OPTION_SCHEMA_CONTROL = new Option<>(false, "schema-control", SchemaControl.AUTOMATIC);
  Option<DBIntrospectionOptions.SourceLoading> OPTION_SOURCE_LOADING = new Option<>(false, "source-loading", DBIntrospectionOptions.SourceLoading.USER_SOURCES);

  boolean isPredefined();

  String getId();

  @NotNull
  String getName();

  @Nullable
  String getDriverClass();

  @NotNull
  List<StatelessJdbcUrlParser> getJDBCUrlParsers();

  @Nullable
  Bounds getConnectionBounds();

  @NotNull
  EnumSet<StatelessJdbcUrlParser.LocationType> getSupportedLocations();

  boolean matchesUrl(@NotNull String url);

  @NotNull
  String getSampleUrl();

  String getSqlDialect();

  Map<String, String> getDriverProperties();

  <T> T getOption(@NotNull Option<T> option);

  <T> void setOption(@NotNull Option<T> option, T value);

  @Nullable
  String getVmOptions();

  @Nullable ArtifactRef getArtifact();

  List<SimpleClasspathElement> getClasspathElements();
  List<SimpleClasspathElement> getAdditionalClasspathElements();

  LocalDataSource createDataSource(@Nullable final String dbmsName);

  class Option<T> {
    /**
     * Insertion-ordered, so enumerate returns options in construction order; constructing a second
     * option with an existing name replaces the earlier entry for both byName and enumerate.
     */
    private static final Map<String, Option<?>> ourInstances = ContainerUtil.newLinkedHashMap();

    @Nullable
    public static Option byName(final String name) {
      return ourInstances.get(name);
    }

    @NotNull
    public static Collection<? extends Option<?>> enumerate() {
      return ourInstances.values();
    }

    private final String myName;
    private final T myDef;
    private final boolean myFixed;

    /**
     * Registration happens here, so every option ever constructed stays reachable through byName
     * for the life of the class.
     */
    Option(final boolean fixed, final String name, final T def) {
      myName = name;
      myDef = def;
      myFixed = fixed;
      ourInstances.put(name, this);
    }

    public String getName() {
      return myName;
    }

    public T getDefault() {
      return myDef;
    }

    public boolean isFixed() {
      return myFixed;
    }

    /**
     * A null driver yields the declared default; otherwise the driver decides, through its
     * getOption.
     */
    public T get(@Nullable DatabaseDriver driver) {
      return driver != null ? driver.getOption(this) : myDef;
    }

    /**
     * The conversion is chosen by the default's runtime type: null text gives the default, String
     * passes through, Boolean uses Boolean.valueOf so any text other than a case-insensitive
     * "true" gives false, and Enum uses Enum.valueOf, which throws for an unknown name; for
     * example OPTION_SCHEMA_CONTROL.fromString("MANUAL") returns MANUAL. Any other default type
     * raises AssertionError.
     */
    public T fromString(String value) {
      if (value == null) return myDef;
      if (myDef instanceof String) {
        return cast(value);
      } else if (myDef instanceof Boolean) {
        return cast(Boolean.valueOf(value));
      } else if (myDef instanceof Enum) {
        return cast(Enum.valueOf(((Enum) myDef).getClass(), value));
      } else {
        throw new AssertionError(this + "!=" + value);
      }
    }

    /**
     * Unchecked cast; a wrong type only surfaces where the caller uses the value.
     */
    private T cast(Object v) {return (T)v;}

    @Override
    public String toString() {
      // For example OPTION_AUTO_COMMIT prints as "auto-commit(true)", and a fixed option appends
      // ", fixed" inside the parentheses.
      return myName + "(" + myDef + (myFixed ? ", fixed" : "") + ")";
    }
  }

  /**
   * All four public fields take part in equals and hashCode, so a new field must be added to both
   * to keep equal objects hashing alike.
   */
  class Bounds {
    public boolean inReadOnlyMode = false;
    @NotNull
    public ObjectKind boundTo = ObjectKind.DATABASE;
    @NotNull
    public List<Pair<String, Boolean>> rewriteParameters = ContainerUtil.newSmartList();
    @Nullable
    public String defaultValue = null;

    @Override
    public boolean equals(final Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      final Bounds bounds = (Bounds)o;

      if (inReadOnlyMode != bounds.inReadOnlyMode) return false;
      if (!boundTo.equals(bounds.boundTo)) return false;
      if (!rewriteParameters.equals(bounds.rewriteParameters)) return false;
      // Null-aware: two null default values count as equal.
      return defaultValue != null ? defaultValue.equals(bounds.defaultValue) : bounds.defaultValue == null;
    }

    @Override
    public int hashCode() {
      int result = (inReadOnlyMode ? 1 : 0);
      result = 31 * result + boundTo.hashCode();
      result = 31 * result + rewriteParameters.hashCode();
      result = 31 * result + (defaultValue != null ? defaultValue.hashCode() : 0);
      return result;
    }
  }

  enum SchemaControl {
    AUTOMATIC, MANUAL, FORBID;

    public String displayName() {
      // FORBID is shown to users as "DISABLED"; the other constants show their own names.
      return this == FORBID ? "DISABLED" : name();
    }
  }

  interface ArtifactRef {
    @NotNull String getName();
    @Nullable String getVersion();
    boolean isUsed();
    boolean isRolling();
  }
}

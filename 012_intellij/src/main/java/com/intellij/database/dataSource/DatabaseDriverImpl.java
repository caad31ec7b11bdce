package com.intellij.database.dataSource;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.url.StatelessJdbcUrlParser;
import com.intellij.openapi.application.PathManager;
import com.intellij.util.ui.classpath.SimpleClasspathElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A driver: predefined (read by {@link DatabaseDriverManager}) or made by the user from a driver class; a copy may be
 * changed without touching the original.
 */
public class DatabaseDriverImpl implements DatabaseDriver {
  private final String myId;
  private String myName;
  private boolean myPredefined;
  private @Nullable String myDriverClass;
  private final List<StatelessJdbcUrlParser> myParsers = new ArrayList<>();
  private @Nullable Bounds myBounds;
  private final EnumSet<StatelessJdbcUrlParser.LocationType> myLocations = EnumSet.noneOf(StatelessJdbcUrlParser.LocationType.class);
  private String mySampleUrl = "jdbc:";
  private @Nullable String mySqlDialect;
  private final Map<String, String> myDriverProperties = new LinkedHashMap<>();
  private final Map<Option<?>, Object> myOptions = new HashMap<>();
  private @Nullable String myVmOptions;
  private List<SimpleClasspathElement> myClasspathElements = Collections.emptyList();
  private List<SimpleClasspathElement> myAdditionalClasspathElements = Collections.emptyList();
  private @Nullable Icon myIcon;
  private @Nullable String myCodeStyleName;
  private @Nullable String myInitScript;
  private @Nullable String myKeepAliveQuery;
  private @Nullable ArtifactRef myArtifact;

  public DatabaseDriverImpl(@NotNull String id, @NotNull String name, @Nullable String driverClass, boolean predefined) {
    myId = id;
    myName = name;
    myDriverClass = driverClass;
    myPredefined = predefined;
  }

  /**
   * The folder that downloaded driver files go into, one folder per artifact.
   */
  public static @NotNull File getDownloadPath() {
    return new File(PathManager.getConfigPath(), "jdbc-drivers");
  }

  /**
   * A copy of this driver with its own name (and id), predefined or not.
   */
  public @NotNull DatabaseDriverImpl copy(@NotNull String name, boolean predefined) {
    // A predefined copy keeps this driver's id. A user copy takes its name as id, so two user
    // copies of one name share an id.
    DatabaseDriverImpl copy = new DatabaseDriverImpl(predefined ? myId : name, name, myDriverClass, predefined);
    // Parsers, locations, properties and options are copied into the copy's own collections.
    // Bounds, the classpath lists and the artifact reference are shared, so a change made inside a
    // shared Bounds shows in both drivers.
    copy.myParsers.addAll(myParsers);
    copy.myBounds = myBounds;
    copy.myLocations.addAll(myLocations);
    copy.mySampleUrl = mySampleUrl;
    copy.mySqlDialect = mySqlDialect;
    copy.myDriverProperties.putAll(myDriverProperties);
    copy.myOptions.putAll(myOptions);
    copy.myVmOptions = myVmOptions;
    copy.myClasspathElements = myClasspathElements;
    copy.myAdditionalClasspathElements = myAdditionalClasspathElements;
    copy.myIcon = myIcon;
    copy.myCodeStyleName = myCodeStyleName;
    copy.myInitScript = myInitScript;
    copy.myKeepAliveQuery = myKeepAliveQuery;
    copy.myArtifact = myArtifact;
    return copy;
  }

  @Override
  public boolean isPredefined() {
    return myPredefined;
  }

  @Override
  public String getId() {
    return myId;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @Nullable String getDriverClass() {
    return myDriverClass;
  }

  @Override
  public @NotNull List<StatelessJdbcUrlParser> getJDBCUrlParsers() {
    return Collections.unmodifiableList(myParsers);
  }

  public void addUrlTemplate(@NotNull String template) {
    myParsers.add(new StatelessJdbcUrlParser(template));
  }

  @Override
  public @Nullable Bounds getConnectionBounds() {
    return myBounds;
  }

  public void setConnectionBounds(@Nullable Bounds bounds) {
    myBounds = bounds;
  }

  @Override
  public @NotNull EnumSet<StatelessJdbcUrlParser.LocationType> getSupportedLocations() {
    // No location added means REMOTE only. A new set is returned each time, so a caller's change
    // never reaches this driver.
    return EnumSet.copyOf(myLocations.isEmpty() ? EnumSet.of(StatelessJdbcUrlParser.LocationType.REMOTE) : myLocations);
  }

  public void addSupportedLocation(@NotNull StatelessJdbcUrlParser.LocationType location) {
    myLocations.add(location);
  }

  /**
   * Whether one of the driver's URL templates reads the URL.
   */
  @Override
  public boolean matchesUrl(@NotNull String url) {
    for (StatelessJdbcUrlParser parser : myParsers) {
      if (parser.accepts(url)) return true;
    }
    return false;
  }

  @Override
  public @NotNull String getSampleUrl() {
    return mySampleUrl;
  }

  public void setSampleUrl(@NotNull String sampleUrl) {
    mySampleUrl = sampleUrl;
  }

  @Override
  public String getSqlDialect() {
    return mySqlDialect;
  }

  public void setSqlDialect(@Nullable String sqlDialect) {
    mySqlDialect = sqlDialect;
  }

  @Override
  public Map<String, String> getDriverProperties() {
    // The live map, not a copy: the manager fills it through this getter. It keeps the order in
    // which properties were put.
    return myDriverProperties;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getOption(@NotNull Option<T> option) {
    // containsKey rather than a null check, so an option set to null stays null instead of falling
    // back to its default.
    return myOptions.containsKey(option) ? (T)myOptions.get(option) : option.getDefault();
  }

  @Override
  public <T> void setOption(@NotNull Option<T> option, T value) {
    myOptions.put(option, value);
  }

  @Override
  public @Nullable String getVmOptions() {
    return myVmOptions;
  }

  @Override
  public @Nullable ArtifactRef getArtifact() {
    return myArtifact;
  }

  /**
   * The artifact (of {@link DatabaseArtifactManager}'s list) whose files the driver uses, at a version or "latest".
   */
  public void setArtifact(@NotNull String name, @Nullable String version) {
    myArtifact = new ArtifactRef() {
      @Override
      public @NotNull String getName() {
        return name;
      }

      @Override
      public @Nullable String getVersion() {
        return version;
      }

      @Override
      public boolean isUsed() {
        return true;
      }

      @Override
      public boolean isRolling() {
        // No version, or "latest", makes the reference rolling: every classpath lookup resolves it
        // anew to the newest version the artifact list knows.
        return version == null || DatabaseArtifactManager.isLatest(version);
      }
    };
  }

  /**
   * The driver's own files; without them, the downloaded files of its artifact's version ("latest": the newest version
   * the artifact list has), if any were downloaded.
   */
  @Override
  public List<SimpleClasspathElement> getClasspathElements() {
    // The driver's own files always win; the artifact is consulted only when the driver has none.
    if (!myClasspathElements.isEmpty() || myArtifact == null) return myClasspathElements;
    // No artifact folder means nothing was downloaded, and the empty own list is returned.
    if (!new File(getDownloadPath(), myArtifact.getName()).isDirectory()) return myClasspathElements; // nothing downloaded
    String version = myArtifact.isRolling() ? DatabaseArtifactManager.getArtifacts().getActualVersion(myArtifact.getName())
                                            : myArtifact.getVersion();
    // A rolling artifact that the list knows no version of also gives the empty own list.
    return version == null ? myClasspathElements : DatabaseArtifactManager.getClasspathElements(myArtifact.getName(), version);
  }

  @Override
  public List<SimpleClasspathElement> getAdditionalClasspathElements() {
    return myAdditionalClasspathElements;
  }

  public void setAdditionalClasspathElements(@NotNull List<SimpleClasspathElement> elements) {
    // Copied, so later changes to the caller's list don't reach the driver.
    myAdditionalClasspathElements = new ArrayList<>(elements);
  }

  /**
   * A new data source of this driver, named after the DBMS (or the driver), with the driver's sample URL.
   */
  @Override
  public LocalDataSource createDataSource(@Nullable String dbmsName) {
    LocalDataSource dataSource = LocalDataSource.fromDriver(this, mySampleUrl, false);
    dataSource.setName(dbmsName != null ? dbmsName : myName);
    return dataSource;
  }

  @Override
  public Icon getIcon(int flags) {
    // A predefined driver finds its icon by its id, any other driver by its driver class, which
    // may be null.
    return myIcon != null ? myIcon : Dbms.fromString(myPredefined ? myId : myDriverClass).getIcon();
  }

  public void setIcon(@Nullable Icon icon) {
    myIcon = icon;
  }

  public @Nullable String getCodeStyleName() {
    return myCodeStyleName;
  }

  public void setCodeStyleName(@Nullable String codeStyleName) {
    myCodeStyleName = codeStyleName;
  }

  public @Nullable String getInitScript() {
    return myInitScript;
  }

  public void setInitScript(@Nullable String initScript) {
    myInitScript = initScript;
  }

  public @Nullable String getKeepAliveQuery() {
    return myKeepAliveQuery;
  }

  public void setKeepAliveQuery(@Nullable String keepAliveQuery) {
    myKeepAliveQuery = keepAliveQuery;
  }

  @Override
  public String toString() {
    return myName + " (" + myId + ")";
  }
}

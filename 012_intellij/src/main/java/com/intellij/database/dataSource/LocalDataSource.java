/*
 * Keeps the settings of one database connection (driver, URL, credential storage, introspection
 * scopes, timeouts, SSH and SSL) together with cached database info and the introspected model. It
 * converts all of this to and from an XStream node tree. serialize writes one data-source node
 * whose attributes and child tags depend on a SaveMode. deserialize reads the same tags back,
 * sending each child to the database-info readers, to deserializeHeaderInner for settings, or to a
 * model deserializer for schema. copy and createDataSourceFromSettings reuse that round trip
 * through an in-memory XML string to clone a source without its schema. Model replacements and
 * events from a modifiable model reach registered Listeners on the UI thread.
 */
package com.intellij.database.dataSource;

import com.intellij.database.Dbms;
import com.intellij.database.console.JdbcConsoleRunContext;
import com.intellij.database.console.JdbcDriverManager;
import com.intellij.database.dataSource.srcStorage.DbSrcModelStorage;
import com.intellij.database.dataSource.url.JdbcUrlParser;
import com.intellij.database.dataSource.url.JdbcUrlParserUtil;
import com.intellij.database.dataSource.url.StatelessJdbcUrlParser;
import com.intellij.database.introspection.DBIntrospectionOptions;
import com.intellij.database.introspection.IntrospectionScope;
import com.intellij.database.introspection.IntrospectionScopes;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.NameVersion;
import com.intellij.database.model.RawConnectionConfig;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicModelListener;
import com.intellij.database.model.serialization.ModelSerializerKt;
import com.intellij.database.run.actions.TransactionAction;
import com.intellij.database.util.Case;
import com.intellij.database.util.Casing;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.Version;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.TransactionGuard;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.components.PathMacroManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.impl.ElementBase;
import com.intellij.ui.GuiUtils;
import com.intellij.util.EventDispatcher;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.classpath.SimpleClasspathElement;
import com.intellij.util.ui.classpath.SimpleClasspathElementFactory;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.copy.HierarchicalStreamCopier;
import com.thoughtworks.xstream.io.xml.CompactWriter;
import com.thoughtworks.xstream.io.xml.JDomReader;
import com.thoughtworks.xstream.io.xml.JDomWriter;
import com.thoughtworks.xstream.io.xml.XppReader;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.EventListener;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Icon;

import org.jdom.DefaultJDOMFactory;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xmlpull.mxp1.MXParser;

public class LocalDataSource extends AbstractDataSource implements DatabaseConnectionPoint, RawConnectionConfig, Iconable {
  static final Logger LOG = Logger.getInstance("com.intellij.database.dataSource.LocalDataSource");
  /**
   * Defaults in seconds. A timeout equal to its default is left out when writing, and a missing or
   * unparsable timeout attribute reads back as the default.
   */
  private static final int DEFAULT_AUTO_CLOSE_TIMEOUT_S = 300;
  private static final int DEFAULT_KEEP_ALIVE_TIMEOUT_S = 60;
  /**
   * Name of the node serialize opens. deserializeInner reads nothing from a node with any other
   * name, so the object keeps its previous settings.
   */
  public static final String ELEMENT_NAME = "data-source";
  /**
   * Returned by getSourceName and written as the "source" attribute only in modes that include
   * config.
   */
  public static final String MY_ELEMENT_FLAG = "LOCAL";
  private static final String LIBRARIES_ELEMENT_NAME = "libraries";
  private static final String LIBRARY_ELEMENT_NAME = "library";
  /**
   * URL parameter names that checkUrlOnly looks up to decide whether the URL itself carries the
   * credentials.
   */
  private static final String USER_KEY = "user";
  public static final String PASSWORD_KEY = "password";

  private boolean myReadOnly;
  private boolean mySingleConnection;
  private boolean myCheckOutdated;
  private boolean myGlobal;
  /**
   * Cached database facts. They are filled from a database-info node, from root attributes, by
   * copyDatabaseInfo, or lazily by the getDbms and version getters when a field is still null.
   */
  private final DataSourceInfo myInfo = new DataSourceInfo();
  /**
   * Starts as an empty model so getModel never returns null. It is replaced only through setModel,
   * and volatile lets readers on other threads see the new model.
   */
  private volatile @NotNull DasModel myModel = DasUtil.emptyModel();
  /**
   * Cleared by deserializeInner when it installs a model read from schema.
   */
  private volatile boolean myLoading = false;
  /**
   * Nesting depth of performBatch calls. Listeners get one extra notification when the outermost
   * batch ends and the count returns to zero.
   */
  private final AtomicInteger myBatchCounter = new AtomicInteger();
  /**
   * Driver id read from a driver-ref tag. resolveDriver looks it up only while myDriver is still
   * null.
   */
  private String myDriverRef;
  private DatabaseDriver myDriver;
  /**
   * Class name kept next to myDriver. setDatabaseDriver overwrites it with the driver's class, and
   * getDriverClass prefers the driver's class when a driver is set.
   */
  private String myDriverClass;
  private String myUrl;
  /**
   * MEMORY serializes to null, so no secret-storage tag is written for it. A missing or unknown
   * tag value reads back as MEMORY.
   */
  private Storage myPasswordStorage = Storage.MEMORY;
  private String myUsername;
  /**
   * Read from four tag names and written under two of them; see serializeHeaderInner and
   * deserializeHeaderInner for how the last tag read decides the value.
   */
  @Deprecated
  public IntrospectionScope myResolveScope = IntrospectionScope.EMPTY_SCOPE;
  private IntrospectionScope myIntrospectionScope = IntrospectionScope.EMPTY_SCOPE;
  /**
   * Either null or a pair with at least one non-null part, because setFakeCurrentSchema turns a
   * pair of two nulls into null.
   */
  private Couple<String> myFakeCurrentSchema;

  private String myObjectPattern;
  private boolean myUseLegacyIntrospector;
  /**
   * May become null through setSourceLoading. getSourceLoading then falls back to the driver's
   * option, and a null value is never written.
   */
  private DBIntrospectionOptions.SourceLoading mySourceLoading = DBIntrospectionOptions.SourceLoading.USER_SOURCES;
  private String myInitScript;
  private String myVmOptions;
  /**
   * Linked maps keep insertion order, so the vm-env and driver-properties children are written in
   * the order the entries were added.
   */
  private final Map<String, String> myVmEnv = ContainerUtil.newLinkedHashMap();
  private final Map<String, String> myDriverProperties = ContainerUtil.newLinkedHashMap();

  private boolean myKeepAlive;
  private boolean myAutoClose;
  private int myKeepAliveTimeout = DEFAULT_KEEP_ALIVE_TIMEOUT_S;
  private int myAutoCloseTimeout = DEFAULT_AUTO_CLOSE_TIMEOUT_S;

  /**
   * The source's own driver jars. ensureDriverConfigured and acceptsDriver hand this list to a
   * driver, and deserialize clears it before reading config so a libraries tag replaces it instead
   * of appending.
   */
  @Deprecated
  private final List<SimpleClasspathElement> myClasspathElements = ContainerUtil.newArrayList();
  /**
   * The tags of the settings that are not read, written back as read.
   */
  private final List<Element> myUnreadTags = ContainerUtil.newArrayList();

  private boolean myAutoSynchronize;
  /**
   * Only the non-default false value is written, and a missing tag keeps true.
   */
  private boolean myAutoCommit = true;
  private int myIsolation = TransactionAction.TxIsolation.DEFAULT.getIsolation();
  private boolean myDomainAuthentication;
  /**
   * Set by setUrlSmart from checkUrlOnly, and written as a tag only when true.
   */
  private boolean myConfiguredByUrl = false;
  private @Nullable DatabaseDriver.SchemaControl mySchemaControl;
  private boolean myRewriteBounds = true;
  private DataSourceSshTunnelConfiguration mySshConfiguration;
  private DataSourceSslConfiguration mySslCfg;
  /**
   * A plain hash map, so the order of jdbc-additional-properties children is not fixed.
   */
  private final Map<String, String> myAdditionalJdbcProperties = ContainerUtil.newHashMap();
  private boolean myAuthRequired = true;
  private boolean myImported = false;
  /**
   * "Default" is treated as unset both when writing and in equalConfiguration, so null and
   * "Default" compare equal.
   */
  private @Nullable String myCodeStyleName;
  private final EventDispatcher<Listener> myDispatcher = EventDispatcher.create(Listener.class);
  /**
   * Set by temporary(), by fromDriver and by createDataSourceFromSettings. A temporary copy keeps
   * its unique id.
   */
  protected boolean myTemporary;

  @SuppressWarnings("unused")
  public LocalDataSource() {}

  @SuppressWarnings("unused")
  @NotNull
  public static LocalDataSource temporary() {
    LocalDataSource res = new LocalDataSource();
    res.myTemporary = true;

    return res;
  }

  @SuppressWarnings("unused")
  public LocalDataSource(boolean imported) {
    myImported = imported;
  }

  @Deprecated
  public LocalDataSource(String name, String driver, String url, String uid, String password) {
    setName(name);
    setDriverClass(driver);
    setUrl(url);
    setUsername(uid);
  }

  @NotNull
  public static LocalDataSource create(String name, String driver, String url, String uid) {
    LocalDataSource ds = new LocalDataSource();
    ds.setName(name);
    ds.setDriverClass(driver);
    ds.setUrl(url);
    ds.setUsername(uid);
    return ds;
  }

  /**
   * Because the URL is set before the driver, checkUrlOnly finds no driver and configured-by-url
   * ends false. The driver's default properties are then copied into this source's own
   * driver-properties map, and the password storage is set to PERSIST.
   */
  @NotNull
  public static LocalDataSource fromDriver(@NotNull DatabaseDriver driver, @NotNull String url, boolean temporary) {
    LocalDataSource ds = new LocalDataSource();
    ds.myTemporary = temporary;
    ds.setUrlSmart(url);

    ds.setDatabaseDriver(driver);
    // getDriverProperties returns the live map, so putAll fills this source's own settings.
    ds.getDriverProperties().putAll(driver.getDriverProperties());
    ds.setPasswordStorage(Storage.PERSIST);

    return ds;
  }

  @SuppressWarnings("unused")
  public boolean isTemporary() {
    return myTemporary;
  }

  @Override
  public boolean isReadOnly() {
    return myReadOnly;
  }

  public void setReadOnly(boolean readOnly) {
    myReadOnly = readOnly;
  }

  public boolean shouldCheckOutdated() {
    return myCheckOutdated;
  }

  public void setCheckOutdated(boolean checkOutdated) {
    myCheckOutdated = checkOutdated;
  }

  public boolean isSingleConnection() {
    return mySingleConnection;
  }

  public void setSingleConnection(boolean singleConnection) {
    mySingleConnection = singleConnection;
  }

  @Override
  public boolean isGlobal() {
    return myGlobal;
  }

  public void setGlobal(boolean global) {
    myGlobal = global;
  }

  public boolean isRewriteBounds() {
    return myRewriteBounds;
  }

  public void setRewriteBounds(boolean rewriteBounds) {
    myRewriteBounds = rewriteBounds;
  }

  public void setSchemaControl(@Nullable DatabaseDriver.SchemaControl schemaControl) {
    mySchemaControl = schemaControl;
  }

  /**
   * An explicit value wins. Otherwise the driver's schema-control option is used, which is also
   * the value serializeHeaderInner compares against before writing the tag.
   */
  @NotNull
  public DatabaseDriver.SchemaControl getSchemaControl() {
    return mySchemaControl != null ? mySchemaControl : DatabaseDriver.OPTION_SCHEMA_CONTROL.get(myDriver);
  }

  /**
   * A null or empty value writes no node at all. Reading then leaves the matching field at its
   * default.
   */
  public static void writeTag(@NotNull HierarchicalStreamWriter serializer, String name, String value) {
    if (StringUtil.isEmpty(value)) return;

    serializer.startNode(name);
    serializer.setValue(value);
    serializer.endNode();
  }

  /**
   * The node is always written. Each attribute is left out when its name is null or its value is
   * empty, so passing a null name turns an attribute off. For example, keep-alive enabled with the
   * default timeout gives one node with only enable="true".
   */
  public static void writeTag(@NotNull HierarchicalStreamWriter serializer, String name,
                              String attrName1, String attrValue1,
                              String attrName2, String attrValue2) {

    serializer.startNode(name);
    if (attrName1 != null && StringUtil.isNotEmpty(attrValue1)) {
      serializer.addAttribute(attrName1, attrValue1);
    }
    if (attrName2 != null && StringUtil.isNotEmpty(attrValue2)) {
      serializer.addAttribute(attrName2, attrValue2);
    }
    serializer.endNode();
  }

  @Override
  @NotNull
  public Dbms getDbms() {
    // DataSourceInfo.initDbmsFromJdbc is asked to fill the info only while dbms is still null. The
    // two version getters below do the same for their own fields.
    if (myInfo.dbms == null) DataSourceInfo.initDbmsFromJdbc(this, myInfo);
    return myInfo.dbms;
  }

  @Override
  @NotNull
  public Version getVersion() {
    if (myInfo.exactVersion == null) DataSourceInfo.initDbmsFromJdbc(this, myInfo);
    return myInfo.exactVersion;
  }

  @NotNull
  public Version getExactDriverVersion() {
    if (myInfo.exactDriverVersion == null) DataSourceInfo.initDbmsFromJdbc(this, myInfo);
    return myInfo.exactDriverVersion;
  }

  @Override
  @Nullable
  public DatabaseDriver getDatabaseDriver() {
    return myDriver;
  }

  /**
   * The same instance returns early and leaves myDriverClass alone. A null driver also clears the
   * class name.
   */
  public void setDatabaseDriver(@Nullable DatabaseDriver databaseDriver) {
    if (myDriver == databaseDriver) return;

    myDriver = databaseDriver;
    myDriverClass = myDriver == null ? null : myDriver.getDriverClass();
  }

  @Override
  @Nullable
  public String getUrl() {
    return myUrl;
  }

  @NotNull
  public Storage getPasswordStorage() {
    return myPasswordStorage;
  }

  public void setPasswordStorage(@NotNull Storage passwordStorage) {
    myPasswordStorage = passwordStorage;
  }

  @NotNull
  public String getUsername() {
    // Never null: an unset user name reads as an empty string.
    return myUsername == null ? "" : myUsername;
  }

  public void setAutoSynchronize(boolean autoSynchronize) {
    myAutoSynchronize = autoSynchronize;
  }

  public boolean isAutoSynchronize() {
    return myAutoSynchronize;
  }

  public boolean isAutoCommit() {
    return myAutoCommit;
  }

  public void setAutoCommit(boolean autoCommit) {
    myAutoCommit = autoCommit;
  }

  public void setTxIsolation(int isolation) {
    myIsolation = isolation;
  }

  public int getTxIsolation() {
    return myIsolation;
  }

  @NotNull
  public final Icon getIcon() {
    return getIcon(0);
  }

  @NotNull
  @Override
  public final Icon getIcon(@IconFlags int flags) {
    // The base icon comes from getBaseIcon.
    Icon icon = getBaseIcon();
    // 2048 adds the read-only overlay
    return ElementBase.createLayeredIcon(this, icon, isReadOnly() ? 2048 : 0);
  }

  /**
   * Tries the known Dbms icon first, then the driver's icon, then the unknown icon. getDbms may
   * first fill the cached info.
   */
  public Icon getBaseIcon() {
    Dbms dbms = getDbms();
    if (dbms != Dbms.UNKNOWN) {
      return dbms.getIcon();
    }
    if (myDriver != null) {
      return myDriver.getIcon(0);
    }
    return Dbms.UNKNOWN.getIcon();
  }

  /**
   * Does nothing when a driver is already set or no application exists. Otherwise it looks the
   * driver up by myDriverRef and falls back to guessing. When both fail, setDatabaseDriver(null)
   * also clears the driver class.
   */
  public void resolveDriver() {
    if (myDriver != null) return;
    if (ApplicationManager.getApplication() == null) return;

    DatabaseDriver driver = null;
    if (myDriverRef != null) {
      driver = DatabaseDriverManager.getInstance().getDriver(myDriverRef);
      if (driver == null) {
        LOG.warn(logMessage(getUniqueId() +"/" + getName() + ": failed to find driver with id \"" + myDriverRef + "\""));
      }
    }

    if (driver == null) {
      driver = DbImplUtil.guessDatabaseDriver(this);
      if (driver == null) {
        LOG.warn(logMessage(getUniqueId() +"/" + getName() + ": failed to guess driver"));
      }
      else {
        LOG.debug(logMessage(getUniqueId() + "/" + getName() + ": using driver \"" + driver.getName() + "\" (" + driver.getId() + ")"));
      }
    }

    setDatabaseDriver(driver);
  }

  /**
   * Ensures myDriver matches myDriverClass and this source's jars. With no class nothing is done,
   * and a matching current driver is kept. Otherwise a registered driver that accepts is adopted,
   * or else the current driver is copied under "<name> driver". With no driver at all, a new one
   * is created from the class name.
   */
  public void ensureDriverConfigured() {
    if (StringUtil.isEmpty(myDriverClass)) return;
    if (myDriver != null && acceptsDriver(myDriver)) return;

    DatabaseDriverManager driverManager = DatabaseDriverManager.getInstance();
    if (myDriver != null) {
      // Assigns myDriver directly rather than through setDatabaseDriver. acceptsDriver has already
      // checked that the class names are equal, so myDriverClass stays consistent.
      for (DatabaseDriver driver : driverManager.getDrivers()) {
        if (acceptsDriver(driver)) {
          myDriver = driver;
          return;
        }
      }

      myDriver = ((DatabaseDriverImpl)myDriver).copy(getName() + " driver", false);
    }
    else {
      myDriver = driverManager.createDriver(myDriverClass, myDriverClass, null);
    }

    ((DatabaseDriverImpl)myDriver).setAdditionalClasspathElements(myClasspathElements);
    driverManager.updateDriver(myDriver);
  }

  /**
   * Accepts when the class names are equal and either the driver has no jars or every file name in
   * the own classpath is among the driver's jar file names. Only file names are compared, so
   * /a/x.jar matches /b/x.jar. An empty own classpath is always accepted.
   */
  private boolean acceptsDriver(@NotNull DatabaseDriver driver) {
    if (!Comparing.equal(myDriverClass, driver.getDriverClass())) return false;

    Set<Object> set = ContainerUtil.newHashSet();
    for (SimpleClasspathElement element : driver.getClasspathElements()) {
      for (String s : element.getClassesRootUrls()) {
        set.add(PathUtil.getFileName(s));
      }
    }

    // When the driver has no jars it is accepted, and the own classpath is attached to it as a
    // side effect.
    if (set.isEmpty()) {
      ((DatabaseDriverImpl)driver).setAdditionalClasspathElements(myClasspathElements);
      return true;
    }

    for (SimpleClasspathElement e : myClasspathElements) {
      for (String s : e.getClassesRootUrls()) {
        if (!set.contains(PathUtil.getFileName(s))) return false;
      }
    }

    return true;
  }

  @NotNull
  public IntrospectionScope getIntrospectionScope() {
    return myIntrospectionScope;
  }

  public void setIntrospectionScope(@NotNull IntrospectionScope scope) {
    myIntrospectionScope = scope;
  }

  /**
   * @return the database and schema names to use as current schema, or null
   */
  @Nullable
  public Couple<String> getFakeCurrentSchema() {
    return myFakeCurrentSchema;
  }

  /**
   * Collapsing a pair of two nulls to null keeps equalConfiguration and serialization treating it
   * the same as "not set".
   */
  public void setFakeCurrentSchema(@Nullable Couple<String> fakeCurrentSchema) {
    myFakeCurrentSchema = fakeCurrentSchema == null || fakeCurrentSchema.first == null && fakeCurrentSchema.second == null
                          ? null
                          : fakeCurrentSchema;
  }

  @Override
  @Deprecated
  @Nullable
  public String getEffectiveUrl(@NotNull Project project) {
    return DatabaseConnectionManager.getEffectiveUrl(this, JdbcDriverManager.getDriverManager(project));
  }

  /**
   * The driver's defaults go in first, and this source's non-null driver properties overwrite them
   * key by key. The result is then passed to JdbcConsoleRunContext.addSslAndWinAuthProperties.
   */
  @Override
  @NotNull
  public Properties getConnectionProperties() {
    Properties connectionProperties = new Properties();
    if (myDriver != null) {
      connectionProperties.putAll(myDriver.getDriverProperties());
    }
    for (Map.Entry<String, String> entry : myDriverProperties.entrySet()) {
      if (entry.getValue() != null) connectionProperties.put(entry.getKey(), entry.getValue());
    }
    JdbcConsoleRunContext.addSslAndWinAuthProperties(this, connectionProperties);
    return connectionProperties;
  }

  public String getSourceName() {
    return MY_ELEMENT_FLAG;
  }

  @Override
  public String getDriverClass() {
    if (myDriver != null) return myDriver.getDriverClass();
    return myDriverClass;
  }

  public void setDriverClass(String driver) {
    myDriverClass = driver;
  }

  public void setUrl(String url) {
    myUrl = url;
  }

  /**
   * Stores the URL, then recomputes configured-by-url from it with the current driver.
   */
  public void setUrlSmart(String url) {
    setUrl(url);
    setConfiguredByUrl(checkUrlOnly());
  }

  /**
   * With no URL or no driver it gives false. With no matching parser it is true for any non-blank
   * URL. Otherwise it is true when the parser rejects the URL or finds a non-empty user or
   * password parameter, for example a valid URL carrying user=a.
   */
  private boolean checkUrlOnly() {
    if (myUrl != null && myDriver != null) {
      StatelessJdbcUrlParser parser = JdbcUrlParserUtil.select(myDriver.getJDBCUrlParsers(), myUrl);
      if (parser == null) return !StringUtil.isEmptyOrSpaces(myUrl);
      JdbcUrlParser sparser = parser.createStateful();
      sparser.setUrlText(myUrl);
      return !sparser.isValid() || !StringUtil.isEmpty(sparser.getParameter(USER_KEY)) || !StringUtil.isEmpty(sparser.getParameter(PASSWORD_KEY));
    }
    return false;
  }

  public void setUsername(String username) {
    myUsername = username;
  }

  public String getDriverRef() {
    return myDriverRef;
  }

  /**
   * Writes child tags in four passes: shared config, local config, more shared config, then SSH
   * and SSL local config. Each pass is gated by the same mode checks the reader uses. Defaults are
   * mostly left out, so a missing tag reads back as the default field value.
   */
  public void serializeHeaderInner(@Nullable Project project, HierarchicalStreamWriter serializer, SaveMode mode) {
    PathMacroManager pathMacroManager = getPathMacroManager(project);
    if (mode.includeConfig()) {
      // The && binds tighter than ||. The ref is written when the driver's id differs from the
      // stored class, or when there is no driver but a ref was read.
      if (myDriver != null && !myDriver.getId().equals(myDriverClass) || myDriver == null && myDriverRef != null) {
        writeTag(serializer, "driver-ref", myDriver == null ? myDriverRef : myDriver.getId());
      }

      if (myAutoSynchronize) writeTag(serializer, "synchronize", String.valueOf(true));
      if (myImported) writeTag(serializer, "imported", String.valueOf(true));
      if (myConfiguredByUrl) writeTag(serializer, "configured-by-url", String.valueOf(true));

      if (!StringUtil.isEmpty(getComment())) {
        writeTag(serializer, "remarks", getComment());
      }

      if (!myAutoCommit) writeTag(serializer, "auto-commit", String.valueOf(false));
      if (myIsolation != TransactionAction.TxIsolation.DEFAULT.getIsolation()) writeTag(serializer, "isolation", String.valueOf(myIsolation));
      // Written only when it differs from the driver's own option, so a driver default is not
      // frozen into the settings.
      if (mySchemaControl != null && mySchemaControl != DatabaseDriver.OPTION_SCHEMA_CONTROL.get(myDriver)) {
        writeTag(serializer, "schema-control", mySchemaControl.name());
      }
      if (!myRewriteBounds) writeTag(serializer, "rewrite-bounds", String.valueOf(false));

      String driverClass = getDriverClass();
      if (StringUtil.isNotEmpty(driverClass)) {
        writeTag(serializer, "jdbc-driver", driverClass);
      }

      if (StringUtil.isNotEmpty(myUrl)) {
        // Paths inside the URL are collapsed to path macros here. deserializeHeaderInner expands
        // them again with the same manager.
        writeTag(serializer, "jdbc-url", pathMacroManager == null ? myUrl : pathMacroManager.collapsePathsRecursively(myUrl));
      }

      if (!myAdditionalJdbcProperties.isEmpty()) {
        serializer.startNode("jdbc-additional-properties");

        for (Map.Entry<String, String> entry : getAdditionalJdbcProperties().entrySet()) {
          serializer.startNode("property");
          serializer.addAttribute("name", entry.getKey());
          serializer.addAttribute("value", entry.getValue());
          serializer.endNode();
        }

        serializer.endNode();
      }
    }

    if (mode.includeLocalConfig()) {
      // Always attempted, but for MEMORY the serialized value is null and writeTag writes nothing.
      writeTag(serializer, "secret-storage", myPasswordStorage.serialize());

      if (myDomainAuthentication) writeTag(serializer, "domain-auth", String.valueOf(true));
      if (!myAuthRequired) writeTag(serializer, "auth-required", String.valueOf(false));

      if (StringUtil.isNotEmpty(myUsername)) {
        writeTag(serializer, "user-name", myUsername);
      }

      if (myFakeCurrentSchema != null) {
        // The node is written whenever a pair is set. Each of the db and sc attributes appears
        // only when its part is non-empty.
        writeTag(serializer, "fake-current-schema", "db", myFakeCurrentSchema.first, "sc", myFakeCurrentSchema.second);
      }

      writeTag(serializer, "introspection-schemas", myIntrospectionScope.exportState());

      // Both tags are written. On reading, resolve-scope goes through importOldScope and
      // unqualified-resolve-schemas is imported directly. Since this one is written first, the
      // later unqualified-resolve-schemas value is the one that sticks.
      if (!myResolveScope.isEmpty()) writeTag(serializer, "resolve-scope", IntrospectionScopes.invertIf(myResolveScope, getDbms().isMysql()).exportState());
      if (!myResolveScope.isEmpty()) writeTag(serializer, "unqualified-resolve-schemas", myResolveScope.exportState());

      if (StringUtil.isNotEmpty(myObjectPattern)) {
        writeTag(serializer, "table-pattern", myObjectPattern);
      }

      if (myUseLegacyIntrospector) {
        writeTag(serializer, "legacy-introspector", "true");
      }

      // Written in lower case. The reader upper-cases the value before looking up the enum
      // constant.
      if (mySourceLoading != null && mySourceLoading != DatabaseDriver.OPTION_SOURCE_LOADING.get(myDriver)) {
        writeTag(serializer, "load-sources", StringUtil.toLowerCase(mySourceLoading.name()));
      }
    }

    if (mode.includeConfig()) {
      if (StringUtil.isNotEmpty(myVmOptions)) {
        writeTag(serializer, "vm-options", myVmOptions);
      }

      if (!myVmEnv.isEmpty()) {
        serializer.startNode("vm-env");
        for (Map.Entry<String, String> e : myVmEnv.entrySet()) {
          writeTag(serializer, "property", "name", e.getKey(), "value", e.getValue());
        }
        serializer.endNode();
      }

      if (!myDriverProperties.isEmpty()) {
        serializer.startNode("driver-properties");
        for (Map.Entry<String, String> e : myDriverProperties.entrySet()) {
          writeTag(serializer, "property", "name", e.getKey(), "value", e.getValue());
        }
        serializer.endNode();
      }

      if (StringUtil.isNotEmpty(myInitScript)) {
        writeTag(serializer, "init-script", myInitScript);
      }

      boolean customKATimeout = myKeepAliveTimeout != DEFAULT_KEEP_ALIVE_TIMEOUT_S;
      // Example: keep-alive off with a 90 s timeout writes only timeout="90". With it on and 60 s,
      // only enable="true" is written. With it off and 60 s, no node is written and the reader's
      // defaults restore the same state.
      if (myKeepAlive || customKATimeout) {
        String enabledAtt = myKeepAlive ? "enable" : null;
        String valueAtt = customKATimeout ? "timeout" : null;
        writeTag(serializer, "keep-alive", enabledAtt, String.valueOf(myKeepAlive), valueAtt, String.valueOf(myKeepAliveTimeout));
      }

      boolean customACTimeout = myAutoCloseTimeout != DEFAULT_AUTO_CLOSE_TIMEOUT_S;
      if (myAutoClose || customACTimeout) {
        String enabledAtt = myAutoClose ? "enable" : null;
        String valueAtt = customACTimeout ? "timeout" : null;
        writeTag(serializer, "auto-close", enabledAtt, String.valueOf(myAutoClose), valueAtt, String.valueOf(myAutoCloseTimeout));
      }

      if (StringUtil.isNotEmpty(myCodeStyleName) && !"Default".equals(myCodeStyleName)) {
        writeTag(serializer, "code-style-scheme-name", myCodeStyleName);
      }

      // Each library is serialized into a JDOM element, its paths are collapsed to macros, and it
      // is copied into the stream under one libraries node.
      if (!myClasspathElements.isEmpty()) {
        serializer.startNode(LIBRARIES_ELEMENT_NAME);
        for (SimpleClasspathElement classpathElement : myClasspathElements) {
          Element element = new Element(LIBRARY_ELEMENT_NAME);
          try {
            classpathElement.serialize(element);
          }
          catch (IOException ignore) { }

          if (pathMacroManager != null) pathMacroManager.collapsePaths(element);
          new HierarchicalStreamCopier().copy(new JDomReader(element), serializer);
        }
        serializer.endNode();
      }
      // Tags that were recognized by no branch while reading config are copied back unchanged, so
      // settings not handled here survive a load and save.
      for (Element tag : myUnreadTags) new HierarchicalStreamCopier().copy(new JDomReader(tag), serializer);
    }

    if (mode.includeLocalConfig()) {
      // An SSH or SSL configuration that reports itself empty is not written. equalConfiguration
      // likewise treats it as absent.
      if (mySshConfiguration != null && !mySshConfiguration.isEmpty()) {
        mySshConfiguration.serialize(serializer);
      }
      if (mySslCfg != null && !mySslCfg.isEmpty()) {
        mySslCfg.serialize(serializer);
      }
    }
  }

  /**
   * Uses the project's macro manager, or the application's when there is no project. It gives null
   * when no application exists, and then paths are read and written unchanged.
   */
  private static @Nullable PathMacroManager getPathMacroManager(@Nullable Project project) {
    Object o = (project == null ? ApplicationManager.getApplication() : project);
    return o == null ? null : PathMacroManager.getInstance((ComponentManager)o);
  }

  /**
   * Config modes empty the own classpath and the kept unknown tags first, so reading replaces
   * them. The property maps are not cleared here, so properties read are merged into the entries
   * already present.
   */
  public void deserialize(@Nullable Project project, @NotNull HierarchicalStreamReader reader, @NotNull SaveMode mode) {
    if (mode.includeConfig()) {
      myClasspathElements.clear();
      myUnreadTags.clear();
    }
    deserializeInner(project, reader, mode);
  }

  /**
   * Sets the name on every read. Config flags and group are read only with config. With database
   * info, the root node's own attributes are read first without touching children. Each child is
   * then sent in turn to database info, casing, name characters, settings, or, in schema modes,
   * the model.
   */
  private void deserializeInner(@Nullable Project project, @NotNull HierarchicalStreamReader reader, @NotNull SaveMode mode) {
    Set<String> legacyTags = ContainerUtil.newHashSet("table", "procedure", "schema");
    if (ELEMENT_NAME.equals(reader.getNodeName())) {
      setName(StringUtil.notNullize(reader.getAttribute("name")));
      if (mode.includeConfig()) {
        setReadOnly("true".equals(reader.getAttribute("read-only")));
        setCheckOutdated("true".equals(reader.getAttribute("check-outdated")));
        setSingleConnection("true".equals(reader.getAttribute("single-connection")));
        setGroupName(StringUtil.nullize(reader.getAttribute("group")));
      }
      setUniqueId(StringUtil.nullize(reader.getAttribute("uuid")));

      BasicModModel model = null;

      if (mode.includeDatabaseInfo()) {
        deserializeDatabaseInfo(reader, true);
      }

      while (reader.hasMoreChildren()) {
        reader.moveDown();

        // For a legacy node found by its name alone, the moveUp after the branch is skipped, so
        // the position is left as the legacy deserializer leaves it.
        boolean skipMoveUp = false;
        String nodeName = reader.getNodeName();
        if (mode.includeDatabaseInfo() && "database-info".equals(nodeName)) {
          deserializeDatabaseInfo(reader, false);
        }
        else if (mode.includeDatabaseInfo() && "case-sensitivity".equals(nodeName)) {
          Case plain = Case.fromString(reader.getAttribute("plain-identifiers"), DasUtil.CASING_MIXED.plain);
          Case quoted = Case.fromString(reader.getAttribute("quoted-identifiers"), DasUtil.CASING_MIXED.quoted);
          myInfo.casing = Casing.create(plain, quoted);
        }
        else if (mode.includeDatabaseInfo() && "extra-name-characters".equals(nodeName)) {
          myInfo.extraNameCharacters = reader.getValue();
        }
        else if (mode.includeDatabaseInfo() && "identifier-quote-string".equals(nodeName)) {
          myInfo.identifierQuoteString = reader.getValue();
        }
        else if (!deserializeHeaderInner(project, reader, mode) && mode.includeSchema()) {
          String serializerName = reader.getAttribute("serializer");
          if (serializerName == null && legacyTags.contains(nodeName)) {
            serializerName = "legacy";
            skipMoveUp = true;
          }
          // Also reached for any node carrying an explicit serializer="legacy" attribute, not only
          // the three legacy names.
          if ("legacy".equals(serializerName)) {
            model = deserializeLegacyFormat(project, reader);
          }
          else if ("database-model".equals(nodeName)) {
            model = ModelSerializerKt.deserialize(reader, DbSrcModelStorage.createFactory(project, getUniqueId()), getName());
          }
        }

        if (!skipMoveUp) reader.moveUp();
      }

      // Only the last model node read is kept. It is installed through setModel so listeners and
      // the introspection scope update, and loading is then cleared.
      if (mode.includeSchema() && model != null) {
        setModel(model);
        setLoading(false);
      }
    }
  }

  /**
   * The "dbms" attribute wins over "family". A version that Version.parse rejects is swallowed and
   * leaves the previous cached value in place.
   */
  private void deserializeDatabaseInfo(@NotNull HierarchicalStreamReader xmlReader, boolean skipChildren) {
    myInfo.databaseVersion = new NameVersion(xmlReader.getAttribute("product"), xmlReader.getAttribute("version"));
    myInfo.jdbcVersion = xmlReader.getAttribute("jdbc-version");
    myInfo.driverVersion = new NameVersion(xmlReader.getAttribute("driver-name"), xmlReader.getAttribute("driver-version"));

    String family = ObjectUtils.coalesce(xmlReader.getAttribute("dbms"), xmlReader.getAttribute("family"));
    myInfo.dbms = family == null ? null : Dbms.byName(family);

    String version = xmlReader.getAttribute("exact-version");
    try {
      myInfo.exactVersion = version == null ? null : Version.parse(version);
    }
    catch (Exception ignore) { }

    String driverVersion = xmlReader.getAttribute("exact-driver-version");
    try {
      myInfo.exactDriverVersion = driverVersion == null ? null : Version.parse(driverVersion);
    }
    catch (Exception ignore) { }

    // When called on the data-source root, its children are the settings and model nodes, so they
    // must not be consumed here.
    if (skipChildren) return;

    while (xmlReader.hasMoreChildren()) {
      xmlReader.moveDown();
      String nodeName = xmlReader.getNodeName();
      if ("extra-name-characters".equals(nodeName)) {
        myInfo.extraNameCharacters = xmlReader.getValue();
      }
      else if ("identifier-quote-string".equals(nodeName)) {
        myInfo.identifierQuoteString = xmlReader.getValue();
      }
      xmlReader.moveUp();
    }
  }

  /**
   * Returns true when the tag was recognized, even when it is ignored, so the caller does not
   * treat it as schema; an unknown tag of settings read without schema is kept as read. With
   * neither config mode it returns false and touches nothing.
   */
  protected boolean deserializeHeaderInner(@Nullable Project project, HierarchicalStreamReader xmlReader, SaveMode mode) {
    // With neither config mode nothing is read and false is returned, so deserializeInner may
    // treat the node as schema.
    if (!mode.includeConfig() && !mode.includeLocalConfig()) return false;

    // A disposed project stops the read with ProcessCanceledException instead of resolving paths
    // against it.
    if (project != null && project.isDisposed()) throw new ProcessCanceledException();
    PathMacroManager pathMacroManager = getPathMacroManager(project);

    String nodeName = xmlReader.getNodeName();
    // Replaces the own classpath. Each library child is copied into a JDOM element, its macros are
    // expanded, and it is turned into classpath elements. Other children are skipped.
    if (LIBRARIES_ELEMENT_NAME.equals(nodeName)) {
      myClasspathElements.clear();
      while (xmlReader.hasMoreChildren()) {
        xmlReader.moveDown();
        if (LIBRARY_ELEMENT_NAME.equals(xmlReader.getNodeName())) {
          JDomWriter writer = new JDomWriter(new DefaultJDOMFactory());
          new HierarchicalStreamCopier().copy(xmlReader, writer);
          Element element = (Element)ObjectUtils.assertNotNull(ContainerUtil.getFirstItem(writer.getTopLevelNodes()));
          if (pathMacroManager != null) pathMacroManager.expandPaths(element);
          myClasspathElements.addAll(SimpleClasspathElementFactory.createElements(project, element));
        }
        xmlReader.moveUp();
      }
    }
    else if ("explain-plan-config".equals(nodeName)) {
      // recognized but ignored
    }
    else if ("driver-ref".equals(nodeName)) {
      myDriverRef = xmlReader.getValue();
    }
    else if ("synchronize".equals(nodeName)) {
      myAutoSynchronize = Boolean.valueOf(xmlReader.getValue());
    }
    else if ("imported".equals(nodeName)) {
      myImported = Boolean.valueOf(xmlReader.getValue());
    }
    else if ("configured-by-url".equals(nodeName)) {
      myConfiguredByUrl = Boolean.valueOf(xmlReader.getValue());
    }
    else if ("remarks".equals(nodeName)) {
      setComment(xmlReader.getValue());
    }
    else if ("auto-commit".equals(nodeName)) {
      myAutoCommit = Boolean.valueOf(xmlReader.getValue());
    }
    else if ("isolation".equals(nodeName)) {
      // A non-numeric value throws NumberFormatException out of the read. Enum tags such as
      // schema-control and load-sources throw IllegalArgumentException for an unknown name.
      myIsolation = Integer.valueOf(xmlReader.getValue());
    }
    else if ("schema-control".equals(nodeName)) {
      mySchemaControl = DatabaseDriver.SchemaControl.valueOf(xmlReader.getValue());
    }
    else if ("rewrite-bounds".equals(nodeName)) {
      myRewriteBounds = Boolean.valueOf(xmlReader.getValue());
    }
    else if ("auth-required".equals(nodeName)) {
      myAuthRequired = Boolean.valueOf(xmlReader.getValue());
    }
    else if ("domain-auth".equals(nodeName)) {
      myDomainAuthentication = Boolean.valueOf(xmlReader.getValue());
    }
    else if ("first-sync".equals(nodeName)) {
      // recognized but ignored
    }
    else if ("jdbc-driver".equals(nodeName)) {
      myDriverClass = xmlReader.getValue();
    }
    else if ("jdbc-url".equals(nodeName)) {
      myUrl = pathMacroManager == null ? xmlReader.getValue() : pathMacroManager.expandPath(xmlReader.getValue());
    }
    else if ("jdbc-additional-properties".equals(nodeName)) {
      deserializeProperties(xmlReader, myAdditionalJdbcProperties);
    }
    else if ("secret-storage".equals(nodeName)) {
      myPasswordStorage = Storage.deserialize(xmlReader.getValue());
    }
    else if ("user-name".equals(nodeName)) {
      myUsername = xmlReader.getValue();
    }
    else if ("schema-pattern".equals(nodeName)) {
      // schema-pattern and default-schemas are parsed as schema patterns and inverted when the
      // Dbms is MySQL. They are later overwritten if a newer tag for the same scope follows.
      myIntrospectionScope = parseSchemaPattern(xmlReader.getValue());
    }
    else if ("default-schemas".equals(nodeName)) {
      myResolveScope = parseSchemaPattern(xmlReader.getValue());
    }
    else if ("introspection-scope".equals(nodeName)) {
      myIntrospectionScope = importOldScope(xmlReader.getValue());
    }
    else if ("resolve-scope".equals(nodeName)) {
      myResolveScope = importOldScope(xmlReader.getValue());
    }
    else if ("introspection-schemas".equals(nodeName)) {
      // The current tags are imported as they are, without the MySQL inversion.
      myIntrospectionScope = IntrospectionScopes.importScope(xmlReader.getValue());
    }
    else if ("unqualified-resolve-schemas".equals(nodeName)) {
      myResolveScope = IntrospectionScopes.importScope(xmlReader.getValue());
    }
    else if ("fake-current-schema".equals(nodeName)) {
      // Either attribute may be missing. A node with neither becomes null through
      // setFakeCurrentSchema.
      setFakeCurrentSchema(Couple.of(xmlReader.getAttribute("db"), xmlReader.getAttribute("sc")));
    }
    else if ("table-pattern".equals(nodeName)) {
      myObjectPattern = xmlReader.getValue();
    }
    else if ("legacy-introspector".equals(nodeName)) {
      myUseLegacyIntrospector = "true".equals(xmlReader.getValue());
    }
    else if ("load-sources".equals(nodeName)) {
      mySourceLoading = DBIntrospectionOptions.SourceLoading.valueOf(StringUtil.toUpperCase(xmlReader.getValue()));
    }
    else if ("default-dialect".equals(nodeName)) {
      // recognized but ignored
    }
    else if ("vm-options".equals(nodeName)) {
      myVmOptions = xmlReader.getValue();
    }
    else if ("init-script".equals(nodeName)) {
      myInitScript = xmlReader.getValue();
    }
    else if ("keep-alive".equals(nodeName)) {
      myKeepAlive = Boolean.valueOf(xmlReader.getAttribute("enable"));
      // A missing enable attribute gives false, and a missing timeout gives the default.
      myKeepAliveTimeout = StringUtil.parseInt(xmlReader.getAttribute("timeout"), DEFAULT_KEEP_ALIVE_TIMEOUT_S);
    }
    else if ("auto-close".equals(nodeName)) {
      myAutoClose = Boolean.valueOf(xmlReader.getAttribute("enable"));
      myAutoCloseTimeout = StringUtil.parseInt(xmlReader.getAttribute("timeout"), DEFAULT_AUTO_CLOSE_TIMEOUT_S);
    }
    else if ("code-style-scheme-name".equals(nodeName)) {
      myCodeStyleName = xmlReader.getValue();
    }
    else if ("use-ssl".equals(nodeName) && Boolean.valueOf(xmlReader.getValue())) {
      // Creates an enabled configuration with empty paths, or only switches on an existing one.
      if (mySslCfg == null) mySslCfg = new DataSourceSslConfiguration("", "", "", true);
      else mySslCfg.myEnabled = true;
    }
    else if ("ssl-ca-cert".equals(nodeName) && !StringUtil.isEmptyOrSpaces(xmlReader.getValue())) {
      if (mySslCfg == null) mySslCfg = new DataSourceSslConfiguration(xmlReader.getValue(), "", "", false);
      else mySslCfg.myCaCertPath = xmlReader.getValue();
    }
    else if ("driver-properties".equals(nodeName)) {
      deserializeProperties(xmlReader, myDriverProperties);
    }
    else if ("vm-env".equals(nodeName)) {
      deserializeProperties(xmlReader, myVmEnv);
    }
    else if ("ssh-properties".equals(nodeName)) {
      mySshConfiguration = DataSourceSshTunnelConfiguration.deserialize(xmlReader, this);
    }
    else if ("ssl-config".equals(nodeName)) {
      mySslCfg = DataSourceSslConfiguration.deserialize(xmlReader);
    }
    else if (mode.includeConfig() && !mode.includeSchema()) {
      JDomWriter writer = new JDomWriter(new DefaultJDOMFactory());
      new HierarchicalStreamCopier().copy(xmlReader, writer);
      // The copier wrote exactly one top-level element, the current node with its subtree.
      myUnreadTags.add((Element)writer.getTopLevelNodes().get(0));
    }
    else {
      return false;
    }
    return true;
  }

  /**
   * Adds "property" children to the map without clearing it first, so a repeated name keeps the
   * last value; one without a value (writeTag leaves out an empty one) gets an empty value. Other
   * child nodes are skipped.
   */
  private static void deserializeProperties(HierarchicalStreamReader xmlReader, Map<String, String> properties) {
    while (xmlReader.hasMoreChildren()) {
      xmlReader.moveDown();
      if ("property".equals(xmlReader.getNodeName())) {
        properties.put(xmlReader.getAttribute("name"), StringUtil.notNullize(xmlReader.getAttribute("value")));
      }
      xmlReader.moveUp();
    }
  }

  /**
   * Old pattern tags are read as schema patterns and inverted when the Dbms for this connection is
   * MySQL.
   */
  @NotNull
  private IntrospectionScope parseSchemaPattern(@Nullable String pattern) {
    Dbms family = Dbms.forConnection(this);
    return IntrospectionScopes.invertIf(IntrospectionScopes.fromSchemaPattern(pattern), family.isMysql());
  }

  @NotNull
  private IntrospectionScope importOldScope(@Nullable String pattern) {
    Dbms family = Dbms.forConnection(this);
    return IntrospectionScopes.invertIf(IntrospectionScopes.importScope(pattern), family.isMysql());
  }

  /**
   * Returns the driver's classpath, not this source's own jars, and an empty list when no driver
   * is set.
   */
  @NotNull
  public List<SimpleClasspathElement> getClasspathElements() {
    if (myDriver != null) {
      return myDriver.getClasspathElements();
    }
    return Collections.emptyList();
  }

  @Deprecated
  public void setClasspathElements(List<SimpleClasspathElement> classpathElements) {
    myClasspathElements.clear();
    myClasspathElements.addAll(classpathElements);
  }

  @Deprecated
  @NotNull
  public List<SimpleClasspathElement> getOwnClasspath() {
    // Returns the live list, so changes made by callers affect ensureDriverConfigured and the next
    // save.
    return this.myClasspathElements;
  }

  public String getDefaultDialect() {
    if (myDriver != null) return myDriver.getSqlDialect();
    return null;
  }

  @Nullable
  public String getInitScript() {
    return myInitScript;
  }

  @SuppressWarnings("unused")
  public void setInitScript(@Nullable String initScript) {
    myInitScript = initScript;
  }

  public boolean isKeepAlive() {
    return myKeepAlive;
  }

  public void setKeepAlive(boolean keepAlive) {
    myKeepAlive = keepAlive;
  }

  @SuppressWarnings("unused")
  public boolean isAutoClose() {
    return myAutoClose;
  }

  public void setAutoClose(boolean autoClose) {
    myAutoClose = autoClose;
  }

  public int getKeepAliveTimeout() {
    return myKeepAliveTimeout;
  }

  @SuppressWarnings("unused")
  public void setKeepAliveTimeout(int keepAliveTimeout) {
    myKeepAliveTimeout = keepAliveTimeout;
  }

  @SuppressWarnings("unused")
  public int getAutoCloseTimeout() {
    return myAutoCloseTimeout;
  }

  public void setAutoCloseTimeout(int autoCloseTimeout) {
    myAutoCloseTimeout = autoCloseTimeout;
  }

  @Nullable
  public String getVmOptions() {
    return myVmOptions;
  }

  @SuppressWarnings("unused")
  public void setVmOptions(@Nullable String vmOptions) {
    myVmOptions = vmOptions;
  }

  @SuppressWarnings("unused")
  @NotNull
  public Map<String, String> getDriverProperties() {
    // Live map: callers such as fromDriver add entries directly.
    return this.myDriverProperties;
  }

  public String getObjectPattern() {
    return myObjectPattern;
  }

  @SuppressWarnings("unused")
  public boolean useLegacyIntrospector() {
    return myUseLegacyIntrospector;
  }

  public void setUseLegacyIntrospector(boolean useLegacyIntrospector) {
    myUseLegacyIntrospector = useLegacyIntrospector;
  }

  @NotNull
  @SuppressWarnings("unused")
  public DBIntrospectionOptions.SourceLoading getSourceLoading() {
    // An explicit value wins, otherwise the driver's option is used.
    DBIntrospectionOptions.SourceLoading loading = mySourceLoading != null ? mySourceLoading
                                                                           : DatabaseDriver.OPTION_SOURCE_LOADING.get(myDriver);
    return loading;
  }

  public void setSourceLoading(@Nullable DBIntrospectionOptions.SourceLoading sourceLoading) {
    mySourceLoading = sourceLoading;
  }

  public void setObjectPattern(String objectPattern) {
    myObjectPattern = objectPattern;
  }

  @SuppressWarnings("unused")
  @Nullable
  public DataSourceSshTunnelConfiguration getSshConfiguration() {
    return mySshConfiguration;
  }

  public void setSshConfiguration(DataSourceSshTunnelConfiguration configuration) {
    mySshConfiguration = configuration;
  }

  public @Nullable DataSourceSslConfiguration getSslCfg() {
    return mySslCfg;
  }

  public void setSslCfg(DataSourceSslConfiguration sslCfg) {
    mySslCfg = sslCfg;
  }

  public boolean isDomainAuthentication() {
    return myDomainAuthentication;
  }

  public void setDomainAuthentication(boolean domainAuthentication) {
    myDomainAuthentication = domainAuthentication;
  }

  /**
   * Clones through XML in WITHOUT_SCHEMA mode, which carries config, local config and database
   * info but no model. copyExtraParametersTo then adds fields the XML lacks, such as the global
   * flag. A non-temporary copy loses the unique id.
   */
  @NotNull
  public LocalDataSource copy(boolean temporary) {
    StringBuffer buffer = copySettings(null);
    LocalDataSource clone = createDataSourceFromSettings(buffer, null, temporary);
    copyExtraParametersTo(clone);
    clone.setDatabaseDriver(getDatabaseDriver());
    return clone;
  }

  /**
   * Writes compact XML without schema into a string buffer. The writer is closed before the buffer
   * is returned so all output is in it.
   */
  public StringBuffer copySettings(@Nullable Project project) {
    StringWriter writer = new StringWriter();
    CompactWriter serializer = new CompactWriter(writer);
    serialize(project, serializer, SaveMode.WITHOUT_SCHEMA);
    serializer.close();
    return writer.getBuffer();
  }

  @NotNull
  public static LocalDataSource createDataSourceFromSettings(@NotNull StringBuffer settings, @Nullable Project project, boolean temporary) {
    LocalDataSource clone = new LocalDataSource();
    clone.deserialize(project, new XppReader(new StringReader(settings.toString()), new MXParser()), SaveMode.WITHOUT_SCHEMA);
    if (temporary) {
      clone.myTemporary = true;
    }
    else {
      clone.setUniqueId(null);
    }
    return clone;
  }

  /**
   * The global flag is not part of the XML. The driver and introspection scope instances are
   * shared with the copy rather than rebuilt.
   */
  private void copyExtraParametersTo(@NotNull LocalDataSource ds) {
    ds.setGlobal(isGlobal());
    ds.setDatabaseDriver(getDatabaseDriver());
    ds.setIntrospectionScope(getIntrospectionScope());

    ds.setPasswordStorage(ds.myPasswordStorage);
    ds.setUsername(getUsername());
  }

  @Nullable
  @Override
  public RawConnectionConfig getConnectionConfig() {
    return this;
  }

  /**
   * Compares only settings, not name, id, password or model. Empty and null URLs, VM options and
   * init scripts are equal, null and "Default" code styles are equal, and an empty SSH or SSL
   * configuration equals none.
   */
  public boolean equalConfiguration(@NotNull LocalDataSource o) {
    if (isConfiguredByUrl() != o.isConfiguredByUrl()) return false;
    if (isImported() != o.isImported()) return false;
    if (!StringUtil.equals(getComment(), o.getComment())) return false;
    if (isAuthRequired() != o.isAuthRequired()) return false;
    if (getSchemaControl() != o.getSchemaControl()) return false;
    if (!StringUtil.equals(StringUtil.nullize(getUrl()), StringUtil.nullize(o.getUrl()))) return false;
    if (isAutoSynchronize() != o.isAutoSynchronize()) return false;
    if (isReadOnly() != o.isReadOnly()) return false;
    if (shouldCheckOutdated() != o.shouldCheckOutdated()) return false;
    if (isAutoCommit() != o.isAutoCommit()) return false;
    if (getTxIsolation() != o.getTxIsolation()) return false;
    if (isGlobal() != o.isGlobal()) return false;
    // Drivers are compared by id, so two instances of the same driver count as equal.
    if (!driversEqual(getDatabaseDriver(), o.getDatabaseDriver())) return false;
    if (isDomainAuthentication() != o.isDomainAuthentication()) return false;
    if (!getDriverProperties().equals(o.getDriverProperties())) return false;
    if (!StringUtil.equals(getDriverClass(), o.getDriverClass())) return false;
    if (!Comparing.equal(getIntrospectionScope(), o.getIntrospectionScope())) return false;
    if (!Comparing.equal(getFakeCurrentSchema(), o.getFakeCurrentSchema())) return false;
    if (!StringUtil.equals(getObjectPattern(), o.getObjectPattern())) return false;
    if (myUseLegacyIntrospector != o.useLegacyIntrospector()) return false;
    if (mySourceLoading != o.getSourceLoading()) return false;
    if (myRewriteBounds != o.isRewriteBounds()) return false;
    if (!StringUtil.equals(StringUtil.nullize(myVmOptions), StringUtil.nullize(o.myVmOptions))) return false;
    if (!equals(myVmEnv, o.myVmEnv)) return false;
    if (!equals(getAdditionalJdbcProperties(), o.getAdditionalJdbcProperties())) return false;
    if (!StringUtil.equals(StringUtil.nullize(myInitScript), StringUtil.nullize(o.myInitScript))) return false;
    if (!StringUtil.equals(StringUtil.nullize(myCodeStyleName, "Default"), StringUtil.nullize(o.myCodeStyleName, "Default"))) return false;
    if (isSingleConnection() != o.isSingleConnection()) return false;

    if (isKeepAlive() != o.isKeepAlive()) return false;
    if (isAutoClose() != o.isAutoClose()) return false;
    if (getKeepAliveTimeout() != o.getKeepAliveTimeout()) return false;
    if (getAutoCloseTimeout() != o.getAutoCloseTimeout()) return false;

    boolean hasSsh1 = mySshConfiguration != null && !mySshConfiguration.isEmpty();
    boolean hasSsh2 = o.mySshConfiguration != null && !o.mySshConfiguration.isEmpty();
    if (hasSsh1 != hasSsh2) return false;

    if (hasSsh1 && !mySshConfiguration.equalConfiguration(o.mySshConfiguration)) return false;

    boolean hasSsl1 = mySslCfg != null && !mySslCfg.isEmpty();
    boolean hasSsl2 = o.mySslCfg != null && !o.mySslCfg.isEmpty();
    if (hasSsl1 != hasSsl2) return false;

    if (hasSsl1 && !mySslCfg.equalConfiguration(o.mySslCfg)) return false;

    return true;
  }

  /**
   * Two drivers are equal when both are present with equal ids, or when both are null.
   */
  private static boolean driversEqual(@Nullable DatabaseDriver a, @Nullable DatabaseDriver b) {
    if (a != null && b != null) return Comparing.equal(a.getId(), b.getId());
    return a == b;
  }

  /**
   * Checks both directions, treating a missing key as a null value. For example, {a=null} equals
   * an empty map, but {a=""} does not.
   */
  private static <K, V> boolean equals(@NotNull Map<K, V> m1, @NotNull Map<K, V> m2) {
    for (Map.Entry<K, V> entry : m1.entrySet()) {
      if (!Comparing.equal(entry.getValue(), m2.get(entry.getKey()))) return false;
    }
    for (Map.Entry<K, V> entry : m2.entrySet()) {
      if (!Comparing.equal(entry.getValue(), m1.get(entry.getKey()))) return false;
    }
    return true;
  }

  public void setAdditionalJdbcProperties(@NotNull Map<String, String> additionalJdbcProperties) {
    myAdditionalJdbcProperties.clear();
    myAdditionalJdbcProperties.putAll(additionalJdbcProperties);
  }

  @Override
  public @NotNull Map<String, String> getAdditionalJdbcProperties() {
    return this.myAdditionalJdbcProperties;
  }

  public boolean isAuthRequired() {
    return myAuthRequired;
  }

  @SuppressWarnings("unused")
  public void setAuthRequired(boolean authRequired) {
    myAuthRequired = authRequired;
  }

  public boolean isImported() {
    return myImported;
  }

  public boolean isConfiguredByUrl() {
    return myConfiguredByUrl;
  }

  public void setConfiguredByUrl(boolean configuredByUrl) {
    myConfiguredByUrl = configuredByUrl;
  }

  @NotNull
  public Map<String, String> getVmEnv() {
    return this.myVmEnv;
  }

  public void setVmEnv(@NotNull Map<String, String> vmEnv) {
    myVmEnv.clear();
    myVmEnv.putAll(vmEnv);
  }

  /**
   * Appends the driver's SQL dialect, or "unknown dialect" when there is no driver or the dialect
   * is empty.
   */
  @NotNull
  @Override
  public String toString() {
    String str = super.toString();
    String dialect = getDefaultDialect();
    str += (dialect != null && !dialect.isEmpty())? " (" + dialect + ")" : " (unknown dialect)";
    return str;
  }

  @Override
  @NotNull
  public DasModel getModel() {
    return myModel;
  }

  /**
   * Replacing the same instance does nothing. The listener is detached from the old modifiable
   * model before the swap so it stops notifying this source. A new BasicModel may adjust the
   * introspection scope. The modification count goes up and listeners are notified.
   */
  public void setModel(@NotNull DasModel model) {
    if (myModel == model) return;

    if (myModel instanceof BasicModModel) {
      ((BasicModModel)myModel).removeListener(myModelListener);
    }

    if (model instanceof BasicModel) {
      BasicModel basicModel = (BasicModel)model;
      myIntrospectionScope = DatabaseModelLoader.updateIntrospectionScope(basicModel, myIntrospectionScope, true);
    }

    myModel = model;
    incModificationCount();

    if (myModel instanceof BasicModModel) {
      ((BasicModModel)myModel).addListener(myModelListener);
    }

    fireModelChangedInEDT();
  }

  /**
   * Forwards every change of an attached modifiable model to this source's listeners, whatever was
   * created, modified or removed.
   */
  private final BasicModelListener myModelListener = (created, modified, removed) -> fireModelChangedInEDT();

  /**
   * Runs at once on the UI thread, otherwise later. Each listener is called in turn. Cancellation
   * is rethrown, while other exceptions are logged so the remaining listeners still run. No check
   * of isInBatch is made here.
   */
  private void fireModelChangedInEDT() {
    GuiUtils.invokeLaterIfNeeded(() -> {
      for (Listener listener : myDispatcher.getListeners()) {
        try {
          listener.dataSourceModelUpdated(this);
        }
        catch (ProcessCanceledException e) {
          throw e;
        }
        catch (Exception e) {
          LOG.error(logMessage(e));
        }
      }
    }, ModalityState.defaultModalityState());
  }

  public void addListener(@NotNull Listener listener) {
    myDispatcher.addListener(listener);
  }

  public void removeListener(@NotNull Listener listener) {
    myDispatcher.removeListener(listener);
  }

  /**
   * A modifiable model is cleared in place through DbImplUtil.performSrcOperation. Any other model
   * is swapped for an empty one through setModel, which notifies listeners.
   */
  public void clearModel() {
    BasicModModel basicModel = ObjectUtils.tryCast(myModel, BasicModModel.class);
    if (basicModel != null) {
      DbImplUtil.performSrcOperation(null, basicModel, TransactionGuard.getInstance().getContextTransaction(), false, basicModel::clearModel);
    }
    else {
      setModel(DasUtil.emptyModel());
    }
  }

  public void forgetCachedSchemas() {
    LOG.info(logMessage("forgetting cached schemas"));
    clearModel();
  }

  public interface Listener extends EventListener {
    void dataSourceModelUpdated(@NotNull LocalDataSource ds);
  }

  /**
   * The header, including its attributes and settings, comes before the model inside one
   * data-source node. The writer is flushed after the node is closed.
   */
  public void serialize(@Nullable Project project, @NotNull HierarchicalStreamWriter serializer, @NotNull SaveMode mode) {
    serializer.startNode(ELEMENT_NAME);
    serializeHeader(project, serializer, mode);

    if (mode.includeSchema()) {
      ModelSerializerKt.serialize(getModel(), serializer);
    }

    serializer.endNode();
    serializer.flush();
  }

  /**
   * Every attribute of the data-source node is added before its first child, since the writer
   * attaches attributes to the node opened last.
   */
  public void serializeHeader(Project project, @NotNull HierarchicalStreamWriter serializer, @NotNull SaveMode mode) {
    if (mode.includeConfig()) serializer.addAttribute("source", getSourceName());
    serializer.addAttribute("name", StringUtil.notNullize(getName()));

    if (mode.includeConfig()) {
      if (isReadOnly()) serializer.addAttribute("read-only", String.valueOf(isReadOnly()));
      if (shouldCheckOutdated()) serializer.addAttribute("check-outdated", String.valueOf(shouldCheckOutdated()));
      if (isSingleConnection()) serializer.addAttribute("single-connection", String.valueOf(isSingleConnection()));
      if (StringUtil.isNotEmpty(getGroupName())) serializer.addAttribute("group", getGroupName());
    }

    serializer.addAttribute("uuid", getUniqueId());

    if (mode.includeDatabaseInfo()) {
      DataSourceInfo info = getInfo();
      serializer.startNode("database-info");
      serializer.addAttribute("product", info.databaseVersion.name);
      serializer.addAttribute("version", info.databaseVersion.version);
      serializer.addAttribute("jdbc-version", StringUtil.notNullize(info.jdbcVersion));
      serializer.addAttribute("driver-name", info.driverVersion.name);
      serializer.addAttribute("driver-version", info.driverVersion.version);
      if (info.dbms != null) serializer.addAttribute("dbms", info.dbms.getName());
      // exact-version is written only when known. A missing attribute reads back as null, and
      // getVersion then recomputes it.
      if (info.exactVersion != null) serializer.addAttribute("exact-version", info.exactVersion.toString(1, Integer.MAX_VALUE));
      // A zero driver version is not written, so after reading it is null and
      // getExactDriverVersion asks for it again.
      if (info.exactDriverVersion != null && info.exactDriverVersion != Version.ZERO) {
        serializer.addAttribute("exact-driver-version", info.exactDriverVersion.toString(1, Integer.MAX_VALUE));
      }
      if (info.extraNameCharacters != null) {
        writeTag(serializer, "extra-name-characters", info.extraNameCharacters);
      }
      if (info.identifierQuoteString != null) {
        writeTag(serializer, "identifier-quote-string", info.identifierQuoteString);
      }
      serializer.endNode();

      // Written only when either part differs from the mixed casing. The reader uses the mixed
      // parts as defaults for missing attributes.
      if (info.casing.plain != DasUtil.CASING_MIXED.plain || info.casing.quoted != DasUtil.CASING_MIXED.quoted) {
        serializer.startNode("case-sensitivity");
        serializer.addAttribute("plain-identifiers", StringUtil.toLowerCase(info.casing.plain.name()));
        serializer.addAttribute("quoted-identifiers", StringUtil.toLowerCase(info.casing.quoted.name()));
        serializer.endNode();
      }
    }

    serializeHeaderInner(project, serializer, mode);
  }

  /**
   * Reads the full state, including schema and both kinds of config, from an XML character stream.
   */
  public void deserialize(Project project, Reader reader) {
    deserialize(project, new XppReader(reader, new MXParser()), SaveMode.ALL);
  }

  /**
   * Uses the guessed Dbms, or UNKNOWN when none can be guessed. The current introspection and
   * resolve scopes are passed in, so settings read before this node affect the result.
   */
  protected BasicModModel deserializeLegacyFormat(@Nullable Project project, @NotNull HierarchicalStreamReader reader) {
    Dbms dbms = ObjectUtils.chooseNotNull(DbImplUtil.guessDbms(getConnectionConfig()), Dbms.UNKNOWN);
    return LegacyDeserializer.deserialize(reader, DbSrcModelStorage.createFactory(project, getUniqueId()), dbms, getIntrospectionScope(), myResolveScope);
  }

  /**
   * Nested calls share one counter. Outer and inner calls step it 1, 2, 1, 0, and listeners get
   * one notification at 0. The finally block still notifies when the runnable throws.
   */
  public void performBatch(Runnable runnable) {
    myBatchCounter.incrementAndGet();
    try {
      runnable.run();
    }
    finally {
      if (myBatchCounter.decrementAndGet() == 0) {
        fireModelChangedInEDT();
      }
    }
  }

  void copyDatabaseInfo(@NotNull LocalDataSource other) {
    myInfo.copyFrom(other.getInfo());
  }

  public boolean isLoading() {
    return myLoading;
  }

  public boolean isInBatch() {
    return myBatchCounter.get() != 0;
  }

  public void setLoading(boolean loading) {
    myLoading = loading;
  }

  @Override
  @NotNull
  public LocalDataSource getDataSource() {
    return this;
  }

  @NotNull
  @Override
  public NameVersion getDatabaseVersion() {
    return getInfo().databaseVersion;
  }

  @NotNull
  public NameVersion getDriverVersion() {
    return getInfo().driverVersion;
  }

  public String getJDBCVersion() {
    return getInfo().jdbcVersion;
  }

  public Casing getCaseModes() {
    return getInfo().casing;
  }

  DataSourceInfo getInfo() {
    return myInfo;
  }

  /**
   * Parts each mode covers. ALL has schema, config, local config and database info. CONFIG has
   * config only. LOCAL_CONFIG has local config and info. WITHOUT_SCHEMA has both configs and info.
   * SCHEMA has schema and info.
   */
  public enum SaveMode {
    ALL, CONFIG, LOCAL_CONFIG, WITHOUT_SCHEMA, SCHEMA;

    public boolean includeSchema() {
      return this == ALL || this == SCHEMA;
    }

    public boolean includeConfig() {
      return this == ALL || this == CONFIG || this == WITHOUT_SCHEMA;
    }

    public boolean includeLocalConfig() {
      return this == ALL || this == LOCAL_CONFIG || this == WITHOUT_SCHEMA;
    }

    /**
     * Database info travels with the schema and with local config, so CONFIG alone carries none.
     */
    public boolean includeDatabaseInfo() {
      return includeSchema() || includeLocalConfig();
    }
  }

  /**
   * Where the password is kept. PERSIST, SESSION and NO have their own tag values. MEMORY has none
   * and is the result for any missing or unrecognized value.
   */
  public enum Storage {
    PERSIST, MEMORY, SESSION, NO;

    private static final String MASTER_KEY = "MASTER_KEY";
    private static final String FOR_SESSION = "SESSION";
    private static final String FORGET = "FORGET";

    public boolean isMemory() {
      return this == MEMORY || this == SESSION;
    }

    public boolean isPersisted() {
      return this == PERSIST;
    }

    public boolean isOneTime() {
      return this == NO;
    }

    @NotNull
    public static Storage orMem(@Nullable Storage value) {
      return value == null ? MEMORY : value;
    }

    /**
     * Comparison ignores case, so the lower-case values written by serialize map back to the same
     * constant.
     */
    public static Storage deserialize(@Nullable String value) {
      if (MASTER_KEY.equalsIgnoreCase(value)) return PERSIST;
      if (FOR_SESSION.equalsIgnoreCase(value)) return SESSION;
      if (FORGET.equalsIgnoreCase(value)) return NO;
      return MEMORY;
    }

    @Nullable
    public String serialize() {
      if (this == PERSIST) return StringUtil.toLowerCase(MASTER_KEY);
      if (this == SESSION) return StringUtil.toLowerCase(FOR_SESSION);
      if (this == NO) return StringUtil.toLowerCase(FORGET);
      return null;
    }
  }

  @Nullable
  public String getCodeStyleName() {
    return myCodeStyleName;
  }

  public void setCodeStyleName(@Nullable String codeStyleName) {
    myCodeStyleName = codeStyleName;
  }

  /**
   * Prefixes a message with the quoted name and the unique id, so log lines can be traced to one
   * data source.
   */
  @NotNull
  public String logMessage(@NotNull String message) {
    return "Data source \"" + getName() + "\" {" + getUniqueId() + "}: " + message;
  }

  @NotNull
  public String logMessage(@NotNull Throwable e) {
    return logMessage("exception " + e.getClass().getSimpleName() + ": " + e.getMessage());
  }
}

package com.intellij.database.console;

import com.intellij.database.dataSource.DataSourceSslConfiguration;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.run.ConsoleRunConfiguration;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ui.classpath.SimpleClasspathElement;

import java.net.URL;
import java.net.URLClassLoader;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import java.util.Properties;

import org.jetbrains.annotations.NotNull;

/**
 * What a data source's driver needs besides its own properties: the SSL settings and Windows (domain) authentication,
 * in the properties its driver reads.
 */
public class JdbcConsoleRunContext extends ConsoleRunConfiguration.RunContext {
  private static final String JTDS_DRIVER = "net.sourceforge.jtds.jdbc.Driver";

  private final LocalDataSource myDataSource;

  public JdbcConsoleRunContext(@NotNull LocalDataSource dataSource) {
    myDataSource = dataSource;
  }

  /**
   * The data source's driver: its class loaded from the driver's files (else from the application's classpath); with no driver
   * class set, the registered JDBC driver that accepts the data source's URL.
   */
  @Override
  public @NotNull Object createEntryPoint() throws Exception {
    String driverClass = myDataSource.getDriverClass();
    // DriverManager throws an SQLException when no registered driver accepts the URL.
    if (StringUtil.isEmpty(driverClass)) return DriverManager.getDriver(myDataSource.getUrl());
    List<URL> urls = new ArrayList<>();
    for (SimpleClasspathElement element : myDataSource.getClasspathElements()) {
      // Each classes root of the driver's files becomes one loader URL; a malformed one throws
      // MalformedURLException.
      for (String url : element.getClassesRootUrls()) urls.add(new URL(url));
    }
    ClassLoader parent = JdbcConsoleRunContext.class.getClassLoader();
    // With the plugin's loader as parent, classes the driver's files do not hold come from the
    // application's classpath.
    ClassLoader loader = urls.isEmpty() ? parent : new URLClassLoader(urls.toArray(new URL[0]), parent);
    // The class is initialized while loading, so its static initializer runs. It needs a
    // no-argument constructor.
    return Class.forName(driverClass, true, loader).getDeclaredConstructor().newInstance();
  }

  /**
   * Whether the data source connects through the jTDS driver.
   */
  public static boolean isJTds(@NotNull LocalDataSource dataSource) {
    // This is an exact match on the driver class name.
    return JTDS_DRIVER.equals(dataSource.getDriverClass());
  }

  /**
   * Adds the data source's SSL settings (when SSL is on) and its domain authentication (SQL Server) to the properties.
   */
  public static void addSslAndWinAuthProperties(@NotNull LocalDataSource dataSource, @NotNull Properties properties) {
    DataSourceSslConfiguration ssl = dataSource.getSslCfg();
    if (ssl != null && ssl.myEnabled) {
      if (dataSource.getDbms().isPostgres()) {
        properties.put("ssl", "true");
        // Without a CA certificate the connection is encrypted but the server is not verified.
        // With one, the server is verified against it.
        properties.put("sslmode", StringUtil.isEmpty(ssl.myCaCertPath) ? "require" : "verify-ca");
        putIfNotEmpty(properties, "sslrootcert", ssl.myCaCertPath);
        putIfNotEmpty(properties, "sslcert", ssl.myClientCertPath);
        putIfNotEmpty(properties, "sslkey", ssl.myClientKeyPath);
      }
      else if (dataSource.getDbms().isMysql()) {
        properties.put("useSSL", "true");
        // Without a CA certificate the server's certificate is trusted as given; with one, it is
        // verified.
        properties.put("sslMode", StringUtil.isEmpty(ssl.myCaCertPath) ? "trust" : "verify-ca");
        putIfNotEmpty(properties, "serverSslCert", ssl.myCaCertPath);
      }
    }
    // Domain authentication is applied only to Microsoft DBMS. jTDS reads useNTLMv2, other drivers
    // read integratedSecurity.
    if (dataSource.isDomainAuthentication() && dataSource.getDbms().isMicrosoft()) {
      if (isJTds(dataSource)) properties.put("useNTLMv2", "true");
      else properties.put("integratedSecurity", "true");
    }
  }

  private static void putIfNotEmpty(@NotNull Properties properties, @NotNull String key, String value) {
    // Null or empty paths are left unset, so the driver's own defaults apply.
    if (StringUtil.isNotEmpty(value)) properties.put(key, value);
  }
}

package com.intellij.database.dataSource;

import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A data source's SSL settings: whether SSL is used and the certificate and key files; kept as the
 * {@code <ssl-config>} node of the data source's settings.
 */
public class DataSourceSslConfiguration {
  private static final String NODE = "ssl-config";

  public String myCaCertPath;
  public String myClientCertPath;
  public String myClientKeyPath;
  public boolean myEnabled;

  public DataSourceSslConfiguration(String caCertPath, String clientCertPath, String clientKeyPath, boolean enabled) {
    myCaCertPath = caCertPath;
    myClientCertPath = clientCertPath;
    myClientKeyPath = clientKeyPath;
    myEnabled = enabled;
  }

  /**
   * Off and without files: nothing to keep.
   */
  public boolean isEmpty() {
    // Null and "" both count as no file.
    return !myEnabled && StringUtil.isEmpty(myCaCertPath) && StringUtil.isEmpty(myClientCertPath) && StringUtil.isEmpty(myClientKeyPath);
  }

  public boolean equalConfiguration(@NotNull DataSourceSslConfiguration o) {
    // nullize makes a null path and an empty one compare equal.
    return myEnabled == o.myEnabled &&
           Comparing.equal(StringUtil.nullize(myCaCertPath), StringUtil.nullize(o.myCaCertPath)) &&
           Comparing.equal(StringUtil.nullize(myClientCertPath), StringUtil.nullize(o.myClientCertPath)) &&
           Comparing.equal(StringUtil.nullize(myClientKeyPath), StringUtil.nullize(o.myClientKeyPath));
  }

  /**
   * Empty and missing configurations count as equal.
   */
  public static boolean equal(@Nullable DataSourceSslConfiguration c1, @Nullable DataSourceSslConfiguration c2) {
    boolean empty1 = c1 == null || c1.isEmpty();
    boolean empty2 = c2 == null || c2.isEmpty();
    // If either side is empty, they are equal only when both are; equalConfiguration only sees two
    // non-null, non-empty configurations.
    if (empty1 || empty2) return empty1 == empty2;
    return c1.equalConfiguration(c2);
  }

  public void serialize(@NotNull HierarchicalStreamWriter serializer) {
    serializer.startNode(NODE);
    LocalDataSource.writeTag(serializer, "ca-cert", myCaCertPath);
    LocalDataSource.writeTag(serializer, "client-cert", myClientCertPath);
    LocalDataSource.writeTag(serializer, "client-key", myClientKeyPath);
    LocalDataSource.writeTag(serializer, "enabled", String.valueOf(myEnabled));
    serializer.endNode();
  }

  /**
   * Reads the children of the {@code <ssl-config>} node the reader is on.
   */
  public static @NotNull DataSourceSslConfiguration deserialize(@NotNull HierarchicalStreamReader reader) {
    // Starts with "" paths and SSL off, so a child missing from the file leaves "" rather than
    // null.
    DataSourceSslConfiguration cfg = new DataSourceSslConfiguration("", "", "", false);
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      String name = reader.getNodeName();
      String value = reader.getValue();
      // Unknown child names are skipped. The moveUp after each moveDown keeps the reader on the
      // ssl-config node.
      if ("ca-cert".equals(name)) cfg.myCaCertPath = value;
      else if ("client-cert".equals(name)) cfg.myClientCertPath = value;
      else if ("client-key".equals(name)) cfg.myClientKeyPath = value;
      else if ("enabled".equals(name)) cfg.myEnabled = Boolean.parseBoolean(value);
      reader.moveUp();
    }
    return cfg;
  }
}

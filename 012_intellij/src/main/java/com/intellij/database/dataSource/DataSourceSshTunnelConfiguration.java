package com.intellij.database.dataSource;

import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A data source's SSH tunnel: the SSH host, port and user, the key file, and where its password is kept (the
 * password itself goes to the credential store, never here); kept as the {@code <ssh-properties>} node of the data
 * source's settings.
 */
public class DataSourceSshTunnelConfiguration {
  private static final String NODE = "ssh-properties";

  private boolean myEnabled;
  private @Nullable String myHost;
  /**
   * Port 22 when none is set; also the port deserialize falls back to when the stored one is
   * missing or not a number.
   */
  private int myPort = 22;
  private @Nullable String myUser;
  private @Nullable String myKeyFile;
  private @Nullable LocalDataSource.Storage myPasswordStorage;

  public boolean isEnabled() {
    return myEnabled;
  }

  public void setEnabled(boolean enabled) {
    myEnabled = enabled;
  }

  public @Nullable String getHost() {
    return myHost;
  }

  public void setHost(@Nullable String host) {
    myHost = host;
  }

  public int getPort() {
    return myPort;
  }

  public void setPort(int port) {
    myPort = port;
  }

  public @Nullable String getUser() {
    return myUser;
  }

  public void setUser(@Nullable String user) {
    myUser = user;
  }

  public @Nullable String getKeyFile() {
    return myKeyFile;
  }

  public void setKeyFile(@Nullable String keyFile) {
    myKeyFile = keyFile;
  }

  public @Nullable LocalDataSource.Storage getPasswordStorage() {
    return myPasswordStorage;
  }

  public void setPasswordStorage(@Nullable LocalDataSource.Storage storage) {
    myPasswordStorage = storage;
  }

  /**
   * Off and without a host: nothing to keep.
   */
  public boolean isEmpty() {
    // A disabled tunnel that still has a host is not empty, so its host is kept and compared.
    return !myEnabled && StringUtil.isEmpty(myHost);
  }

  public boolean equalConfiguration(@NotNull DataSourceSshTunnelConfiguration o) {
    // Null and "" count as the same host, user or key file. An unset password storage compares as
    // whatever Storage.orMem gives for null.
    return myEnabled == o.myEnabled &&
           myPort == o.myPort &&
           Comparing.equal(StringUtil.nullize(myHost), StringUtil.nullize(o.myHost)) &&
           Comparing.equal(StringUtil.nullize(myUser), StringUtil.nullize(o.myUser)) &&
           Comparing.equal(StringUtil.nullize(myKeyFile), StringUtil.nullize(o.myKeyFile)) &&
           LocalDataSource.Storage.orMem(myPasswordStorage) == LocalDataSource.Storage.orMem(o.myPasswordStorage);
  }

  /**
   * Empty and missing configurations count as equal.
   */
  public static boolean equal(@Nullable DataSourceSshTunnelConfiguration c1, @Nullable DataSourceSshTunnelConfiguration c2) {
    boolean empty1 = c1 == null || c1.isEmpty();
    boolean empty2 = c2 == null || c2.isEmpty();
    // If either side is empty, they are equal only when both are: null vs. a disabled, host-less
    // configuration is true. equalConfiguration is only reached with two non-null, non-empty
    // configurations.
    if (empty1 || empty2) return empty1 == empty2;
    return c1.equalConfiguration(c2);
  }

  public void serialize(@NotNull HierarchicalStreamWriter serializer) {
    serializer.startNode(NODE);
    LocalDataSource.writeTag(serializer, "enabled", String.valueOf(myEnabled));
    LocalDataSource.writeTag(serializer, "ssh-host", myHost);
    LocalDataSource.writeTag(serializer, "ssh-port", String.valueOf(myPort));
    LocalDataSource.writeTag(serializer, "user", myUser);
    LocalDataSource.writeTag(serializer, "ssh-key-file", myKeyFile);
    LocalDataSource.writeTag(serializer, "password-storage", myPasswordStorage == null ? null : myPasswordStorage.serialize());
    serializer.endNode();
  }

  /**
   * Reads the children of the {@code <ssh-properties>} node the reader is on.
   */
  public static @NotNull DataSourceSshTunnelConfiguration deserialize(@NotNull HierarchicalStreamReader reader,
                                                                      @NotNull LocalDataSource dataSource) {
    // Starts from the defaults (off, port 22, the rest null), so a child missing from the file
    // leaves its default.
    DataSourceSshTunnelConfiguration cfg = new DataSourceSshTunnelConfiguration();
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      String name = reader.getNodeName();
      String value = reader.getValue();
      // Unknown child names are skipped. Every moveDown is matched by the moveUp below, so the
      // reader ends each pass back on the ssh-properties node.
      if ("enabled".equals(name)) cfg.myEnabled = Boolean.parseBoolean(value);
      else if ("ssh-host".equals(name)) cfg.myHost = value;
      else if ("ssh-port".equals(name)) cfg.myPort = StringUtil.parseInt(value, 22);
      else if ("user".equals(name)) cfg.myUser = value;
      else if ("ssh-key-file".equals(name)) cfg.myKeyFile = value;
      else if ("password-storage".equals(name)) cfg.myPasswordStorage = LocalDataSource.Storage.deserialize(value);
      reader.moveUp();
    }
    return cfg;
  }
}

// Stand-in for the host IDE's remote-access framework: a kind of connection to a remote interpreter (SSH, a web deployment
// server, a Vagrant machine), the key its credentials are kept under, and how they are written to and read from settings.
package com.intellij.remote;

import com.intellij.openapi.util.Key;
import com.intellij.remote.ext.CredentialsTypeEx;
import org.jdom.Element;

import java.util.List;

public abstract class CredentialsType<T> {
  public static final CredentialsType<RemoteCredentialsHolder> SSH_HOST = new CredentialsType<>("SSH Credentials", "ssh://") {
    @Override
    public RemoteCredentialsHolder createCredentials() { return new RemoteCredentialsHolder(); }

    @Override
    public void save(RemoteCredentialsHolder credentials, Element element) { saveSsh(credentials, element); }

    @Override
    public RemoteCredentialsHolder load(Element element) { return loadSsh(new RemoteCredentialsHolder(), element); }
  };

  public static final CredentialsType<WebDeploymentCredentialsHolder> WEB_DEPLOYMENT = new CredentialsType<>("Web Deployment", "sftp://") {
    @Override
    public WebDeploymentCredentialsHolder createCredentials() { return new WebDeploymentCredentialsHolder(); }

    @Override
    public void save(WebDeploymentCredentialsHolder credentials, Element element) {
      element.setAttribute("WEB_SERVER_CONFIG_ID", credentials.getWebServerConfigId());
      element.setAttribute("WEB_SERVER_CONFIG_NAME", credentials.getWebServerConfigName());
      saveSsh(credentials.getSshCredentials(), element);
    }

    @Override
    public WebDeploymentCredentialsHolder load(Element element) {
      return new WebDeploymentCredentialsHolder(element.getAttributeValue("WEB_SERVER_CONFIG_ID"), element.getAttributeValue("WEB_SERVER_CONFIG_NAME"),
                                                loadSsh(new RemoteCredentialsHolder(), element));
    }
  };

  public static final CredentialsType<VagrantBasedCredentialsHolder> VAGRANT = new CredentialsType<>("Vagrant", "vagrant://") {
    @Override
    public VagrantBasedCredentialsHolder createCredentials() { return new VagrantBasedCredentialsHolder(); }

    @Override
    public void save(VagrantBasedCredentialsHolder credentials, Element element) {
      element.setAttribute("VAGRANT_FOLDER", credentials.getVagrantFolder());
      if (credentials.getMachineName() != null) element.setAttribute("VAGRANT_MACHINE_NAME", credentials.getMachineName());
    }

    @Override
    public VagrantBasedCredentialsHolder load(Element element) {
      return new VagrantBasedCredentialsHolder(element.getAttributeValue("VAGRANT_FOLDER"), element.getAttributeValue("VAGRANT_MACHINE_NAME"));
    }
  };

  /** The kinds this host knows, in the order a stored kind is looked for (before the registered kinds plug-ins add). */
  public static final List<CredentialsType<?>> TYPES = List.of(SSH_HOST, WEB_DEPLOYMENT, VAGRANT);

  private final String myName;
  private final String myPrefix;
  private final Key<T> myCredentialsKey;

  protected CredentialsType(String name, String prefix) {
    myName = name;
    myPrefix = prefix;
    myCredentialsKey = Key.create(name);
  }

  public String getName() { return myName; }

  /** The start of the home paths of interpreters reached this way. */
  public String getPrefix() { return myPrefix; }

  public boolean hasPrefix(String path) { return path != null && path.startsWith(myPrefix); }

  public Key<T> getCredentialsKey() { return myCredentialsKey; }

  public abstract T createCredentials();

  /** Writes the credentials (no passwords) as attributes of the element. */
  public abstract void save(T credentials, Element element);

  public abstract T load(Element element);

  /** The kind whose credentials the key keeps, or null. */
  public static CredentialsType<?> findByKey(Key<?> key) {
    for (CredentialsType<?> type : TYPES) if (type.getCredentialsKey() == key) return type;
    for (CredentialsTypeEx type : CredentialsTypeEx.EP_NAME.getExtensionList()) {
      if (((CredentialsType<?>)type).getCredentialsKey() == key) return (CredentialsType<?>)type;
    }
    return null;
  }

  /** The kind stored under the name, or null. */
  public static CredentialsType<?> findByName(String name) {
    for (CredentialsType<?> type : TYPES) if (type.getName().equals(name)) return type;
    for (CredentialsTypeEx type : CredentialsTypeEx.EP_NAME.getExtensionList()) {
      if (((CredentialsType<?>)type).getName().equals(name)) return (CredentialsType<?>)type;
    }
    return null;
  }

  static void saveSsh(RemoteCredentials credentials, Element element) {
    if (credentials.getHost() != null) element.setAttribute("HOST", credentials.getHost());
    element.setAttribute("PORT", String.valueOf(credentials.getPort()));
    if (credentials.getUserName() != null) element.setAttribute("USERNAME", credentials.getUserName());
    element.setAttribute("AUTH_TYPE", credentials.getAuthType().name());
    if (credentials.getPrivateKeyFile() != null) element.setAttribute("PRIVATE_KEY_FILE", credentials.getPrivateKeyFile());
  }

  static RemoteCredentialsHolder loadSsh(RemoteCredentialsHolder credentials, Element element) {
    credentials.setHost(element.getAttributeValue("HOST"));
    String port = element.getAttributeValue("PORT");
    credentials.setPort(port == null ? 22 : Integer.parseInt(port));
    credentials.setUserName(element.getAttributeValue("USERNAME"));
    String authType = element.getAttributeValue("AUTH_TYPE");
    credentials.setAuthType(authType == null ? AuthType.PASSWORD : AuthType.valueOf(authType));
    credentials.setPrivateKeyFile(element.getAttributeValue("PRIVATE_KEY_FILE"));
    return credentials;
  }

  @Override
  public String toString() { return myName; }
}

// Stand-in for the host IDE's remote-access framework: the credentials of a remote interpreter, of exactly one connection kind.
package com.intellij.remote;

import com.intellij.openapi.util.Key;
import com.intellij.remote.ext.CredentialsCase;
import org.jdom.Element;

import java.util.Objects;

public class RemoteConnectionCredentialsWrapper {
  private Key<?> myKey;
  private Object myCredentials;

  /** Keeps the credentials under the key of their kind, in place of the ones kept before. */
  public <C> void setCredentials(Key<C> key, C credentials) {
    myKey = key;
    myCredentials = credentials;
  }

  /** The kind of the kept credentials; SSH when none are kept yet. */
  public CredentialsType<?> getRemoteConnectionType() {
    CredentialsType<?> type = myKey == null ? null : CredentialsType.findByKey(myKey);
    return type == null ? CredentialsType.SSH_HOST : type;
  }

  /** The kept credentials object. */
  public Object getConnectionKey() { return myCredentials; }

  /** Hands the kept credentials to the case of their kind; the other cases are left alone. */
  @SuppressWarnings("unchecked")
  public void switchType(CredentialsCase<?>... cases) {
    CredentialsType<?> type = getRemoteConnectionType();
    for (CredentialsCase<?> c : cases) {
      if (c.getType() == type) {
        ((CredentialsCase<Object>)c).process(myCredentials);
        return;
      }
    }
  }

  public void copyTo(RemoteConnectionCredentialsWrapper to) {
    to.myKey = myKey;
    to.myCredentials = myCredentials;
  }

  /** Writes the kind's name and its credentials as attributes of the element. */
  @SuppressWarnings("unchecked")
  public void save(Element element) {
    CredentialsType<Object> type = (CredentialsType<Object>)getRemoteConnectionType();
    element.setAttribute("CREDENTIALS_TYPE", type.getName());
    if (myCredentials != null) type.save(myCredentials, element);
  }

  @SuppressWarnings("unchecked")
  public void load(Element element) {
    CredentialsType<Object> type = (CredentialsType<Object>)CredentialsType.findByName(element.getAttributeValue("CREDENTIALS_TYPE"));
    if (type == null) type = (CredentialsType<Object>)(CredentialsType<?>)CredentialsType.SSH_HOST;
    setCredentials(type.getCredentialsKey(), type.load(element));
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof RemoteConnectionCredentialsWrapper)) return false;
    RemoteConnectionCredentialsWrapper other = (RemoteConnectionCredentialsWrapper)o;
    if (myKey != other.myKey) return false;
    Element mine = new Element("c");
    Element theirs = new Element("c");
    save(mine);
    other.save(theirs);
    return mine.getAttributes().toString().equals(theirs.getAttributes().toString()) && secrets(myCredentials).equals(secrets(other.myCredentials));
  }

  /** The password and passphrase of the credentials (saving leaves them out). */
  private static String secrets(Object credentials) {
    if (credentials instanceof WebDeploymentCredentialsHolder) credentials = ((WebDeploymentCredentialsHolder)credentials).getSshCredentials();
    if (!(credentials instanceof RemoteCredentials)) return "";
    return ((RemoteCredentials)credentials).getPassword() + "\n" + ((RemoteCredentials)credentials).getPassphrase();
  }

  @Override
  public int hashCode() { return Objects.hashCode(myKey); }
}

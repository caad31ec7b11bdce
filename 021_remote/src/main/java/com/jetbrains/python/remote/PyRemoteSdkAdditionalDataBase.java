package com.jetbrains.python.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteConnectionCredentialsWrapper;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.ext.CredentialsCase;
import com.intellij.util.Consumer;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.plugins.remotesdk.RemoteSdkCredentialsProducerImpl;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a remote Python SDK keeps: how its machine is reached (one connection kind), the interpreter and helpers paths there,
 * whether it runs through sudo, and the SDK's own path mappings. Its credentials are those of the connection with these paths.
 */
public abstract class PyRemoteSdkAdditionalDataBase implements RemoteSdkAdditionalData<PyRemoteSdkCredentials> {
  private static final String INTERPRETER_PATH = "INTERPRETER_PATH";
  private static final String HELPERS_PATH = "HELPERS_PATH";
  private static final String RUN_AS_ROOT_VIA_SUDO = "RUN_AS_ROOT_VIA_SUDO";

  private String myInterpreterPath;
  private String myHelpersPath;
  private boolean myRunAsRootViaSudo;
  /**
   * Holds the one connection kind and its key. It is final, so copyTo fills it in rather than
   * replacing it.
   */
  private final RemoteConnectionCredentialsWrapper myWrapper = new RemoteConnectionCredentialsWrapper();
  /**
   * getPathMappings hands out this object itself, so changes made through it change the SDK's
   * mappings.
   */
  private PathMappingSettings myPathMappings = new PathMappingSettings();

  protected PyRemoteSdkAdditionalDataBase(@Nullable String interpreterPath, boolean runAsRootViaSudo) {
    myInterpreterPath = interpreterPath;
    myRunAsRootViaSudo = runAsRootViaSudo;
  }

  @Override public String getInterpreterPath() { return myInterpreterPath; }
  public void setInterpreterPath(String interpreterPath) { myInterpreterPath = interpreterPath; }
  @Override public String getHelpersPath() { return myHelpersPath; }
  @Override public void setHelpersPath(String helpersPath) { myHelpersPath = helpersPath; }
  @Override public boolean isRunAsRootViaSudo() { return myRunAsRootViaSudo; }

  @Override
  public PathMappingSettings getPathMappings() { return myPathMappings; }

  /**
   * Replaces the object that getPathMappings returns; callers who fetched it earlier keep the old
   * one.
   */
  public void setPathMappings(@NotNull PathMappingSettings pathMappings) { myPathMappings = pathMappings; }

  @Override
  public RemoteConnectionCredentialsWrapper connectionCredentials() { return myWrapper; }

  @Override
  public CredentialsType<?> getRemoteConnectionType() { return myWrapper.getRemoteConnectionType(); }

  @Override
  public <C> void setCredentials(Key<C> key, C credentials) { myWrapper.setCredentials(key, credentials); }

  @Override
  public void switchOnConnectionType(CredentialsCase<?>... cases) { myWrapper.switchType(cases); }

  /** The connection's address and the interpreter path, e.g. ssh://user@host:22/usr/bin/python3. */
  @Override
  public String getSdkId() { return connectionId() + myInterpreterPath; }

  private String connectionId() {
    // Tried in turn: plain credentials, a web deployment server, a Vagrant machine, then the
    // kind's own id. With no match, every SDK of the kind shares the kind's prefix as its id.
    Object credentials = myWrapper.getConnectionKey();
    if (credentials instanceof RemoteCredentials) return RemoteCredentialsHolder.getCredentialsString((RemoteCredentials)credentials);
    if (credentials instanceof com.intellij.remote.WebDeploymentCredentialsHolder) {
      return ((com.intellij.remote.WebDeploymentCredentialsHolder)credentials).getCredentialsId();
    }
    if (credentials instanceof com.intellij.remote.VagrantBasedCredentialsHolder) {
      return ((com.intellij.remote.VagrantBasedCredentialsHolder)credentials).getCredentialsId();
    }
    if (getRemoteConnectionType() instanceof com.intellij.remote.ext.CredentialsTypeEx) {
      return ((com.intellij.remote.ext.CredentialsTypeEx)getRemoteConnectionType()).getCredentialsId(credentials);
    }
    return getRemoteConnectionType().getPrefix();
  }

  @Override
  public PyRemoteSdkCredentials getRemoteSdkCredentials(boolean allowSynchronousInteraction) throws InterruptedException, ExecutionException {
    return getRemoteSdkCredentials(null, allowSynchronousInteraction);
  }

  @Override
  public PyRemoteSdkCredentials getRemoteSdkCredentials(@Nullable Project project, boolean allowSynchronousInteraction)
    throws InterruptedException, ExecutionException {
    // A new producer is made on each call, and withPaths adds this SDK's current paths to the
    // connection's credentials. Path changes therefore show up in later calls.
    return new RemoteSdkCredentialsProducerImpl<>(this::withPaths, myWrapper, true).getRemoteSdkCredentials(project, allowSynchronousInteraction);
  }

  @Override
  public void produceRemoteSdkCredentials(Consumer<PyRemoteSdkCredentials> consumer) {
    new RemoteSdkCredentialsProducerImpl<>(this::withPaths, myWrapper, true).produceRemoteSdkCredentials(consumer);
  }

  @Override
  public Object getRemoteSdkDataKey() { return myWrapper.getConnectionKey(); }

  /** The connection's sign-in with this SDK's paths. */
  private PyRemoteSdkCredentials withPaths(RemoteCredentials credentials) {
    PyRemoteSdkCredentialsHolder result = new PyRemoteSdkCredentialsHolder();
    result.copyFrom(credentials);
    result.setInterpreterPath(myInterpreterPath);
    result.setHelpersPath(myHelpersPath);
    result.setRunAsRootViaSudo(myRunAsRootViaSudo);
    return result;
  }

  /** Writes the paths, the connection and the SDK's path mappings as the SDK's additional element. */
  @Override
  public void save(Element rootElement) {
    // Null paths are left out and read back as null; the sudo flag is always written.
    if (myInterpreterPath != null) rootElement.setAttribute(INTERPRETER_PATH, myInterpreterPath);
    if (myHelpersPath != null) rootElement.setAttribute(HELPERS_PATH, myHelpersPath);
    rootElement.setAttribute(RUN_AS_ROOT_VIA_SUDO, String.valueOf(myRunAsRootViaSudo));
    myWrapper.save(rootElement);
    for (PathMappingSettings.PathMapping mapping : myPathMappings.getPathMappings()) {
      rootElement.addContent(new Element("mapping").setAttribute("local-root", mapping.getLocalRoot()).setAttribute("remote-root", mapping.getRemoteRoot()));
    }
  }

  protected void load(Element element) {
    myInterpreterPath = element.getAttributeValue(INTERPRETER_PATH);
    myHelpersPath = element.getAttributeValue(HELPERS_PATH);
    // A missing attribute parses as false.
    myRunAsRootViaSudo = Boolean.parseBoolean(element.getAttributeValue(RUN_AS_ROOT_VIA_SUDO));
    myWrapper.load(element);
    // Appends to the current mappings; fresh data, as loadRemote and copy make it, starts with
    // none.
    for (Object mapping : element.getChildren("mapping")) {
      myPathMappings.add(new PathMappingSettings.PathMapping(((Element)mapping).getAttributeValue("local-root"), ((Element)mapping).getAttributeValue("remote-root")));
    }
  }

  /** Gives the other data this one's paths, connection and mappings. */
  protected void copyTo(PyRemoteSdkAdditionalDataBase to) {
    to.myInterpreterPath = myInterpreterPath;
    to.myHelpersPath = myHelpersPath;
    to.myRunAsRootViaSudo = myRunAsRootViaSudo;
    myWrapper.copyTo(to.myWrapper);
    // The copy gets its own PathMappingSettings object, so calling setPathMappings on either one
    // leaves the other alone.
    to.myPathMappings = new PathMappingSettings(myPathMappings.getPathMappings());
  }
}

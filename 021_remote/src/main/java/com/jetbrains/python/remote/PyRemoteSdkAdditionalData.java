package com.jetbrains.python.remote;

import com.intellij.openapi.projectRoots.Sdk;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/**
 * The additional data of a remote Python SDK reached over SSH, a web deployment server or a Vagrant machine.
 */
public class PyRemoteSdkAdditionalData extends PyRemoteSdkAdditionalDataBase {
  public PyRemoteSdkAdditionalData(@Nullable String interpreterPath, boolean runAsRootViaSudo) {
    super(interpreterPath, runAsRootViaSudo);
  }

  public PyRemoteSdkAdditionalData(@Nullable String interpreterPath) {
    // Runs without sudo unless asked.
    this(interpreterPath, false);
  }

  /** Reads the data from the SDK's additional element. */
  @NotNull
  public static PyRemoteSdkAdditionalData loadRemote(@NotNull Sdk sdk, @NotNull Element element) {
    PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData(null);
    data.load(element);
    return data;
  }

  @NotNull
  public PyRemoteSdkAdditionalData copy() {
    // The null path is only a placeholder that copyTo overwrites along with everything else.
    PyRemoteSdkAdditionalData copy = new PyRemoteSdkAdditionalData(null);
    copyTo(copy);
    return copy;
  }

  public void copyTo(@NotNull PyRemoteSdkAdditionalData to) {
    super.copyTo(to);
  }

  /** Equal when the paths, sudo, connection and mappings are. */
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof PyRemoteSdkAdditionalData)) return false;
    PyRemoteSdkAdditionalData other = (PyRemoteSdkAdditionalData)o;
    return Objects.equals(getInterpreterPath(), other.getInterpreterPath()) && Objects.equals(getHelpersPath(), other.getHelpersPath()) &&
           isRunAsRootViaSudo() == other.isRunAsRootViaSudo() && connectionCredentials().equals(other.connectionCredentials()) &&
           getPathMappings().getPathMappings().equals(other.getPathMappings().getPathMappings());
  }

  /**
   * Only the paths are hashed. Data that is equal always has equal paths, so this agrees with
   * equals.
   */
  @Override
  public int hashCode() { return Objects.hash(getInterpreterPath(), getHelpersPath()); }
}

package com.jetbrains.python.remote;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkModificator;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.remote.RemoteSdkException;
import com.jetbrains.python.sdk.PythonSdkType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;
import java.util.Collection;

/**
 * Makes, names and sets up remote Python SDKs: the home path is the SDK id (the connection's address and the interpreter path), the
 * name is the one asked for or "Remote Python VERSION (HOME)", made unique among the SDKs.
 */
public class PyRemoteInterpreterFactory {
  private static final String REMOTE_PYTHON = "Remote Python";

  public Sdk createRemoteSdk(@Nullable Project project, @NotNull PyRemoteSdkAdditionalData data, @Nullable String sdkName,
                             @NotNull Collection<Sdk> existingSdks) throws RemoteSdkException {
    // Lenient: null when the answer can't be read as a version, and the SDK is then made without
    // one.
    String version = PyRemoteInterpreterUtil.getInterpreterVersion(project, data, true);
    // parseVersion only returns lines that start with "Python ", so cutting that prefix never
    // fails. For example, "Python 3.11.2" names the SDK "Remote Python 3.11.2 (HOME)".
    String name = sdkName != null ? sdkName : uniqueName(REMOTE_PYTHON + " " + (version == null ? "" : version.substring("Python ".length()) + " ") +
                                                         "(" + generateSdkHomePath(data) + ")", existingSdks);
    // The home path and the data are set inside create, so generateSdkHomePath(data) and the SDK's
    // home always agree.
    ProjectJdkImpl sdk = create(name, data);
    sdk.setVersionString(version);
    return sdk;
  }

  @NotNull
  public String generateSdkHomePath(@NotNull PyRemoteSdkAdditionalData data) { return data.getSdkId(); }

  /** An SDK whose machine was not reached yet (no version). */
  public Sdk createUnfinished(@NotNull PyRemoteSdkAdditionalData data, @NotNull Collection<Sdk> sdks) {
    return create(uniqueName(getDefaultUnfinishedName(), sdks), data);
  }

  public String getDefaultUnfinishedName() { return REMOTE_PYTHON; }

  @NotNull
  public String sdkName() { return REMOTE_PYTHON; }

  public boolean canSaveUnfinished() { return true; }

  /** Asks the interpreter its version for the SDK. */
  public void initSdk(@NotNull Sdk sdk, @Nullable Project project, @Nullable Component ownerComponent) throws RemoteSdkException {
    // Not lenient: an answer that is not a version throws here. The SDK's additional data must be
    // a PyRemoteSdkAdditionalData.
    String version = PyRemoteInterpreterUtil.getInterpreterVersion(project, (PyRemoteSdkAdditionalData)sdk.getSdkAdditionalData(), false);
    SdkModificator modificator = sdk.getSdkModificator();
    // The version reaches the SDK only once commitChanges runs.
    modificator.setVersionString(version);
    modificator.commitChanges();
  }

  private ProjectJdkImpl create(String name, PyRemoteSdkAdditionalData data) {
    ProjectJdkImpl sdk = new ProjectJdkImpl(name, PythonSdkType.TYPE_NAME);
    sdk.setHomePath(generateSdkHomePath(data));
    sdk.setSdkAdditionalData(data);
    return sdk;
  }

  private static String uniqueName(String name, Collection<Sdk> sdks) {
    String result = name;
    // Suffixes are built from the base name, not from the last try: "Remote Python", then "Remote
    // Python (1)", then "Remote Python (2)".
    for (int i = 1; containsName(sdks, result); i++) result = name + " (" + i + ")";
    return result;
  }

  private static boolean containsName(Collection<Sdk> sdks, String name) {
    for (Sdk sdk : sdks) if (name.equals(sdk.getName())) return true;
    return false;
  }
}

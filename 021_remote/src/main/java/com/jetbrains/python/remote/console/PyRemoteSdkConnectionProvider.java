/*
 * Offers the Python interpreters configured as remote as targets for SSH connections.
 * collectRemoteConnectors wraps each remote SDK in a RemoteInterpreterConnector, except those
 * whose credentials type has a Python contribution that cannot start remote processes.
 * getRemoteConnector handles two request types. DEFAULT_SDK resolves to the project's current
 * interpreter: the context module's SDK, or else the first module that has a Python SDK.
 * REMOTE_SDK resolves to a remote SDK matched by id. Every connector hands out credentials and a
 * key taken from the SDK's remote additional data.
 */
package com.jetbrains.python.remote.console;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteConnectionType;
import com.intellij.remote.RemoteConnector;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.intellij.util.Consumer;
import com.intellij.util.ObjectUtils;
import com.jetbrains.plugins.remotesdk.SshConnectionProvider;
import com.jetbrains.python.remote.PyCredentialsContribution;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PyRemoteSdkCredentials;
import com.jetbrains.python.sdk.PySdkUtil;
import com.jetbrains.python.sdk.PythonSdkType;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyRemoteSdkConnectionProvider implements SshConnectionProvider {
  @NotNull
  @Override
  public Collection<? extends RemoteConnector> collectRemoteConnectors() {
    return collectRemoteInterpreters();
  }

  /**
   * Builds one connector per SDK that PySdkUtil treats as remote, in getAllSdks order. If an SDK's
   * additional data is not a PyRemoteSdkAdditionalDataBase, it bypasses the filter below and is
   * still added.
   */
  private static List<RemoteConnector> collectRemoteInterpreters() {
    final List<RemoteConnector> result = Lists.newArrayList();
    for (final Sdk sdk : PythonSdkType.getAllSdks()) {
      if (PySdkUtil.isRemote(sdk)) {
        final PyRemoteSdkAdditionalDataBase data = ObjectUtils.tryCast(sdk.getSdkAdditionalData(), PyRemoteSdkAdditionalDataBase.class);
        if (data != null) {
          final CredentialsType<?> credentialsType = data.getRemoteConnectionType();
          // Skip interpreters whose credentials type cannot start remote processes
          final boolean sshNotSupported = FluentIterable.from(CredentialsLanguageContribution.EP_NAME.getExtensionList())
            .filter(contribution -> contribution != null && contribution.getType().equals(credentialsType))
            .filter(PyCredentialsContribution.class)
            .anyMatch(contribution -> contribution != null && !contribution.isRemoteProcessStartSupported());
          // This flag is true only when a contribution registered for the same credentials type is
          // a PyCredentialsContribution whose isRemoteProcessStartSupported returns false. A type
          // with no matching contribution, or with only non-Python ones, keeps the interpreter.
          if (sshNotSupported) {
            continue;
          }
        }
        result.add(new RemoteInterpreterConnector(sdk));
      }
    }
    return result;
  }

  /**
   * For DEFAULT_SDK, a current interpreter with PyRemoteSdkAdditionalData is wrapped in a
   * PyRemoteSdkConnector. Any other data shows a warning and yields null, and having no current
   * SDK or data yields null with no warning. For REMOTE_SDK, the first remote SDK with a matching
   * id is returned. Any other type, or no match, gives null.
   */
  @Nullable
  @Override
  public RemoteConnector getRemoteConnector(RemoteConnectionType type,
                                            @Nullable String id,
                                            Project project,
                                            Module module) {
    if (type == RemoteConnectionType.DEFAULT_SDK) {
      final SdkAdditionalData data = getCurrentSdkAdditionalData(project, module);
      if (data != null) {
        if (data instanceof PyRemoteSdkAdditionalData) {
          final PyRemoteSdkAdditionalData sdkAdditionalData = (PyRemoteSdkAdditionalData)data;
          return new PyRemoteSdkConnector(sdkAdditionalData);
        }
        else {
          Messages.showWarningDialog(project, "Current project interpreter is not remote", "No Host To Connect");
        }
      }
    }
    else if (type == RemoteConnectionType.REMOTE_SDK) {
      for (final Sdk sdk : PythonSdkType.getAllSdks()) {
        // The cast relies on every SDK accepted by isRemote carrying PyRemoteSdkAdditionalDataBase
        // data. StringUtil.equals treats two nulls as equal, so a null id matches an SDK whose id
        // is null.
        if (PySdkUtil.isRemote(sdk) && StringUtil.equals(id, getId((PyRemoteSdkAdditionalDataBase)sdk.getSdkAdditionalData()))) {
          return new RemoteInterpreterConnector(sdk);
        }
      }
    }
    return null;
  }

  @Nullable
  @Override
  public String getSettingCreationDescription() {
    return "add Python remote interpreter";
  }

  @Nls
  @NotNull
  @Override
  public String getRadioButtonDescription() {
    return "Default Remote Interpreter";
  }

  @NotNull
  @Override
  public RemoteConnectionType getTypeForConfigurable() {
    return RemoteConnectionType.DEFAULT_SDK;
  }

  /**
   * Shared by the REMOTE_SDK lookup and RemoteInterpreterConnector.getId, so a connector's id can
   * be passed back to getRemoteConnector to find the same SDK.
   */
  private static String getId(PyRemoteSdkAdditionalDataBase data) {
    return data.getSdkId();
  }

  /**
   * Returns null when neither the context module nor any project module has a Python SDK.
   */
  @Nullable
  private static SdkAdditionalData getCurrentSdkAdditionalData(Project project, Module contextModule) {
    final Pair<Sdk, Module> sdkAndModule = findCurrentSdk(project, contextModule);
    return sdkAndModule.first != null ? sdkAndModule.first.getSdkAdditionalData() : null;
  }

  /**
   * The context module's SDK is preferred; otherwise modules are scanned in ModuleManager order
   * and the first with a Python SDK wins, paired with that module. If nothing is found, the pair
   * holds a null SDK and the context module. Example: context module without an SDK, then modules
   * A (none) and B (SDK X), gives (X, B).
   */
  @NotNull
  private static Pair<Sdk, Module> findCurrentSdk(@NotNull final Project project, @Nullable final Module contextModule) {
    Sdk sdk = null;
    Module module = null;
    if (contextModule != null) {
      module = contextModule;
      sdk = PythonSdkType.findPythonSdk(module);
    }
    if (sdk == null) {
      for (Module m : ModuleManager.getInstance(project).getModules()) {
        if (PythonSdkType.findPythonSdk(m) != null) {
          sdk = PythonSdkType.findPythonSdk(m);
          if (sdk != null) {
            module = m;
            break;
          }
        }
      }
    }
    return Pair.create(sdk, module);
  }

  /**
   * Connector for one named remote SDK, always typed REMOTE_SDK. Its id, credentials and key all
   * come from the additional data read in the constructor.
   */
  private static class RemoteInterpreterConnector implements RemoteConnector {

    private final PyRemoteSdkAdditionalDataBase myRemoteData;
    private final Sdk mySdk;

    RemoteInterpreterConnector(Sdk sdk) {
      mySdk = sdk;
      // The reference is taken once, so if the SDK is later given a different additional-data
      // object, this connector still uses the old one.
      myRemoteData = (PyRemoteSdkAdditionalDataBase)sdk.getSdkAdditionalData();
    }

    @Override
    public String getId() {
      return PyRemoteSdkConnectionProvider.getId(myRemoteData);
    }

    @NotNull
    @Override
    public String getName() {
      return mySdk.getName();
    }

    @NotNull
    @Override
    public RemoteConnectionType getType() {
      return RemoteConnectionType.REMOTE_SDK;
    }

    @Override
    public void produceRemoteCredentials(final Consumer<? super RemoteCredentials> consumer) {
      // Credentials reach the consumer as PyRemoteSdkCredentials.
      myRemoteData.produceRemoteSdkCredentials(credentials -> consumer.consume(credentials));
    }

    @NotNull
    @Override
    public Object getConnectorKey() {
      return myRemoteData.getRemoteSdkDataKey();
    }

    /**
     * Returns the SDK name, so the connector shows as that name wherever it is rendered as text.
     */
    @Override
    public String toString() {
      return getName();
    }
  }
}

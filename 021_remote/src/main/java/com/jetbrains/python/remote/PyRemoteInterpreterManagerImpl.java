/*
 * Manages remote Python interpreters: it starts interpreter processes over SSH, builds path
 * mappers, creates and edits remote SDKs, picks a project synchronizer by connection type and lets
 * the user choose remote files. Process start-up opens an SSH connection, checks it, uploads
 * helpers, patches the command line, then launches an SSH exec whose handler shares the socket
 * provider used for patching. Path mappers are built by appendBasicMappings, which stacks mappings
 * in a fixed order. The SDK-factory methods are forwarded to one PyRemoteInterpreterFactory held
 * in a field. getSynchronizer is also what createServerBrowserForm relies on to decide whether a
 * server browser can be built.
 */
package com.jetbrains.python.remote;

import com.google.common.base.Function;
import com.google.common.util.concurrent.ListenableFuture;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.projectRoots.SdkModificator;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.PathMappingProvider;
import com.intellij.remote.RemoteConnectionCredentialsWrapper;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.remote.RemoteSdkCredentialsProducer;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remote.RemoteSdkFactory;
import com.intellij.remote.VagrantSupport;
import com.intellij.ssh.ConnectionBuilder;
import com.intellij.ssh.RemoteCredentialsUtil;
import com.intellij.ssh.interaction.ConnectionOwnerFactory;
import com.intellij.ssh.process.SshExecProcess;
import com.intellij.util.ArrayUtil;
import com.intellij.util.NullableConsumer;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.plugins.remotesdk.RemoteSdkCredentialsProducerImpl;
import com.jetbrains.plugins.remotesdk.RemoteSdkSessionUtil;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;
import com.jetbrains.plugins.remotesdk.ui.RemoteMappingsManager;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserDialog;
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserForm;
import com.jetbrains.python.console.PyConsoleProcessHandler;
import com.jetbrains.python.console.PydevConsoleCommunication;
import com.jetbrains.python.console.PythonConsoleView;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.remote.console.PyRemoteConsoleProcessHandler;
import com.jetbrains.python.sdk.skeletons.PySkeletonGenerator;

import java.awt.Component;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JPanel;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PyRemoteInterpreterManagerImpl extends PythonRemoteInterpreterManager implements RemoteSdkFactory<PyRemoteSdkAdditionalData> {
  /**
   * Server key prefix used together with the SDK id to look up the project's user-defined mappings
   * in RemoteMappingsManager.
   */
  public static final String PYTHON_PREFIX = "python";
  /**
   * Every RemoteSdkFactory method below (createRemoteSdk, generateSdkHomePath, createUnfinished
   * and the rest) forwards to this single instance, so its state, if any, is shared across those
   * calls.
   */
  private final PyRemoteInterpreterFactory myRemoteInterpreterFactory = new PyRemoteInterpreterFactory();

  @Override
  public ProcessHandler startRemoteProcess(@Nullable Project project,
                                                         @NotNull PyRemoteSdkCredentials data,
                                                         @NotNull GeneralCommandLine commandLine,
                                                         @NotNull PyRemotePathMapper pathMapper) throws RemoteSdkException {
    // The static implementation returns a PyRemoteProcessHandler, which is handed back here under
    // the wider ProcessHandler type.
    return startRemoteProcessImpl(project, data, commandLine, pathMapper);
  }

  @NotNull
  private static PyRemoteProcessHandler startRemoteProcessImpl(@Nullable Project project,
                                                               @NotNull PyRemoteSdkCredentials data,
                                                               @NotNull GeneralCommandLine commandLine,
                                                               @NotNull PyRemotePathMapper pathMapper) throws RemoteSdkException {
    // One connection builder serves the connection check, the socket provider and the process
    // start, so all three use the same connection settings.
    final ConnectionBuilder connectionBuilder = RemoteCredentialsUtil.connectionBuilder(data, project);
    // The connection is checked before any helper upload or command-line patching happens, so
    // those later steps run only after this call returns.
    RemoteSdkSessionUtil.checkConnection(connectionBuilder, project);
    PyRemoteProcessUtil.uploadAllHelpers(data, project);
    final PyRemoteSocketToLocalHostProvider sshRemoteSocketProvider = PyRemoteSocketToLocalHostProviderFactory.ssh(connectionBuilder, data);
    // The socket provider created just above is used both to patch the command line here and by
    // the handler below, so both work through the same provider instance.
    PySshCommandLineStateUtil.patchCommandLineForSshSession(commandLine, data, pathMapper, sshRemoteSocketProvider);

    // Done after patching, so any exe path the caller set on the command line is replaced by the
    // interpreter path from the credentials.
    commandLine.setExePath(data.getInterpreterPath());

    // A pseudo-terminal is requested for the SSH exec before the process is started.
    SshExecProcess process = RemoteCredentialsUtil.processBuilder(connectionBuilder, commandLine)
                                                  .withAllocatePty(true)
                                                  .start();

    PyRemoteProcessHandler handler = PyRemoteProcessHandler.createProcessHandler(process, data, commandLine, pathMapper, sshRemoteSocketProvider);

    return handler;
  }

  /**
   * Returns null unless the SDK's synchronizer can be taken as a
   * PyDeploymentBasedProjectSynchronizer; otherwise it pairs a supplier of the chosen remote path
   * with the browser's panel.
   */
  @Nullable
  public Pair<Supplier<String>, JPanel> createServerBrowserForm(@NotNull Sdk remoteSdk) throws ExecutionException, InterruptedException {
    final PyDeploymentBasedProjectSynchronizer synchronizer =
      PyUtil.as(getSynchronizer(remoteSdk), PyDeploymentBasedProjectSynchronizer.class);
    if (synchronizer == null) {
      return null;
    }
    final Deployable deployable = synchronizer.createDeployable();
    final ServerBrowserForm form = new ServerBrowserForm(deployable, true, FileTransferConfig.Origin.Default, null, null, true);
    // The form is registered with the application as its disposal parent rather than with any
    // dialog, so its lifetime is bounded by the application's.
    Disposer.register(ApplicationManager.getApplication(), form);
    // The selection is read each time the supplier is called, not when the form is built; with
    // nothing selected it yields an empty string, never null.
    return Pair.create((Supplier<String>)() -> {
      final WebServerConfig.RemotePath selection = form.getSelection();
      return selection != null ? selection.path : "";
    }, form.getContentPane());
  }


  @Override
  public ListenableFuture<?> uploadHelpersAsync(@Nullable Sdk sdk,
                                                @Nullable Project project,
                                                @Nullable Component component,
                                                @NotNull RemoteSdkCredentials credentials,
                                                boolean uploadOnSnapshot) {

    return PyHelpersUpload.uploadAllHelpers(sdk, project, component, credentials, uploadOnSnapshot);
  }

  @Override
  @NotNull
  public PyRemotePathMapper setupMappings(@Nullable Project project,
                                          @NotNull PyRemoteSdkAdditionalDataBase data,
                                          @Nullable PyRemotePathMapper pathMapper) {
    // Same as appendBasicMappings: the mapper passed in is cloned first, and the mappings are
    // added to that clone.
    return appendBasicMappings(project, pathMapper, data);
  }

  @NotNull
  public SdkAdditionalData loadRemoteSdkData(Sdk sdk, Element additional) {
    return PyRemoteSdkAdditionalData.loadRemote(sdk, additional);
  }

  @Override
  public PyConsoleProcessHandler createConsoleProcessHandler(@NotNull Process process,
                                                             PythonConsoleView view,
                                                             PydevConsoleCommunication consoleCommunication,
                                                             @NotNull String commandLine,
                                                             Charset defaultCharset,
                                                             PyRemotePathMapper pathMapper,
                                                             PyRemoteSocketToLocalHostProvider remoteSocketProvider) {
    return new PyRemoteConsoleProcessHandler(process, view, consoleCommunication, commandLine, defaultCharset, pathMapper, remoteSocketProvider);
  }

  @NotNull
  public RemoteSdkCredentialsProducer<PyRemoteSdkCredentials> getRemoteSdkCredentialsProducer(Function<RemoteCredentials,PyRemoteSdkCredentials> credentialsTransformer,
                                                                                              RemoteConnectionCredentialsWrapper connectionWrapper) {
    return new RemoteSdkCredentialsProducerImpl(credentialsTransformer, connectionWrapper, true);
  }


  @Override
  public Sdk createRemoteSdk(@Nullable Project project,
                             @NotNull PyRemoteSdkAdditionalData data,
                             @Nullable String sdkName,
                             Collection<Sdk> existingSdks) throws RemoteSdkException {
    return myRemoteInterpreterFactory.createRemoteSdk(project, data, sdkName, existingSdks);
  }

  @Override
  public String generateSdkHomePath(@NotNull PyRemoteSdkAdditionalData data) {
    return myRemoteInterpreterFactory.generateSdkHomePath(data);
  }

  @Override
  public Sdk createUnfinished(PyRemoteSdkAdditionalData data, Collection<Sdk> sdks) {
    return myRemoteInterpreterFactory.createUnfinished(data, sdks);
  }

  public String getDefaultUnfinishedName() {
    return myRemoteInterpreterFactory.getDefaultUnfinishedName();
  }

  @NotNull
  public String sdkName() {
    return myRemoteInterpreterFactory.sdkName();
  }

  public boolean canSaveUnfinished() {
    return myRemoteInterpreterFactory.canSaveUnfinished();
  }

  public void initSdk(@NotNull Sdk sdk, @Nullable Project project, @Nullable Component ownerComponent) throws RemoteSdkException {
    myRemoteInterpreterFactory.initSdk(sdk, project, ownerComponent);
  }

  /**
   * Mappings are added in this order: helpers, the SDK's own mappings as SYS_PATH, then, only with
   * a project, the user-defined mappings and each suitable provider's replicated folders. With a
   * null project, for example, the result holds only the helpers and SYS_PATH entries.
   */
  @NotNull
  public static PyRemotePathMapper appendBasicMappings(@Nullable Project project,
                                                       @Nullable PyRemotePathMapper pathMapper,
                                                       RemoteSdkAdditionalData data) {
    // Works on the result of cloneMapper, so the caller's mapper object is not the one filled in
    // below.
    PyRemotePathMapper newPathMapper = PyRemotePathMapper.cloneMapper(pathMapper);
    addHelpersMapping(data, newPathMapper);
    newPathMapper.addAll(data.getPathMappings().getPathMappings(), PyRemotePathMapper.PyPathMappingType.SYS_PATH);
    if (project != null) {
      // User mappings are keyed per project by the "python" prefix plus this SDK's id; null means
      // nothing is stored for that key, and that step is skipped.
      final RemoteMappingsManager.Mappings mappings = RemoteMappingsManager.getInstance(project).getForServer(PYTHON_PREFIX, data.getSdkId());
      if (mappings != null) {
        final List<PathMappingSettings.PathMapping> pathMappings = mappings.getSettings();
        newPathMapper.addAll(pathMappings, PyRemotePathMapper.PyPathMappingType.USER_DEFINED);
      }
      // Every provider that PathMappingProvider reports as suitable for this data contributes its
      // mappings, all tagged REPLICATED_FOLDER.
      for (PathMappingProvider provider : PathMappingProvider.getSuitableMappingProviders(data)) {
        PathMappingSettings pathMappingsSettings = provider.getPathMappingSettings(project, data);
        newPathMapper.addAll(pathMappingsSettings.getPathMappings(), PyRemotePathMapper.PyPathMappingType.REPLICATED_FOLDER);
      }
    }
    return newPathMapper;
  }

  /**
   * The dialog is built from the project when there is one, otherwise from the parent component.
   * The callback runs only when the user confirms the dialog, and it receives whatever getSdk
   * returns.
   */
  public void addRemoteSdk(Project project, Component parentComponent, Collection<Sdk> allSdks, final NullableConsumer<Sdk> sdkCreatedCallback) {
    final PyCreateRemoteInterpreterDialog dlg;
    if (project != null) {
      dlg = new PyCreateRemoteInterpreterDialog(project, allSdks);
    } else {
      dlg = new PyCreateRemoteInterpreterDialog(parentComponent, allSdks);
    }

    if (dlg.showAndGet()) {
      final Sdk sdk = dlg.getSdk();
      sdkCreatedCallback.consume(sdk);
    }
  }


  /**
   * Returns true only when the user confirms and the edited SDK differs from the current one in
   * additional data or name. In that case the new values are written into the existing data object
   * and the modificator. An unsupported credentials type shows an error and returns false.
   * Non-remote data throws IllegalStateException.
   */
  public boolean editSdk(@NotNull Project project, @NotNull SdkModificator sdkModificator, Collection<Sdk> sdks) {
    if (sdkModificator.getSdkAdditionalData() instanceof PyRemoteSdkAdditionalData) {
      PyRemoteSdkAdditionalData data = ((PyRemoteSdkAdditionalData)sdkModificator.getSdkAdditionalData());
      final CredentialsType credentialsType = data.connectionCredentials().getRemoteConnectionType();
      // Checked before any dialog opens, so an SDK whose credentials type Python does not support
      // never reaches the editor.
      if(!RemoteSdkUtil.isCredentialsTypeSupportedForLanguage(credentialsType, PyCredentialsContribution.class)) {
        RemoteSdkUtil.showCannotLoadCredentialsErrorDialog(project, StringUtil.notNullize(sdkModificator.getName()), credentialsType);
        return false;
      }

      // A specialised editor for this data is used when PyRemoteSdkEditor supplies one; otherwise
      // the generic create dialog is opened in editing mode.
      PyEditRemoteInterpreterDialog dialog = PyRemoteSdkEditor.Companion.sdkEditor(data, project, sdks);
      if (dialog == null) {
        dialog = new PyCreateRemoteInterpreterDialog(project, sdks);
      }

      // The dialog is seeded with the current data and name before it is shown, so it opens on the
      // existing values.
      dialog.setEditing(data);
      dialog.setSdkName(sdkModificator.getName());
      if (dialog.showAndGet()) {
        Sdk newSdk = dialog.getSdk();
        PyRemoteSdkAdditionalData newData = (PyRemoteSdkAdditionalData)newSdk.getSdkAdditionalData();
        // If the new SDK carries no additional data, nothing is copied and the method falls
        // through to return false.
        if (newData != null) {
          // Compare fields
          if (!newData.equals(data) || !newSdk.getName().equals(sdkModificator.getName())) {
            // The new values are copied into the data object the modificator already holds, rather
            // than swapping in the new object.
            newData.copyTo(data);
            sdkModificator.setName(newSdk.getName());
            sdkModificator.setHomePath(newSdk.getHomePath());
            return true;
          }

        }

      }
      return false;
    }
    else {
      throw new IllegalStateException("Not implemented yet");
    }
  }

  public PySkeletonGenerator createRemoteSkeletonGenerator(@Nullable Project remoteProject, Component parent, @NotNull Sdk sdk,
                                                                        String skeletonsPath) throws ExecutionException {
    // The generator factory is chosen from this SDK's additional data, which is cast to
    // PyRemoteSdkAdditionalData first.
    final PyRemoteSdkAdditionalData sdkAdditionalData = (PyRemoteSdkAdditionalData)sdk.getSdkAdditionalData();
    return PyRemoteSkeletonGeneratorFactory.getInstance(sdkAdditionalData).
      createRemoteSkeletonGenerator(remoteProject, parent, sdk, skeletonsPath);
  }

  public boolean ensureCanWrite(RemoteSdkCredentials data,
                                String dir) {
    // The connection owner is created with a null argument and reports through dialog messages
    // while the write check runs.
    return RemoteSdkUtil.ensureCanWriteFile(ConnectionOwnerFactory.createConnectionOwnerWithDialogMessages(null), data, dir);
  }

  @Nullable
  public PyProjectSynchronizer getSynchronizer(@NotNull Sdk sdk) {
    final PyRemoteSdkAdditionalData remoteSdkAdditionalData =
      PyUtil.as(sdk.getSdkAdditionalData(), PyRemoteSdkAdditionalData.class);
    if (remoteSdkAdditionalData == null) return null;

    CredentialsType<?> type = remoteSdkAdditionalData.getRemoteConnectionType();

    if (type.equals(CredentialsType.SSH_HOST)) {
      return new PySshProjectSynchronizer(sdk);
    }
    else if (type.equals(CredentialsType.WEB_DEPLOYMENT)) {
      return PyWebDeploymentProjectSynchronizer.newInstance(sdk);
    } else if (type.equals(CredentialsType.VAGRANT)) {
      return new PyVagrantProjectSynchronizer(sdk);
    }

    final PyProjectSynchronizer synchronizer = PyProjectSynchronizerProvider.Companion.find(type, sdk);
    return synchronizer != null ? synchronizer : PyUnknownProjectSynchronizer.INSTANCE;
  }

  public void copyFromRemote(Sdk sdk,
                             @NotNull Project project,
                             RemoteSdkCredentials data,
                             List<PathMappingSettings.PathMapping> mappings) {
    PyHelpersDownload.downloadFromRemote(project, /*sdk*/null, data, mappings);
  }

  @Override
  public void runVagrant(@NotNull String vagrantFolder, @Nullable String machineName) throws ExecutionException {
    final VagrantSupport vs = VagrantSupport.getInstance();
    // Without a VagrantSupport instance the call fails with IllegalStateException instead of
    // running anything.
    if (vs != null) {
      vs.runVagrant(vagrantFolder, machineName);
    } else {
     throw new IllegalStateException("Vagrant Support unavailable");
    }
  }

  public String getInterpreterVersion(@Nullable final Project project,
                                      final PyRemoteSdkAdditionalDataBase data) throws RemoteSdkException {
    return PyRemoteInterpreterUtil.getInterpreterVersion(project, (PyRemoteSdkAdditionalData)data, true);
  }


  /**
   * Returns a one-element array with the chosen path, or an empty array when the dialog is
   * cancelled or no path is picked. The result is never null.
   */
  @NotNull
  public String[] chooseRemoteFiles(@NotNull Project project,
                                    @NotNull PyRemoteSdkAdditionalDataBase data,
                                    boolean foldersOnly) throws ExecutionException, InterruptedException {

    // A chooser from PyRemoteSdkEditor is tried only for PyRemoteSdkAdditionalData. Other data
    // types, or a missing chooser, fall through to the generic server browser.
    if (data instanceof PyRemoteSdkAdditionalData) {
      final PyRemoteFilesChooser filesChooser = PyRemoteSdkEditor.Companion.filesChooser((PyRemoteSdkAdditionalData)data);
      if (filesChooser != null) {
        return filesChooser.chooseRemoteFiles(project, data, foldersOnly);
      }
    }
    //noinspection deprecation
    final Deployable deployable = RemoteSdkUtil.createDeployable(data.getRemoteSdkCredentials(false));
    final ServerBrowserDialog d = new ServerBrowserDialog(project, deployable, "Choose Remote Path", foldersOnly,
                                                          FileTransferConfig.Origin.Default, null);
    d.show();
    if (d.isOK()) {
      final WebServerConfig.RemotePath path = d.getPath();
      if (path != null) {
        return new String[]{path.path};
      }
    }
    return ArrayUtil.EMPTY_STRING_ARRAY;
  }
}

/*
 * Holds the settings of a Docker deployment run configuration: the build source, image tag,
 * container name, run and build options, and lists of port bindings, links, volumes, environment
 * variables and build arguments. The xmlb annotations steer how the settings are persisted.
 * checkConfiguration first delegates to a singleton source type. It then checks that a
 * container-settings JSON file forwards the debug port, and if not it raises a warning whose quick
 * fix edits or creates that file. Both the check and the fix walk HostConfig, then PortBindings,
 * through the DebugConfigChecker template. A read-only subclass fails on anything missing, and a
 * writing subclass inserts what is missing. A deprecated helper converts source files to and from
 * the stored, preferably project-relative, path form.
 */
package com.intellij.docker;

import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.docker.agent.settings.DockerLinkImpl;
import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.configurations.RuntimeConfigurationWarning;
import com.intellij.json.psi.JsonArray;
import com.intellij.json.psi.JsonElementGenerator;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.json.psi.JsonValue;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.fileChooser.FileSaverDescriptor;
import com.intellij.openapi.fileChooser.FileSaverDialog;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWrapper;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfigurationBase;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xmlb.annotations.AbstractCollection;
import com.intellij.util.xmlb.annotations.OptionTag;
import com.intellij.util.xmlb.annotations.Transient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerDeploymentConfiguration extends DeploymentConfigurationBase<DockerDeploymentConfiguration> {
  private static final Logger LOG = Logger.getInstance(DockerDeploymentConfiguration.class);
  @NonNls private static final String HOST_CONFIG_PROPERTY = "HostConfig";
  @NonNls private static final String PORT_BINDINGS_PROPERTY = "PortBindings";
  @NonNls private static final String HOST_PORT_PROPERTY = "HostPort";

  /**
   * Stored exactly as given; when set through ProjectAwareHelper it is system-independent and
   * relative to the project base directory when possible.
   */
  private String mySourceFilePath;
  private String myContextFolderPath;
  private boolean myBuildOnly; // Build only images for execution
  private String myImageTag;
  private String myContainerName;

  // Run options
  private String myJSONFilePath;
  private Integer myDebugPort;
  private String myEntrypoint;
  private String myCommand;
  private List<DockerPortBindingImpl> myPortBindings = new ArrayList<>();
  private boolean myPublishAllPorts;
  private List<DockerLinkImpl> myLinks = new ArrayList<>();
  private List<DockerVolumeBindingImpl> myVolumeBindings = new ArrayList<>();
  private List<DockerEnvVarImpl> myEnvVars = new ArrayList<>();
  private List<DockerEnvVarImpl> myBuildArgs = new ArrayList<>();
  private String myRunCliOptions;
  private String myBuildCliOptions;
  private boolean myLinksExpanded = false;
  private boolean myVolumeBindingsExpanded = false;
  private boolean myEnvVarsExpanded = false;
  private boolean myPortBindingsExpanded = false;

  // Secondary source files. Paths are stored relative to the project base directory when possible.
  private List<String> mySecondarySourceFiles = new ArrayList<>();

  // DockerCompose services
  private List<String> myServices = new ArrayList<>();

  public String getImageTag() {
    return myImageTag;
  }

  public void setImageTag(String imageTag) {
    // Surrounding whitespace is trimmed, so a tag typed with stray spaces is stored without them.
    this.myImageTag = StringUtil.trim(imageTag);
  }

  public String getContainerName() {
    return myContainerName;
  }

  public void setContainerName(String containerName) {
    this.myContainerName = StringUtil.trim(containerName);
  }

  public String getSourceFilePath() {
    return mySourceFilePath;
  }

  public void setSourceFilePath(String path) {
    mySourceFilePath = path;
  }

  public String getJSONFilePath() {
    return myJSONFilePath;
  }

  public void setJSONFilePath(String JSONFilePath) {
    myJSONFilePath = JSONFilePath;
  }

  /**
   * The option is persisted under the name "commandLineOptions" rather than a name derived from
   * the getter.
   */
  @OptionTag("commandLineOptions")
  public String getRunCliOptions() {
    return myRunCliOptions;
  }

  public void setRunCliOptions(String runCliOptions) {
    this.myRunCliOptions = runCliOptions;
  }

  public String getBuildCliOptions() {
    return myBuildCliOptions;
  }

  public void setBuildCliOptions(String buildCliOptions) {
    this.myBuildCliOptions = buildCliOptions;
  }

  /**
   * Transient keeps the serializer from writing this derived view; only the system-independent
   * myJSONFilePath is persisted. A null path is converted as an empty string.
   */
  @Transient
  public String getSystemDependentJSONFilePath() {
    return FileUtil.toSystemDependentName(StringUtil.notNullize(getJSONFilePath()));
  }

  @Transient
  public void setSystemDependentJSONFilePath(String JSONFilePath) {
    setJSONFilePath(FileUtil.toSystemIndependentName(JSONFilePath));
  }

  public Integer getDebugPort() {
    return myDebugPort;
  }

  public void setDebugPort(Integer debugPort) {
    myDebugPort = debugPort;
  }

  public String getContextFolderPath() {
    return myContextFolderPath;
  }

  public void setContextFolderPath(String path) {
    myContextFolderPath = path;
  }

  @Override
  public void checkConfiguration(RemoteServer<?> server,
                                 DeploymentSource deploymentSource,
                                 Project project)
    throws RuntimeConfigurationException {
    assert deploymentSource != null;
    assert project != null;

    // Only singleton source types add their own validation; any other source type goes straight to
    // the debug-port check.
    if (deploymentSource.getType() instanceof DockerSingletonDeploymentSourceType) {
      DockerSingletonDeploymentSourceType typeImpl =
        (DockerSingletonDeploymentSourceType)deploymentSource.getType();
      typeImpl.checkDeploymentConfiguration(project, this);
    }

    // The debug port check runs only when a debug port is set. Throwing a warning rather than an
    // error lets the user run anyway or apply the attached quick fix.
    if (myDebugPort != null && !hasDebugPortForwarding(project)) {
      throw new RuntimeConfigurationWarning(
        "Debug port forwarding not found", () -> addDebugPortForwarding(project));
    }
  }

  private boolean hasDebugPortForwarding(Project project) {
    return getRemoteDebugPort(project) != null;
  }

  /**
   * Returns the container-side port whose binding maps the debug port to the host, or null when no
   * JSON file is configured or anything along the path is missing. For example, with debug port
   * 5005 and PortBindings {"8000/tcp": [{"HostPort": "5005"}]}, it returns "8000".
   */
  public String getRemoteDebugPort(Project project) {
    if (StringUtil.isEmpty(myJSONFilePath)) return null;
    try {
      JsonObject root = loadContainerConfig(project);
      // This read-only checker throws on any missing property or binding, so it never edits the
      // file. Because a missing binding throws, check never returns null here and the split below
      // always has a name to work on.
      JsonProperty property = new DebugConfigChecker() {
        @Override
        protected JsonProperty createProperty(JsonObject parent, String propertyName)
          throws CheckException {
          throw new CheckException("Property not found: " + propertyName);
        }

        @Override
        protected JsonProperty createPortBinding(JsonObject parent, String port)
          throws CheckException {
          throw new CheckException("Port binding not found");
        }
      }.check(root);
      // Strips the protocol suffix from the key, turning "8000/tcp" into "8000".
      return StringUtil.split(property.getName(), "/").get(0);
    }
    catch (CheckException e) {
      LOG.debug(e);
    }

    return null;
  }

  private void addDebugPortForwarding(Project project) {
    try {
      // With no file configured, the user picks a save location. The file is seeded with an empty
      // object and its path is stored before editing starts.
      if (StringUtil.isEmpty(myJSONFilePath)) {
        FileSaverDescriptor descriptor = new FileSaverDescriptor("Save Container Settings", "Select path to save container settings with debug port forwarding.", "json");
        FileSaverDialog saverDialog =
          FileChooserFactory.getInstance().createSaveFileDialog(descriptor, project);

        VirtualFileWrapper fileWrapper = saverDialog.save(project.getBaseDir(), "container_settings.json");
        // The save dialog was cancelled, so nothing is created or changed.
        if (fileWrapper == null) return;

        File file = fileWrapper.getFile();
        createJSONFile(file);
        setSystemDependentJSONFilePath(file.getAbsolutePath());
      }

      // The JSON PSI is edited below, and such edits must run inside a write command action.
      WriteCommandAction.writeCommandAction(project)
        .run(() -> {
          try {
            JsonObject root;
            // If the configured file is missing or its top level is not an object, it is
            // overwritten with an empty object and loaded again. A second failure is caught below
            // as CheckException and only logged.
            try {
              root = loadContainerConfig(project);
            }
            catch (CheckException loadException) {
              // Try to create new one
              createJSONFile(new File(getSystemDependentJSONFilePath()));
              root = loadContainerConfig(project);
            }

            new DebugConfigChecker() {

              @Override
              protected JsonProperty createProperty(JsonObject parent, String propertyName)
                throws CheckException {
                return addProperty(project, parent, propertyName, "{}");
              }

              @Override
              protected JsonProperty createPortBinding(JsonObject parent, String port)
                throws CheckException {
                return addProperty(project, parent, port + "/tcp",
                                   "[{ \"HostIp\": \"0.0.0.0\", \"HostPort\": \"" + port + "\" }]");
              }
            }.check(root);
          }
          catch (CheckException checkException) {
            LOG.warn(checkException.getMessage());
          }
          catch (IOException ioException) {
            LOG.warn(ioException);
          }
        });
    }
    catch (IOException e) {
      LOG.warn(e);
    }
  }

  /**
   * Inserts a property built from text and returns the element that actually sits in the tree. An
   * empty object has no property to anchor on, so the whole object is replaced by a new one
   * containing the property, which is then looked up again in that replacement.
   */
  private static JsonProperty addProperty(Project project,
                                          JsonObject parent,
                                          String propertyName,
                                          String propertyValue)
    throws CheckException {
    JsonElementGenerator generator = new JsonElementGenerator(project);
    JsonProperty property = generator.createProperty(propertyName, propertyValue);
    List<JsonProperty> list = parent.getPropertyList();
    if (list.isEmpty()) {
      parent = (JsonObject)parent.replace(generator.createObject(property.getText()));
      JsonProperty result = parent.findProperty(propertyName);
      if (result == null) {
        throw new CheckException("Created property not found: " + propertyName);
      }
      return result;
    }

    // In a non-empty object the comma goes after the last property, then the new property after
    // the comma, so the JSON stays valid. addAfter returns the inserted copy, which is what
    // callers must keep editing.
    JsonProperty anchor = list.get(list.size() - 1);
    PsiElement comma = parent.addAfter(generator.createComma(), anchor);
    return (JsonProperty)parent.addAfter(property, comma);
  }

  private static void createJSONFile(File file)
    throws IOException {
    // Overwrites any existing content with an empty JSON object.
    FileUtil.writeToFile(file, "{}");
  }

  private JsonObject loadContainerConfig(Project project)
    throws CheckException {
    JsonObject result = doLoadContainerConfig(project);
    if (result == null) {
      throw new CheckException("Unable to load container settings");
    }
    return result;
  }

  private JsonObject doLoadContainerConfig(Project project) {
    // The refreshing lookup makes a file that was just written to disk visible to the virtual file
    // system. It returns null when the file is absent, has no PSI, or its first top-level element
    // is not an object.
    VirtualFile virtualJSONFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(getSystemDependentJSONFilePath());
    if (virtualJSONFile == null) return null;

    PsiFile psiJSONFile = PsiManager.getInstance(project).findFile(virtualJSONFile);
    if (psiJSONFile == null) return null;

    return ContainerUtil.getFirstItem(PsiTreeUtil.getChildrenOfTypeAsList(psiJSONFile, JsonObject.class));
  }

  public String getEntrypoint() {
    return myEntrypoint;
  }

  public void setEntrypoint(String entrypoint) {
    myEntrypoint = entrypoint;
  }

  public String getCommand() {
    return myCommand;
  }

  public void setCommand(String command) {
    myCommand = command;
  }

  /**
   * Null is replaced lazily because deserialization may leave the field null. The live list is
   * returned, so callers that modify it change this configuration directly.
   */
  @AbstractCollection
  public List<DockerPortBindingImpl> getPortBindings() {
    if (myPortBindings == null) myPortBindings = new ArrayList<>();
    return myPortBindings;
  }

  public void setPortBindings(List<DockerPortBindingImpl> portBindings) {
    // Stores a copy, so later changes to the caller's list do not leak in; a null argument becomes
    // an empty list.
    myPortBindings = defensiveCopy(portBindings);
  }

  public void setPublishAllPorts(boolean publishAllPorts) {
    myPublishAllPorts = publishAllPorts;
  }

  public boolean isPublishAllPorts() {
    return myPublishAllPorts;
  }

  @AbstractCollection
  public List<DockerLinkImpl> getLinks() {
    if (myLinks == null) myLinks = new ArrayList<>();
    return myLinks;
  }

  public void setLinks(List<DockerLinkImpl> links) {
    myLinks = defensiveCopy(links);
  }

  @AbstractCollection
  public List<DockerVolumeBindingImpl> getVolumeBindings() {
    if (myVolumeBindings == null) myVolumeBindings = new ArrayList<>();
    return myVolumeBindings;
  }

  public void setVolumeBindings(List<DockerVolumeBindingImpl> volumeBindings) {
    myVolumeBindings = defensiveCopy(volumeBindings);
  }

  @AbstractCollection
  public List<DockerEnvVarImpl> getEnvVars() {
    if (myEnvVars == null) myEnvVars = new ArrayList<>();
    return myEnvVars;
  }

  public void setEnvVars(List<DockerEnvVarImpl> envVars) {
    myEnvVars = defensiveCopy(envVars);
  }

    @AbstractCollection
    public List<DockerEnvVarImpl> getBuildArgs() {
        if (myBuildArgs == null) myBuildArgs = new ArrayList<>();
        return myBuildArgs;
    }

    public void setBuildArgs(List<DockerEnvVarImpl> buildArgs) {
        myBuildArgs = defensiveCopy(buildArgs);
    }

  public boolean isLinksExpanded() {
    return myLinksExpanded;
  }

  public void setLinksExpanded(boolean linksExpanded) {
    myLinksExpanded = linksExpanded;
  }

  public boolean isVolumeBindingsExpanded() {
    return myVolumeBindingsExpanded;
  }

  public void setVolumeBindingsExpanded(boolean volumeBindingsExpanded) {
    myVolumeBindingsExpanded = volumeBindingsExpanded;
  }

  public boolean isEnvVarsExpanded() {
    return myEnvVarsExpanded;
  }

  public void setEnvVarsExpanded(boolean envVarsExpanded) {
    myEnvVarsExpanded = envVarsExpanded;
  }

  public boolean isPortBindingsExpanded() {
    return myPortBindingsExpanded;
  }

  public void setPortBindingsExpanded(boolean portBindingsExpanded) {
    myPortBindingsExpanded = portBindingsExpanded;
  }

  public boolean isBuildOnly() {
    return myBuildOnly;
  }

  public void setBuildOnly(boolean buildOnly) {
    myBuildOnly = buildOnly;
  }

  @AbstractCollection
  public List<String> getSecondarySourceFiles() {
    if (mySecondarySourceFiles == null) {
      mySecondarySourceFiles = new ArrayList<>();
    }
    return mySecondarySourceFiles;
  }

  public void setSecondarySourceFiles(List<String> files) {
    this.mySecondarySourceFiles = defensiveCopy(files);
  }

  @AbstractCollection
  @NotNull
  public List<String> getServices() {
    if (myServices == null) {
      myServices = new ArrayList<>();
    }
    return myServices;
  }

  public void setServices(List<String> services) {
    myServices = defensiveCopy(services);
  }

  @Override
  public void loadState(@NotNull DockerDeploymentConfiguration state) {
    // The current source path is captured before super.loadState overwrites the fields. It is put
    // back only when the loaded state carries no path of its own.
    String mayBePresetPath = getSourceFilePath();
    super.loadState(state);
    if (mayBePresetPath != null && getSourceFilePath() == null) {
      setSourceFilePath(mayBePresetPath);
    }
  }


  @NotNull
  private static <T> List<T> defensiveCopy(@Nullable List<T> list) {
    return list == null ? new ArrayList<>() : new ArrayList<>(list);
  }

  /**
   * Template for walking root, then HostConfig, then PortBindings. As an inner class it reads the
   * enclosing myDebugPort, and subclasses decide whether a missing piece throws or is created.
   */
  private abstract class DebugConfigChecker {
    public JsonProperty check(JsonObject root)
      throws CheckException {
      String port = String.valueOf(myDebugPort);
      JsonObject hostConfigValue = getPropertyValue(root, HOST_CONFIG_PROPERTY);
      JsonObject portBindingsValue = getPropertyValue(hostConfigValue, PORT_BINDINGS_PROPERTY);
      // Each PortBindings key is scanned. Non-array values, non-object array elements and HostPort
      // values that are not string literals are skipped. The first key holding an element whose
      // HostPort text equals the debug port is returned.
      for (JsonProperty property : portBindingsValue.getPropertyList()) {
        JsonArray array = ObjectUtils.tryCast(property.getValue(), JsonArray.class);
        if (array == null) continue;

        for (JsonValue portBindingsArrayValue : array.getValueList()) {
          if (!(portBindingsArrayValue instanceof JsonObject)) continue;
          JsonProperty hostPort = ((JsonObject)portBindingsArrayValue).findProperty(HOST_PORT_PROPERTY);
          if (hostPort == null) continue;
          JsonStringLiteral hostPortValue = ObjectUtils.tryCast(hostPort.getValue(), JsonStringLiteral.class);
          if (hostPortValue != null && StringUtil.equals(port, hostPortValue.getValue())) {
            return property;
          }
        }
      }

      // Without a match, the subclass either throws or creates the binding. Null is returned even
      // when a binding was created; the writing caller ignores the result.
      createPortBinding(portBindingsValue, port);
      return null;
    }

    private JsonObject getPropertyValue(JsonObject parent, String propertyName)
      throws CheckException {
      // A property created by the subclass must still hold an object. The "{}" value used by the
      // writing checker satisfies this, while an existing non-object value such as a string makes
      // the check fail.
      JsonProperty property = parent.findProperty(propertyName);
      if (property == null) {
        property = createProperty(parent, propertyName);
      }

      JsonObject result = ObjectUtils.tryCast(property.getValue(), JsonObject.class);
      if (result == null) {
        throw new CheckException("Property value is expected to be an Object: " + propertyName);
      }
      return result;
    }

    protected abstract JsonProperty createProperty(JsonObject parent,
                                                   String propertyName)
      throws CheckException;

    protected abstract JsonProperty createPortBinding(JsonObject portBindingsProperty, String port)
      throws CheckException;
  }

  /**
   * A checked exception that keeps its own message and overrides getMessage to return it. It is
   * thrown and caught only within this class to end a check or a load early.
   */
  private static class CheckException extends Exception {
    private final String myMessage;

    CheckException(String message) {
      myMessage = message;
    }

    @Override
    public String getMessage() {
      return myMessage;
    }
  }

  @Deprecated
  public static class ProjectAwareHelper {

    public static void setSourceFile(@NotNull Project project, @NotNull DockerDeploymentConfiguration model, @Nullable File sourceFile) {
      // A null file clears the stored source path.
      String path = sourceFile == null ? null : getPathToStore(project, sourceFile);
      model.setSourceFilePath(path);
    }

    /**
     * The first file becomes the main source and the rest become secondary sources. An empty list
     * clears both. Each secondary file goes through the same path conversion as the main one
     * before it is stored.
     */
    public static void setManySourceFiles(@NotNull Project project,
                                          @NotNull DockerDeploymentConfiguration model,
                                          @NotNull List<File> sourceFiles) {
      File mainFile;
      List<File> secondaryFiles;
      if (sourceFiles.isEmpty()) {
        mainFile = null;
        secondaryFiles = Collections.emptyList();
      }
      else {
        mainFile = sourceFiles.get(0);
        secondaryFiles = sourceFiles.subList(1, sourceFiles.size());
      }
      setSourceFile(project, model, mainFile);
      List<String> storableSecondaries = secondaryFiles.stream()
        .map(file -> getPathToStore(project, file))
        .collect(Collectors.toList());
      model.setSecondarySourceFiles(storableSecondaries);
    }

    public static void setSourceFile(@NotNull Project project, @NotNull DockerDeploymentConfiguration model, @Nullable VirtualFile sourceFile) {
      String path = sourceFile == null ? null : getPathToStore(project, sourceFile);
      model.setSourceFilePath(path);
    }

    public static boolean isForSameFile(@NotNull Project project, @NotNull DockerDeploymentConfiguration model, @NotNull VirtualFile file) {
      // Compares the virtual file with the stored source path after that path has been resolved
      // against the project base directory.
      return FileUtil.filesEqual(VfsUtilCore.virtualToIoFile(file), getSourceFile(project, model));
    }

    @Nullable
    public static File getSourceFile(@NotNull Project project, @NotNull DockerDeploymentConfiguration model) {
      return getSourceFile(project, model.getSourceFilePath());
    }

    @Nullable
    public static File getSourceFile(@NotNull Project project, @Nullable String path) {
      // A blank or empty path means no source file.
      if (StringUtil.isEmptyOrSpaces(path)) {
        return null;
      }
      path = FileUtil.toSystemDependentName(path);
      File file = new File(path);
      // Absolute paths are used as they are, and relative ones are resolved against the project
      // base path. For example, "docker/Dockerfile" with base "/work/proj" gives
      // "/work/proj/docker/Dockerfile".
      return file.isAbsolute() ? file : new File(project.getBasePath(), file.getPath());
    }

    @NotNull
    public static String getPathToStore(@NotNull Project project, @NotNull VirtualFile file) {
      return getPathToStore(project, VfsUtilCore.virtualToIoFile(file));
    }

    @NotNull
    public static String getPathToStore(@NotNull Project project, @NotNull File file) {
      // The path is made relative to the project when possible, then normalized to forward slashes
      // so stored settings do not depend on the operating system.
      String projectRelativePath = makeProjectRelative(project, file);
      return FileUtil.toSystemIndependentName(projectRelativePath);
    }

    @NotNull
    private static String makeProjectRelative(@NotNull Project project, @NotNull File ioFile) {
      String basePath = project.getBasePath();
      // Without a base path, or when FileUtil.getRelativePath yields no relative form, the
      // absolute path is stored instead.
      if (basePath != null) {
        String relativePath = FileUtil.getRelativePath(new File(basePath), ioFile);
        if (relativePath != null) {
          return relativePath;
        }
      }
      return ioFile.getAbsolutePath();
    }
  }
}

// Stand-in for the IDE's Python plug-in: the Python interpreter of the modules. This host has one: the interpreter named by the
// system property "python.interpreter", else /usr/bin/python3 (the system's, with its packages), else python3 on the PATH. Its
// import paths are asked of the interpreter once.
package com.jetbrains.python.sdk;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class PythonSdkType {
  private static final Map<String, List<String>> ourSysPaths = new ConcurrentHashMap<>();

  private PythonSdkType() { }

  /**
   * The interpreter of the module: the SDK of the table associated with it (associateWithModule), else the one the project's
   * .idea/misc.xml names (ProjectRootManager's project-jdk-name), else this host's local interpreter.
   */
  public static Sdk findPythonSdk(Module module) {
    // A null module gives this host's interpreter here, not null as in the plug-in.
    Sdk associated = module == null ? null : findAssociatedSdk(module);
    if (associated != null) return associated;
    String home = System.getProperty("python.interpreter");
    if (home == null || home.isEmpty()) home = Files.isExecutable(Paths.get("/usr/bin/python3")) ? "/usr/bin/python3" : "python3";
    String path = home;
    return new Sdk() {
      @Override public String getName() { return "Python (" + path + ")"; }
      @Override public String getHomePath() { return path; }
      @Override public String toString() { return getName(); }
    };
  }

  public static boolean isRemote(Sdk sdk) { return PySdkUtil.isRemote(sdk); }

  /** A local CPython interpreter: the module's unless it is remote, else this host's local one. */
  public static Sdk findLocalCPython(Module module) {
    Sdk sdk = findPythonSdk(module);
    return sdk != null && !isRemote(sdk) ? sdk : findPythonSdk(null);
  }

  /** Adds to the command line's environment what activates the virtual environment of the interpreter at the home path. */
  public static void patchCommandLineForVirtualenv(com.intellij.execution.configurations.GeneralCommandLine commandLine, String sdkHome,
                                                   boolean passParentEnvs) {
    commandLine.getEnvironment().putAll(activateVirtualEnv(sdkHome));
  }

  /** The interpreter's import paths (sys.path, existing folders only). */
  public static List<String> getSysPath(Sdk sdk) {
    return ourSysPaths.computeIfAbsent(sdk.getHomePath(), home -> {
      String out = run(home, "import sys\nfor p in sys.path:\n    print(p)");
      List<String> result = new ArrayList<>();
      for (String line : out.split("\n")) if (!line.isBlank() && Files.isDirectory(Paths.get(line.trim()))) result.add(line.trim());
      return result;
    });
  }

  /** Runs the code with the interpreter and gives its standard output (empty when it cannot be run). */
  public static String run(String interpreter, String code) {
    try {
      Process process = new ProcessBuilder(Arrays.asList(interpreter, "-c", code)).redirectError(ProcessBuilder.Redirect.DISCARD).start();
      byte[] out = process.getInputStream().readAllBytes();
      if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly();
      return new String(out, StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return "";
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return "";
    }
  }

  /** The type name the SDK table stores for Python SDKs. */
  public static final String TYPE_NAME = "Python SDK";
  private static final Map<String, String> ourAssociatedSdks = new ConcurrentHashMap<>();

  /** The Python SDKs of the SDK table. */
  public static List<Sdk> getAllSdks() { return com.intellij.openapi.projectRoots.ProjectJdkTable.getInstance().getAllJdks(); }

  /** The SDK of the table with the home path, or null. */
  public static Sdk findSdkByPath(String homePath) {
    for (Sdk sdk : getAllSdks()) if (homePath != null && homePath.equals(sdk.getHomePath())) return sdk;
    return null;
  }

  /** Makes the SDK the module's (for this run of the host). */
  static void associate(Module module, Sdk sdk) { ourAssociatedSdks.put(module.getProject().getBasePath(), sdk.getName()); }

  private static Sdk findAssociatedSdk(Module module) {
    String name = ourAssociatedSdks.get(module.getProject().getBasePath());
    if (name == null) {
      java.nio.file.Path misc = Paths.get(module.getProject().getBasePath(), ".idea", "misc.xml");
      if (!Files.isRegularFile(misc)) return null;
      try {
        for (Object component : new org.jdom.input.SAXBuilder().build(misc.toFile()).getRootElement().getChildren("component")) {
          org.jdom.Element element = (org.jdom.Element)component;
          if ("ProjectRootManager".equals(element.getAttributeValue("name"))) name = element.getAttributeValue("project-jdk-name");
        }
      }
      catch (Exception e) {
        return null;
      }
    }
    return name == null ? null : com.intellij.openapi.projectRoots.ProjectJdkTable.getInstance().findJdk(name);
  }

  /** The Python version of the SDK (from its version string "Python X.Y"); Python 3 when not known. */
  public static com.jetbrains.python.psi.LanguageLevel getLanguageLevelForSdk(Sdk sdk) {
    String version = sdk.getVersionString();
    return version != null && version.startsWith("Python 2") ? com.jetbrains.python.psi.LanguageLevel.PYTHON27
                                                             : com.jetbrains.python.psi.LanguageLevel.getDefault();
  }

  /** The environment variables that activate the SDK's virtual environment (none: this host makes none). */
  public static Map<String, String> activateVirtualEnv(Sdk sdk) { return new java.util.HashMap<>(); }

  /** The same, for the interpreter at the home path. */
  public static Map<String, String> activateVirtualEnv(String sdkHome) { return new java.util.HashMap<>(); }

  /** The program of the name in the interpreter's folder (where a Python installation keeps its scripts), or null. */
  public static String getExecutablePath(String sdkHome, String name) {
    java.nio.file.Path folder = Paths.get(sdkHome).toAbsolutePath().getParent();
    java.nio.file.Path program = folder == null ? null : folder.resolve(name);
    return program != null && Files.isRegularFile(program) && Files.isExecutable(program) ? program.toString() : null;
  }

  /** The skeletons folder of an interpreter below the base folder: python_stubs/ and a name from the interpreter's home path. */
  public static String getSkeletonsPath(String basePath, String sdkHome) {
    return basePath + java.io.File.separator + "python_stubs" + java.io.File.separator + Integer.toHexString(sdkHome.hashCode());
  }

  /** Reads a Python SDK's additional element: a remote interpreter's through the registered remote interpreter manager. */
  public static com.intellij.openapi.projectRoots.SdkAdditionalData loadAdditionalData(Sdk sdk, org.jdom.Element additional) {
    // A local SDK's data is read as null here, while the plug-in reads its own additional data for
    // a local interpreter.
    if (additional.getAttributes().isEmpty() && additional.getChildren().isEmpty()) return null;
    PythonRemoteInterpreterSupport support = PythonRemoteInterpreterSupport.getInstance();
    return support == null ? null : support.loadRemoteSdkData(sdk, additional);
  }

  public static void saveAdditionalData(com.intellij.openapi.projectRoots.SdkAdditionalData data, org.jdom.Element additional) {
    if (data instanceof com.intellij.remote.RemoteSdkAdditionalData) ((com.intellij.remote.RemoteSdkAdditionalData<?>)data).save(additional);
  }
}

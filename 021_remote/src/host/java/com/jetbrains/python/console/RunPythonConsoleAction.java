// Stand-in for the IDE's Python plug-in (beside stubs/: it uses remote Python's types): the "Python Console" action for the project's
// remote interpreter: the registered console process creator of its connection kind starts the console helper there and connects;
// then, as the IDE's console does first, the working folder and the modules' roots (as the mappings give them there) join sys.path, and
// each line of the standard input runs in the console, its output printed after the prompt (">>> ", or "... " while a statement
// goes on); the end of the input closes the console.
package com.jetbrains.python.console;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;
import com.jetbrains.python.sdk.PythonSdkType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class RunPythonConsoleAction extends AnAction {
  private static final String CONSOLE_SCRIPT = "pydev/pydevconsole.py";

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void actionPerformed(AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return;
    Module[] modules = ModuleManager.getInstance(project).getModules();
    // The SDK is that of the first module. A project without modules looks it up with a null
    // module.
    Sdk sdk = PythonSdkType.findPythonSdk(modules.length == 0 ? null : modules[0]);
    if (sdk == null || !(sdk.getSdkAdditionalData() instanceof PyRemoteSdkAdditionalDataBase)) {
      System.out.println("The project's interpreter is not a remote one");
      return;
    }
    PyRemoteSdkAdditionalDataBase data = (PyRemoteSdkAdditionalDataBase)sdk.getSdkAdditionalData();
    // A raw type lets the credentials key be passed as the creator's T, which is why the unchecked
    // warnings are suppressed.
    PythonConsoleRemoteProcessCreator creator = null;
    for (PythonConsoleRemoteProcessCreator<?> candidate : PythonConsoleRemoteProcessCreator.EP_NAME.getExtensionList()) {
      // There is no break, so the last creator registered for the kind is the one used.
      if (candidate.getCredentialsType() == data.getRemoteConnectionType()) creator = candidate;
    }
    if (creator == null) {
      System.out.println("No console for interpreters of the kind " + data.getRemoteConnectionType());
      return;
    }
    // The script path here is the local helper's. By the creator's contract the first parameter
    // becomes its remote path.
    GeneralCommandLine commandLine = new GeneralCommandLine(data.getInterpreterPath(), PythonHelpersLocator.getHelperPath(CONSOLE_SCRIPT))
      .withWorkDirectory(project.getBasePath());
    PyRemotePathMapper pathMapper = PythonRemoteInterpreterManager.getInstance().setupMappings(project, data, null);
    RemoteConsoleProcessData console;
    try {
      console = creator.createRemoteConsoleProcess(commandLine, pathMapper, project, data, CONSOLE_SCRIPT, data.getRemoteSdkDataKey());
    }
    catch (ExecutionException ex) {
      System.out.println("Cannot start the console: " + ex.getMessage());
      return;
    }
    // The cast holds for creators that return a PydevConsoleCommunicationClient, as the SSH
    // creator does.
    PydevConsoleCommunicationClient communication = (PydevConsoleCommunicationClient)console.getPydevConsoleCommunication();
    try {
      // This runs before any user line, so the user's code sees the project's roots.
      communication.execInterpreter(sysPathStatement(project, modules, pathMapper));
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
      boolean more = false;
      // The flag from the last response picks the prompt, so a statement that goes on gets "... ".
      for (String line = prompt(in, more); line != null; line = prompt(in, more)) {
        PydevConsoleCommunicationClient.InterpreterResponse response = communication.execInterpreter(line);
        System.out.print(response.out);
        more = response.more;
      }
    }
    catch (ExecutionException | IOException ex) {
      System.out.println("The console failed: " + ex.getMessage());
    }
    finally {
      // The client is closed before the process is destroyed, on every way out including failures.
      communication.close();
      console.getProcessHandler().destroyProcess();
    }
  }

  private static String sysPathStatement(Project project, Module[] modules, PyRemotePathMapper pathMapper) {
    // A LinkedHashSet keeps the base path first and drops roots that are both content and source
    // roots.
    Set<String> paths = new LinkedHashSet<>(List.of(project.getBasePath()));
    for (Module module : modules) {
      ModuleRootManager roots = ModuleRootManager.getInstance(module);
      for (VirtualFile root : ArrayUtil.mergeArrays(roots.getContentRoots(), roots.getSourceRoots())) paths.add(root.getPath());
    }
    // Each remote path is escaped for a single-quoted Python literal. Backslashes are doubled
    // before quotes are escaped, so the quote's own backslash is not doubled: C:\a'b becomes
    // 'C:\\a\'b'.
    return paths.stream().map(path -> "'" + pathMapper.convertToRemote(path).replace("\\", "\\\\").replace("'", "\\'") + "'")
      .collect(Collectors.joining(", ", "import sys; sys.path.extend([", "])"));
  }

  private static String prompt(BufferedReader in, boolean more) throws IOException {
    System.out.print(more ? "... " : ">>> ");
    String line = in.readLine();
    // The line read is echoed, so piped input reads like an interactive session.
    if (line != null) System.out.println(line);
    return line;
  }
}

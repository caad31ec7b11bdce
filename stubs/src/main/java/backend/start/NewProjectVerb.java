// Stand-in for the host IDE's New Project wizard: `new-project NAME FOLDER [--set FIELD=VALUE]...` takes the registered project
// generator (directoryProjectGenerator) named NAME, prints its settings page (the peer's fields, as `show` prints a page), sets
// the fields, checks the page and lets the generator make the project in FOLDER (a new project there, its module, on the event
// dispatch thread as the wizard does); once the work it started ended it prints the project's files and run configurations.
package backend.start;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.platform.WebProjectGenerator;

import java.awt.Component;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

final class NewProjectVerb {
  private static final PrintStream out = System.out;

  private NewProjectVerb() { }

  @SuppressWarnings({"unchecked", "rawtypes"})
  static boolean run(String name, Path folder, Map<String, String> values) throws Exception {
    Files.createDirectories(folder);
    Project project = Start.boot(folder);
    WebProjectGenerator generator = null;
    for (WebProjectGenerator<?> each : WebProjectGenerator.EP_NAME.getExtensionList()) {
      if (name.equals(each.getName())) generator = each;
    }
    if (generator == null) {
      out.println("No project generator " + name + "; registered: " +
                  WebProjectGenerator.EP_NAME.getExtensionList().stream().map(WebProjectGenerator::getName).collect(Collectors.joining(", ")));
      return false;
    }
    WebProjectGenerator chosen = generator;
    WebProjectGenerator.GeneratorPeer[] peer = new WebProjectGenerator.GeneratorPeer[1];
    SwingUtilities.invokeAndWait(() -> peer[0] = chosen.createPeer());
    JComponent page = peer[0].getComponent();
    for (Map.Entry<String, String> value : values.entrySet()) {
      Component field = ShowVerb.field(page, value.getKey());
      if (field == null || !ShowVerb.setValue(field, value.getValue())) {
        out.println("No field " + value.getKey());
        return false;
      }
    }
    out.println("New Project: " + name + " in " + folder);
    ShowVerb.print(page, "  ");
    ValidationInfo error = peer[0].validate();
    if (error != null) {
      out.println("! " + error.message);
      return false;
    }
    Object settings = peer[0].getSettings();
    SwingUtilities.invokeAndWait(() -> chosen.generateProject(project, LocalFileSystem.getInstance().findFileByPath(folder.toString()),
                                                              settings, ModuleManager.getInstance(project).getModules()[0]));
    Background.awaitQuiet(true);
    out.println("Files:");
    try (Stream<Path> files = Files.walk(folder)) {
      for (Path file : files.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
        Path relative = folder.relativize(file);
        if (!relative.startsWith("node_modules") && !relative.startsWith(".idea")) out.println("  " + relative);
      }
    }
    catch (IOException e) {
      out.println("  (" + e.getMessage() + ")");
    }
    out.println("Run configurations:");
    List<RunnerAndConfigurationSettings> all = RunManager.getInstance(project).getAllSettings();
    for (RunnerAndConfigurationSettings each : all) {
      out.println("  " + each.getName() + " (" + each.getConfiguration().getType().getDisplayName() + ")" +
                  (each == RunManager.getInstance(project).getSelectedConfiguration() ? " [selected]" : ""));
    }
    return true;
  }
}

package com.intellij.lang.javascript.frameworks.systemjs;

import backend.start.Start;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.frameworks.modules.JSPathMappingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * SystemJS configs behind the licence check: the setup registers the file types JSFileTypeFactory names (its constructor, the
 * check, stays refusing), then boots the host on a folder as the start does; the registered indexing handler puts the
 * System.config literals into the custom string index, which SystemJSConfigFinder reads.
 */
class SystemJSConfigFinderTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT);
    write("web/system.config.js", "System.config({\n  baseURL: 'src',\n  paths: {'app/*': 'modules/*'},\n" +
                                  "  map: {jquery: 'vendor/jquery', widgets: 'app/widgets'}\n});\nOther.config({map: {other: 'x'}});\n");
    write("web/src/vendor/jquery/ui.js", "export default 1;\n");
    write("web/src/modules/widgets/index.js", "export default 2;\n");
    write("web/src/main.js", "import ui from 'jquery/ui';\n");
    write("plain/system.config.js", "System.config({baseURL: '.'});\n");
    write("plain/main.js", "var a = 1;\n");
    write("node_modules/lib/system.config.js", "System.config({map: {lib: 'lib'}});\n");
    project = Start.boot(dir);
  }

  private static void write(String name, String text) throws IOException {
    Path path = dir.resolve(name);
    Files.createDirectories(path.getParent());
    Files.writeString(path, text);
  }

  private static PsiFile open(String name) {
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString()));
  }

  private static String relative(VirtualFile file) {
    return file == null ? null : dir.relativize(Path.of(file.getPath())).toString();
  }

  /** The file a module name maps to through the config: the longest matching entry, its target under the base URL. */
  private static String resolve(SystemJSConfig config, String moduleName) {
    Pair<SystemJSPathSubstitution, String> match = JSPathMappingsUtil.findMaxElementByPaths(moduleName, config.getMappings());
    if (match == null) return null;
    String target = match.first.getMappings().iterator().next() + moduleName.substring(match.first.getPattern().length());
    return relative(JSPathMappingsUtil.getPathRelativeBaseUrl(config.getBaseURL(), target + ".js"));
  }

  // The job: the project's System.config call is found (not Other.config, not the one in node_modules); a module name of the
  // file resolves through its map to a file under its baseURL.
  @Test
  void moduleNameResolvesThroughTheSystemJSConfig() {
    Collection<SystemJSConfig> configs = new SystemJSConfigFinder().getConfigs(open("web/src/main.js"));
    assertEquals(1, configs.size());
    SystemJSConfig config = configs.iterator().next();
    assertEquals("web/src", relative(config.getBaseURL()));
    assertEquals("web", relative(config.rootDirectory()));
    assertEquals("web/src/vendor/jquery/ui.js", resolve(config, "jquery/ui"));
  }

  // The rules: a map target is put through the paths ("app/widgets" -> "modules/widgets"), map entries come before paths,
  // and a config with neither map nor paths is none.
  @Test
  void mapTargetsGoThroughPathsAndEmptyConfigsAreDropped() {
    SystemJSConfig config = new SystemJSConfigFinder().getConfigs(open("web/src/main.js")).iterator().next();
    List<String> mappings = new ArrayList<>();
    for (SystemJSPathSubstitution substitution : config.getMappings()) {
      mappings.add(substitution.getPattern() + "=" + substitution.getMappings().iterator().next());
    }
    assertEquals(Set.of("jquery=vendor/jquery", "widgets=modules/widgets"), Set.copyOf(mappings.subList(0, 2)));
    assertEquals("app/*=modules/*", mappings.get(2));
    assertEquals("web/src/modules/widgets/index.js", resolve(config, "widgets/index"));
    assertTrue(new SystemJSConfigFinder().getConfigs(open("plain/main.js")).stream().noneMatch(c -> relative(c.rootDirectory()).equals("plain")));
  }
}

package com.intellij.lang.javascript.linter;

import backend.start.Start;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Which linter package "detect automatically" takes for a file: the one installed for the nearest package.json, unless a
 * package.json further up declares the linter too (the outermost declaring one wins, installed or not).
 */
class AutodetectLinterPackageTest {
  @TempDir
  Path dir;

  private void write(String name, String text) throws IOException {
    Path path = dir.resolve(name);
    // Names can hold folders, as "packages/app/package.json" does, and Files.writeString does not
    // create missing parents.
    Files.createDirectories(path.getParent());
    Files.writeString(path, text);
  }

  private String detect(Project project, String file) {
    VirtualFile context = LocalFileSystem.getInstance().refreshAndFindFileByPath(dir.resolve(file).toString());
    NodePackage found = AutodetectLinterPackage.resolve(AutodetectLinterPackage.INSTANCE, project, context, "standard");
    // Gives the package's path relative to the temp folder with '/' separators, so the expected
    // strings hold on Windows too, or null when nothing is found.
    return found == null ? null : dir.relativize(Path.of(found.getSystemDependentPath())).toString().replace('\\', '/');
  }

  @Test
  void theOutermostDeclaringPackageJsonWins() throws IOException {
    write("packages/app/package.json", "{\"name\": \"app\"}\n");
    write("packages/app/node_modules/standard/package.json", "{\"name\": \"standard\", \"version\": \"17.0.0\"}\n");
    write("packages/app/index.js", "var a = 1\n");
    write("packages/lib/package.json", "{\"name\": \"lib\", \"devDependencies\": {\"standard\": \"^17.0.0\"}}\n");
    write("packages/lib/index.js", "var b = 1\n");
    Project project = Start.boot(dir);
    assertEquals("packages/app/node_modules/standard", detect(project, "packages/app/index.js"), "installed for its package.json");
    // lib has no node_modules of its own, yet its declaration alone makes the package path lie
    // under it.
    assertEquals("packages/lib/node_modules/standard", detect(project, "packages/lib/index.js"), "declared, not installed");

    write("package.json", "{\"name\": \"root\", \"devDependencies\": {\"standard\": \"^17.0.0\"}}\n");
    // Refreshes the root package.json into the virtual file system before the next lookup, so the
    // lookup sees it.
    LocalFileSystem.getInstance().refreshAndFindFileByPath(dir.resolve("package.json").toString());
    // The root's declaration now beats the copy installed for app's own package.json.
    assertEquals("node_modules/standard", detect(project, "packages/app/index.js"), "the root declares it");
  }
}

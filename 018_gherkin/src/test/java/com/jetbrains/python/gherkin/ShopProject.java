package com.jetbrains.python.gherkin;

import backend.start.Start;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

/** Test projects: the shop sample (a behave project) copied into a temporary folder, opened by the start. */
public final class ShopProject {
  private ShopProject() { }

  /** The shop sample copied into the folder (as dir/shop, with its .idea and .run). */
  public static Path copy(Path dir) {
    // Resolved against the working directory, so tests must run from the module folder.
    Path source = Paths.get("src/test/resources/shop");
    Path target = dir.resolve("shop");
    try (Stream<Path> files = Files.walk(source)) {
      // Files.walk lists a folder before its contents, so each folder exists before files are
      // copied into it.
      for (Path file : (Iterable<Path>)files::iterator) {
        // Going through a string keeps the path working when source and target use different file
        // systems.
        Path to = target.resolve(source.relativize(file).toString());
        // Files.copy refuses an existing target, so each folder can take the sample only once.
        if (Files.isDirectory(file)) Files.createDirectories(to);
        else Files.copy(file, to);
      }
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return target;
  }

  /** Writes the file (its folders made) under the root. */
  public static Path write(Path root, String relative, String text) {
    try {
      Path file = root.resolve(relative);
      Files.createDirectories(file.getParent());
      // Replaces any existing file and returns its path.
      return Files.writeString(file, text);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static Project open(Path root) { return Start.boot(root); }

  public static PsiFile psi(Project project, Path file) {
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(file.toString()));
  }

  /** Each step's name and the text of what it resolves to (null when unresolved). */
  public static Map<String, String> resolvedSteps(Project project, Path feature) {
    Map<String, String> result = new LinkedHashMap<>();
    for (GherkinStep step : PsiTreeUtil.findChildrenOfType(psi(project, feature), GherkinStep.class)) {
      // Only the first reference of each step is followed.
      PsiElement target = step.getReferences()[0].resolve();
      // Entries keep file order. A step name seen twice keeps its last target.
      result.put(step.getStepName(), target == null ? null : target.getText());
    }
    return result;
  }

  /** The offset of the text's first occurrence in the file, plus the shift. */
  public static int offset(Path file, String text, int shift) {
    try {
      // Only the first occurrence counts. With the text at index 40 and a shift of 3, the offset
      // is 43.
      int index = Files.readString(file).indexOf(text);
      if (index < 0) throw new IllegalArgumentException(text + " is not in " + file);
      return index + shift;
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** What the action prints on the standard output. */
  public static String printed(Runnable action) {
    PrintStream old = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Autoflush, and UTF-8 on both sides, so the text read back matches what was printed.
    System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
    try {
      action.run();
    }
    finally {
      // Restored even when the action throws; the output captured so far is then lost with the
      // exception.
      System.setOut(old);
    }
    return bytes.toString(StandardCharsets.UTF_8);
  }
}

package com.jetbrains.python.pytestBdd;

import backend.start.Start;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/** The market sample (a pytest-bdd project) copied into a temporary folder and opened by the start. */
final class MarketProject {
  private MarketProject() { }

  /** The market sample copied into the folder (as dir/market, with its .idea and .run). */
  static Path copy(Path dir) {
    Path source = Paths.get("src/test/resources/market");
    Path target = dir.resolve("market");
    try (Stream<Path> files = Files.walk(source)) {
      // Files.walk yields a folder before its contents, so createDirectories runs before the
      // copies into it.
      for (Path file : (Iterable<Path>)files::iterator) {
        Path to = target.resolve(source.relativize(file).toString());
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
  static Path write(Path root, String relative, String text) {
    try {
      Path file = root.resolve(relative);
      // The parent folders are made first; createDirectories does nothing for folders that already
      // exist.
      Files.createDirectories(file.getParent());
      return Files.writeString(file, text);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  static String read(Path file) {
    try {
      return Files.readString(file);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  static Project open(Path root) { return Start.boot(root); }

  static PsiFile psi(Project project, Path file) {
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(file.toString()));
  }

  /** The offset of the text's first occurrence in the file. */
  static int offset(Path file, String text) {
    try {
      int index = Files.readString(file).indexOf(text);
      // The test fails at once instead of going on with an offset of -1.
      if (index < 0) throw new IllegalArgumentException(text + " is not in " + file);
      return index;
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** Each reference of the file's elements of the class: the referring text, then the target's first line (or "unresolved"). */
  static List<String> references(PsiFile file, Class<? extends PsiElement> of) {
    List<String> result = new ArrayList<>();
    file.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        // Every reference of a matching element is listed, even when it does not resolve.
        if (of.isInstance(element)) for (PsiReference reference : element.getReferences()) {
          PsiElement target = reference.resolve();
          // A file target gives its name; any other target gives its first line, since split with
          // limit 2 cuts at the first newline.
          result.add(reference.getRangeInElement().substring(element.getText()) + " -> " +
                     (target == null ? "unresolved" : target instanceof PsiFileSystemItem ? ((PsiFileSystemItem)target).getName() : target.getText().split("\n", 2)[0]));
        }
        // Without this call, the children would never be visited.
        super.visitElement(element);
      }
    });
    return result;
  }

  /** What the action prints on the standard output. */
  static String printed(Runnable action) {
    PrintStream old = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Autoflush with UTF-8, matching the decoding below; System.out is restored in finally even if
    // the action throws.
    System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
    try {
      action.run();
    }
    finally {
      System.setOut(old);
    }
    return bytes.toString(StandardCharsets.UTF_8);
  }
}

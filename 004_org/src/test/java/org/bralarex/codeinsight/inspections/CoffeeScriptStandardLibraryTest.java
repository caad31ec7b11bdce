package org.bralarex.codeinsight.inspections;

import backend.start.Start;
import com.intellij.codeInspection.InspectionEngine;
import com.intellij.codeInspection.LocalInspectionEP;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.openapi.extensions.impl.ExtensionPointImpl;
import com.intellij.openapi.fileTypes.FileTypeConsumer;
import com.intellij.openapi.fileTypes.FileTypeFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * JavaScript's checks of unresolved names, registered for CoffeeScript's base and run by "open", with the default settings: the
 * bundled TypeScript library (part 008's build) serves CoffeeScript too. Its .d.ts files are TypeScript's, a file type that
 * JSFileTypeFactory registers behind the licence check (its constructor stays refusing), so the setup registers it as 008's
 * tests do, then boots the host on a folder with no config as the start does.
 */
class CoffeeScriptStandardLibraryTest {
  /**
   * JUnit makes a new folder for each test, so the file written below is the only source the host
   * sees.
   */
  @TempDir
  Path dir;

  // The standard globals and the members of their values (a field's too) resolve; the wrong names are still reported.
  @Test
  void standardGlobalsAndMembersResolve() throws Exception {
    ((ExtensionPointImpl<FileTypeFactory>)FileTypeFactory.FILE_TYPE_FACTORY_EP.getPoint()).registerExtension(new FileTypeFactory() {
      @Override
      public void createFileTypes(FileTypeConsumer consumer) {
        // TypeScript's file type has to be known before the boot, so the bundled library's .d.ts
        // files are read as TypeScript.
        consumer.consume(TypeScriptFileType.INSTANCE);
      }
    });
    // Standard globals, their members, and a field's member (@items.push) must all resolve;
    // "nosuch.call" is the one wrong name.
    Files.writeString(dir.resolve("a.coffee"), "items = [1, 2]\nitems.push 3\nconsole.log \"n\", items.length, \"abc\".toUpperCase(), Math.max(1, 2)\nnosuch.call()\n" +
                                           "class Box\n  constructor: -> @items = []\n  add: -> @items.push 1\n");
    Project project = Start.boot(dir);
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve("a.coffee").toString()));
    List<String> unresolved = new ArrayList<>();
    for (LocalInspectionEP ep : InspectionEngine.inspectionsFor(file.getLanguage())) {
      // The prefix takes in every JSUnresolved check, both the variable check and the function
      // check.
      if (!InspectionEngine.getShortName(ep).startsWith("JSUnresolved")) continue;
      for (ProblemDescriptor problem : InspectionEngine.inspect(file, ep)) unresolved.add(problem.getPsiElement().getText());
    }
    // Both parts of "nosuch.call()" are reported: the unknown name first, then the member called
    // on it.
    assertEquals(List.of("nosuch", "call"), unresolved);
  }
}

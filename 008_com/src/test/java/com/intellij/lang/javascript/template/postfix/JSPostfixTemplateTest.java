package com.intellij.lang.javascript.template.postfix;

import backend.start.ActionVerb;
import backend.start.Start;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * JavaScript's postfix templates (the registered JavaScriptPostfixTemplateProvider) expanded by Tab as the start's "action
 * ExpandLiveTemplateByTab FILE OFFSET" does, behind the licence check: the setup registers the file types JSFileTypeFactory
 * names, then boots the host on a folder as the start does.
 */
class JSPostfixTemplateTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE);
    Files.writeString(dir.resolve("a.ts"), "const items = [1, 2];\nitems.forof\nlet n = 1;\nn.forof\n");
    project = Start.boot(dir);
  }

  private static String tab(String name, int offset) {
    Path path = dir.resolve(name);
    assertTrue(ActionVerb.run(project, "ExpandLiveTemplateByTab", path, offset));
    return FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().findFileByPath(path.toString())).getText().toString();
  }

  // ".forof" after an array becomes a for-of loop over it, its variable named after the array's items; after a number (not
  // indexable) the text stays.
  @Test
  void forOfLoopsOverAnArrayOnly() {
    String text = "const items = [1, 2];\nitems.forof\nlet n = 1;\nn.forof\n";
    assertEquals(text, tab("a.ts", text.length() - 1));
    assertEquals("const items = [1, 2];\nfor (let item of items) {\n\n}\nlet n = 1;\nn.forof\n", tab("a.ts", 33));
  }
}

package com.intellij.lang.javascript.frameworks.react;

import backend.start.ActionVerb;
import backend.start.Start;
import com.intellij.lang.ecmascript6.JSXHarmonyFileType;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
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
 * Emmet in JSX (the registered JSXZenCodingGenerator) as the start's "action ExpandLiveTemplateByTab FILE OFFSET" runs it, behind
 * the licence check: the setup registers the file types JSFileTypeFactory names, then boots the host.
 */
class JSXZenCodingGeneratorTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, JSXHarmonyFileType.INSTANCE);
    Files.writeString(dir.resolve("app.jsx"), "const a = <div>\n  p.intro+span#x.note\n</div>;\n");
    Files.writeString(dir.resolve("list.jsx"), "const b = <ul>\n  li*2>br\n</ul>;\n");
    project = Start.boot(dir);
  }

  private static String tab(String name, String after) throws IOException {
    Path path = dir.resolve(name);
    String before = Files.readString(path);
    assertTrue(ActionVerb.run(project, "ExpandLiveTemplateByTab", path, before.indexOf(after) + after.length()));
    return FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().findFileByPath(path.toString())).getText();
  }

  // An abbreviation in JSX markup expands to JSX: classes as className, void tags closed.
  @Test
  void abbreviationExpandsToJsx() throws IOException {
    String text = tab("app.jsx", "span#x.note");
    assertTrue(text.contains("<div>\n  <p className=\"intro\"></p><span id=\"x\" className=\"note\"></span>\n</div>"), text);
    text = tab("list.jsx", "li*2>br");
    assertTrue(text.contains("<ul>\n  <li><br/></li><li><br/></li>\n</ul>"), text);
  }
}

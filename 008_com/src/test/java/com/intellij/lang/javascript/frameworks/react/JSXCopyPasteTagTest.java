package com.intellij.lang.javascript.frameworks.react;

import backend.start.ActionVerb;
import backend.start.Start;
import com.intellij.lang.ecmascript6.JSXHarmonyFileType;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;

import java.awt.datatransfer.StringSelection;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * HTML pasted into JSX (the registered JSXCopyPasteTagProcessor) as the start's "action EditorPaste FILE OFFSET" runs it, behind
 * the licence check: the setup registers the file types JSFileTypeFactory names, then boots the host.
 */
class JSXCopyPasteTagTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, JSXHarmonyFileType.INSTANCE);
    Files.writeString(dir.resolve("form.jsx"), "const a = ;\nconst s = '';\n");
    project = Start.boot(dir);
  }

  private static String paste(String clipboard, int offset) throws IOException {
    Path path = dir.resolve("form.jsx");
    CopyPasteManager.getInstance().setContents(new StringSelection(clipboard));
    assertTrue(ActionVerb.run(project, "EditorPaste", path, offset));
    return FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().findFileByPath(path.toString())).getText();
  }

  // HTML's attribute names become JSX's (class, for), others and the values stay; in a string nothing changes.
  @Test
  void htmlAttributesGetJsxNames() throws IOException {
    String html = "<label for=\"name\" class=\"big\" title=\"class\">Name <b class=\"x\">!</b></label>";
    String text = paste(html, "const a = ".length());
    assertTrue(text.startsWith("const a = <label htmlFor=\"name\" className=\"big\" title=\"class\">Name <b className=\"x\">!</b></label>;"), text);
    String inString = paste("<b class=\"x\"/>", text.indexOf("''") + 1);
    assertTrue(inString.contains("'<b class=\"x\"/>'"), inString);
  }
}

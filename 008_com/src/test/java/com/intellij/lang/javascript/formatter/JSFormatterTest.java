package com.intellij.lang.javascript.formatter;

import backend.start.Start;
import com.intellij.application.options.CodeStyle;
import com.intellij.lang.LanguageFormatting;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Reformatting TypeScript with the registered formatter (lang.formatter: TypeScript's spacing processor, sub-block visitor and
 * alignment factory) and the registered post-format processors, as `./start format` does, behind the licence check: the setup
 * registers the file types JSFileTypeFactory names, then boots the host on a folder as the start does.
 */
class JSFormatterTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE);
  }

  private static String format(String name, String text) throws Exception {
    Path path = dir.resolve(name);
    Files.writeString(path, text);
    if (project == null) project = Start.boot(dir);
    PsiFile psiFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByPath(path.toString()));
    assertNotNull(LanguageFormatting.INSTANCE.forContext(psiFile));
    CodeStyleManager.getInstance(project).reformat(psiFile);
    return psiFile.getText();
  }

  // TypeScript's spacing (type parameters before extends, the optional mark, type colons, union signs), then the post-format
  // processors: braces forced around a branch, quotes and a statement's semicolon enforced, a long end-of-line comment wrapped at the
  // margin.
  @Test
  void typeScriptIsFormattedWithItsSpacingAndThePostFormatProcessors() throws Exception {
    CodeStyleSettings settings = CodeStyle.getSettings(null);
    CommonCodeStyleSettings common = settings.getCommonSettings(JavaScriptSupportLoader.TYPESCRIPT);
    JSCodeStyleSettings custom = settings.getCustomSettings(JSCodeStyleSettings.class);
    common.IF_BRACE_FORCE = CommonCodeStyleSettings.FORCE_BRACES_ALWAYS;
    common.WRAP_COMMENTS = true;
    common.RIGHT_MARGIN = 30;
    custom.FORCE_QUOTE_STYlE = true;
    custom.FORCE_SEMICOLON_STYLE = true;
    try {
      assertEquals("// a comment that is far too\n// long for the margin\n" +
                   "interface Shape<T> extends Base {\n    size?: number\n}\n" +
                   "type U = A | B\n" +
                   "function f(x: number) {\n    if (x) {\n        return \"x\";\n    }\n}\n",
                   format("a.ts", "// a comment that is far too long for the margin\n" +
                                  "interface Shape<T>extends Base{\nsize ?:number\n}\n" +
                                  "type U=A|B\n" +
                                  "function f(x:number){\nif(x)return 'x'\n}\n"));
      // the loop's condition too
      assertEquals("for (let s = \"a\"; s != \"b\"; s += \"c\") {}\n", format("d.ts", "for (let s = 'a'; s != 'b'; s += 'c') {}\n"));
    }
    finally {
      common.IF_BRACE_FORCE = CommonCodeStyleSettings.DO_NOT_FORCE;
      common.WRAP_COMMENTS = false;
      common.RIGHT_MARGIN = -1;
      custom.FORCE_QUOTE_STYlE = false;
      custom.FORCE_SEMICOLON_STYLE = false;
    }
  }

  // With ALIGN_UNION_TYPES a union's "|" on a new line goes under its first type; without it, it takes the continuation indent.
  @Test
  void unionSignsAlignUnderTheFirstTypeWhenAsked() throws Exception {
    JSCodeStyleSettings custom = CodeStyle.getSettings(null).getCustomSettings(JSCodeStyleSettings.class);
    assertEquals("type V = A\n        | B;\n", format("b.ts", "type V = A\n  | B;\n"));
    custom.ALIGN_UNION_TYPES = true;
    try {
      assertEquals("type V = A\n         | B;\n", format("c.ts", "type V = A\n  | B;\n"));
    }
    finally {
      custom.ALIGN_UNION_TYPES = false;
    }
  }
}

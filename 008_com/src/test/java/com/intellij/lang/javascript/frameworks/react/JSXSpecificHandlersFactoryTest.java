package com.intellij.lang.javascript.frameworks.react;

import backend.start.Start;
import com.intellij.lang.ecmascript6.ES6FileType;
import com.intellij.lang.ecmascript6.JSXHarmonyFileType;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The JSX dialect's handlers, registered for "JSX Harmony" by 008's descriptor, behind the licence check (the setup registers
 * the file types JSFileTypeFactory names).
 */
class JSXSpecificHandlersFactoryTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, ES6FileType.INSTANCE, JSXHarmonyFileType.INSTANCE);
    String code = "const styles = StyleSheet.create({box: {color: 'red'}});\n";
    Files.writeString(dir.resolve("styles.jsx"), code);
    Files.writeString(dir.resolve("styles.mjs"), code);
    project = Start.boot(dir);
  }

  private static JSType expectedTypeOfTheStyle(String name) {
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString()));
    for (JSObjectLiteralExpression literal : PsiTreeUtil.findChildrenOfType(file, JSObjectLiteralExpression.class)) {
      if (literal.getText().startsWith("{color")) return JSDialectSpecificHandlersFactory.findExpectedType(literal, JSExpectedTypeKind.EXPECTED);
    }
    throw new AssertionError("no style in " + name);
  }

  // A style of StyleSheet.create expects one of React's style types in JSX, not in plain ES6.
  @Test
  void aStyleOfStyleSheetCreateExpectsReactsStyleTypesInJsxOnly() {
    assertInstanceOf(JSXSpecificHandlersFactory.class, JSDialectSpecificHandlersFactory.forLanguage(JavaScriptSupportLoader.JSX_HARMONY));
    String text = expectedTypeOfTheStyle("styles.jsx").getTypeText();
    for (String style : new String[]{"__React.ImageStyle", "React.ScrollViewStyle", "React.TextStyle"}) assertTrue(text.contains(style), text);
    JSType plain = expectedTypeOfTheStyle("styles.mjs");
    assertFalse(plain != null && plain.getTypeText().contains("React."), String.valueOf(plain));
  }
}

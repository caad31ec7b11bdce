package com.intellij.lang.typescript.resolve;

import backend.start.Start;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * TypeScript references resolve through TypeScript's resolver (the dialect's registered handlers factory), behind the
 * licence check: the setup registers the file types JSFileTypeFactory names (its constructor, the check, stays refusing).
 */
class TypeScriptReferenceResolveTest {
  @TempDir
  Path dir;

  @Test
  void primitiveTypeNamesResolveAndUserTypesResolveToTheirDeclarations() throws Exception {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE);
    Files.writeString(dir.resolve("a.ts"), "interface Shape { n: number; }\nlet x: string;\nlet b: boolean | undefined;\nlet s: Shape;\nlet m: Missing;\n");
    Project project = Start.boot(dir);
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve("a.ts").toString()));

    assertSame(ref(file, "string"), ref(file, "string").resolve());
    assertSame(ref(file, "boolean"), ref(file, "boolean").resolve());
    assertSame(ref(file, "undefined"), ref(file, "undefined").resolve());
    PsiElement shape = ref(file, "Shape;").resolve();
    assertNotNull(shape);
    assertTrue(shape.getText().startsWith("interface Shape"), shape.getText());
    assertNull(ref(file, "Missing").resolve());
  }

  private static JSReferenceExpression ref(PsiFile file, String text) {
    return PsiTreeUtil.getParentOfType(file.findElementAt(file.getText().indexOf(text)), JSReferenceExpression.class);
  }
}

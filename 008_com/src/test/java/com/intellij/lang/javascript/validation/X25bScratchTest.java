package com.intellij.lang.javascript.validation;

import backend.start.Start;
import com.intellij.lang.ecmascript6.ES6FileType;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.inspections.ES6MakeFunctionAsyncFix;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.extensions.impl.ExtensionPointImpl;
import com.intellij.openapi.fileTypes.FileTypeConsumer;
import com.intellij.openapi.fileTypes.FileTypeFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class X25bScratchTest {
  @TempDir
  static Path dir;

  @Test
  void scratch() throws Exception {
    FileTypeFactory fileTypes = new FileTypeFactory() {
      @Override
      public void createFileTypes(FileTypeConsumer consumer) {
        consumer.consume(JavaScriptSupportLoader.JAVASCRIPT);
        consumer.consume(TypeScriptFileType.INSTANCE, "ts");
        consumer.consume(ES6FileType.INSTANCE, "es6;mjs");
      }
    };
    ((ExtensionPointImpl<FileTypeFactory>)FileTypeFactory.FILE_TYPE_FACTORY_EP.getPoint()).registerExtension(fileTypes);
    Files.writeString(dir.resolve("a.mjs"), "function load() { return 1; }\nexport function other() {}\nclass C {\n  static m() {}\n}\nconst f = function () {};\n");
    Project project = Start.boot(dir);
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve("a.mjs").toString()));
    for (JSFunction fn : new ArrayList<>(PsiTreeUtil.findChildrenOfType(file, JSFunction.class))) {
      try {
        ES6MakeFunctionAsyncFix fix = new ES6MakeFunctionAsyncFix(fn);
        System.out.println("X25B fix " + fix.getText());
        WriteCommandAction.runWriteCommandAction(project, () -> fix.invoke(project, null, file));
      } catch (Throwable t) { System.out.println("X25B failed " + t); t.printStackTrace(System.out); }
    }
    System.out.println("X25B result:\n" + file.getText());
  }
}

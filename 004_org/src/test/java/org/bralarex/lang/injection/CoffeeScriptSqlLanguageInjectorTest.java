package org.bralarex.lang.injection;

import backend.start.Start;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.impl.source.tree.injected.InjectionRegistrarImpl;
import com.intellij.psi.util.PsiTreeUtil;
import org.bralarex.file.CoffeeScriptFileType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The registered multi-host injector puts part 012's SQL into heredocs whose text is SQL, not into other strings. */
class CoffeeScriptSqlLanguageInjectorTest {
  @TempDir
  Path dir;

  @Test
  void sqlGoesIntoSqlHeredocsOnly() {
    PsiFile file = PsiFileFactory.getInstance(Start.boot(dir)).createFileFromText("q.coffee", CoffeeScriptFileType.COFFEE_SCRIPT_FILE_TYPE,
      "q = \"\"\"\n  SELECT id FROM users WHERE name = ?\n\"\"\"\nm = \"\"\"\n  hello\n\"\"\"\ns = 'SELECT 1'\n");
    List<String> injected = new ArrayList<>();
    for (PsiElement host : PsiTreeUtil.findChildrenOfType(file, PsiLanguageInjectionHost.class)) {
      for (InjectionRegistrarImpl.Injection injection : InjectionRegistrarImpl.inject(host)) {
        injected.add(injection.language.getID() + ":" + injection.getText());
      }
    }
    assertEquals(List.of("SQL:\n  SELECT id FROM users WHERE name = ?\n"), injected);
  }
}

package com.intellij.lang.javascript.inject;

import backend.start.FixVerb;
import backend.start.RenameVerb;
import backend.start.Start;
import backend.start.UsagesVerb;
import com.intellij.lang.ecmascript6.ES6FileType;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.impl.source.tree.injected.InjectionRegistrarImpl;
import com.intellij.psi.util.PsiTreeUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The jobs on JavaScript files behind the licence check: the setup registers the file types JSFileTypeFactory names (its
 * constructor, the check, stays refusing), then boots the host on a folder as the start does; the jobs run as the start's open,
 * usages and rename reach them.
 */
class JSInjectionAndUsagesTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE, ES6FileType.INSTANCE);
    write("inject.js", "const page = '<div class=\"a\">' + '<b>hi</b></div>';\n$('ul > li.item');\n$('#plain');\n" +
                       "setTimeout('tick(1)', 10);\nconst text = 'a < b';\nconst re = /a(b|c)+/g;\nconst bad = new RegExp('(x', 'u');\n");
    write("styled.js", "// language=CSS prefix=a{ suffix=}\nconst style = 'color: red';\nconst rule = $('ul > li');\n");
    write("rules.js", "new RegExp('a+', flags);\nnew RegExp('b+', 'g');\nlib.RegExp('c+');\n$('#id');\n$('a.b?x');\nfoo('ul > li');\n" +
                      "'<div';\nwindow.setTimeout('w()', 5);\nobj.setTimeout('o()');\nsetTimeout(f, 'late()');\n");
    write("greet.mjs", "export default function greet() { return 1; }\n");
    write("use.mjs", "import hello from './greet';\nhello();\nconst again = hello;\n");
    write("count.mjs", "export function count(n) { return n + 1; }\n");
    write("main.mjs", "import {count} from './count';\ncount(count(1));\n");
    write("yard.mjs", "class Hose { spray(n) { return n; } }\nclass Yard {\n  water() { this.spare = new Hose(); }\n" +
                      "  use() { return this.spare.spray(2); }\n}\nnew Yard().spare.spray(4);\n");
    project = Start.boot(dir);
  }

  private static void write(String name, String text) throws IOException {
    Files.writeString(dir.resolve(name), text);
  }

  private static PsiFile open(String name) {
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString()));
  }

  private static String printed(Runnable verb) {
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      verb.run();
    }
    finally {
      System.setOut(old);
    }
    return out.toString().replace(dir.toString() + "/", "");
  }

  /** What the registered multi-host injectors put into the file's hosts, as the start's open prints it. */
  private static List<String> injections(PsiFile file) {
    List<String> result = new ArrayList<>();
    file.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(PsiElement e) {
        for (InjectionRegistrarImpl.Injection injection : InjectionRegistrarImpl.inject(e)) {
          boolean errors = injection.file != null && PsiTreeUtil.findChildOfType(injection.file, PsiErrorElement.class) != null;
          result.add(injection.language.getID() + ":" + injection.getText() + (errors ? " (errors)" : ""));
        }
        super.visitElement(e);
      }
    });
    return result;
  }

  // HTML (over a concatenation), CSS selectors of jQuery, code strings of setTimeout and regular expressions go into
  // JavaScript strings and regex literals.
  @Test
  void htmlCssAndCodeAreInjectedIntoStrings() {
    assertEquals(List.of("HTML:<div class=\"a\"><b>hi</b></div>", "JQuery-CSS:ul > li.item{}", "JavaScript:tick(1)", "JSRegexp:a(b|c)+",
                         "JSUnicodeRegexp:(x (errors)"),
                 injections(open("inject.js")));
  }

  // The injection rules: a RegExp pattern only with literal flags and an unqualified "new RegExp"; CSS only in selector calls and
  // not for a plain id or text with "?"; HTML only where a tag closes; code only as setTimeout's (or window's) first argument.
  @Test
  void injectionsFollowTheirRules() {
    assertEquals(List.of("JSRegexp:b+", "JavaScript:w()"), injections(open("rules.js")));
  }

  // A "// language=" comment injects its language (with its prefix and suffix); the intention writes such a comment for
  // an injection made without one.
  @Test
  void aCommentInjectsItsLanguageAndTheIntentionWritesOne() {
    assertEquals(List.of("CSS:a{color: red}", "JQuery-CSS:ul > li{}"), injections(open("styled.js")));
    String text = open("styled.js").getText();
    String fixed = printed(() -> FixVerb.run(project, dir.resolve("styled.js"), text.indexOf("ul >"), "Inject language with a comment"));
    assertTrue(fixed.contains("const style = 'color: red';\n//language=CSS\nconst rule = $('ul > li');\n"), fixed);
  }

  // The usages of a default export are the imports that take it and their uses.
  @Test
  void usagesOfADefaultExportAreItsImports() {
    String text = open("greet.mjs").getText();
    String usages = printed(() -> UsagesVerb.run(project, dir.resolve("greet.mjs"), text.indexOf("greet")));
    assertEquals("Usages of greet.mjs:1 'export default function greet() { return 1; }':\n  use.mjs:1 'hello'\n  use.mjs:2 'hello'\n" +
                 "  use.mjs:3 'hello'\n3 usage(s)\n", usages);
  }

  // A field a method (not the constructor) assigns to this is a member of the class, typed by what is assigned.
  @Test
  void usagesOfAFieldAMethodAssigns() {
    String usages = printed(() -> UsagesVerb.run(project, dir.resolve("yard.mjs"), 70));
    assertEquals("Usages of yard.mjs:3 'this.spare':\n  yard.mjs:3 'this.spare'\n  yard.mjs:4 'this.spare'\n" +
                 "  yard.mjs:6 'new Yard().spare'\n3 usage(s)\n", usages);
    assertTrue(printed(() -> UsagesVerb.run(project, dir.resolve("yard.mjs"), 14)).endsWith("2 usage(s)\n"));
  }

  // Rename changes the declaration and the references found in the project.
  @Test
  void renameChangesTheReferencesInOtherFiles() {
    String text = open("count.mjs").getText();
    String changed = printed(() -> RenameVerb.run(project, dir.resolve("count.mjs"), text.indexOf("count("), "tally"));
    assertTrue(changed.contains("--- count.mjs\nexport function tally(n) { return n + 1; }\n"), changed);
    assertTrue(changed.contains("--- main.mjs\nimport {tally} from './count';\ntally(tally(1));\n"), changed);
  }
}

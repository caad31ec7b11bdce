package com.intellij.lang.javascript.linter;

import backend.start.Start;
import com.intellij.codeInspection.SuppressIntentionAction;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.lang.javascript.linter.eslint.standardjs.StandardJSLanguageServiceManager;
import com.intellij.lang.javascript.linter.eslint.standardjs.StandardJSService;
import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Behind the licence check (the setup registers the JavaScript file type JSFileTypeFactory names): StandardJS's problems of a
 * file, from the real service process, suppressed by the comments JSLinterSuppressionUtil writes (in eslint's comment forms, as a
 * linter's own suppression util gives them), after which StandardJS no longer reports them.
 */
class JSLinterSuppressionTest {
  private static final Pattern LINE = Pattern.compile("^\\s*eslint-disable-next-line\\s+(.+?)\\s*$");
  private static final Pattern FILE = Pattern.compile("^\\s*eslint-disable\\s+(.+?)\\s*$");

  @TempDir
  Path dir;

  private static final JSLinterSuppressionUtil ESLINT_COMMENTS = new JSLinterSuppressionUtil() {
    @Override
    protected String getRulesFromFileLevelComment(PsiComment comment) {
      return rules(FILE, comment);
    }

    @Override
    protected String getRulesFromLineSuppressionComment(PsiComment comment) {
      return rules(LINE, comment);
    }

    @Override
    protected String getToolName() {
      return "ESLint";
    }

    @Override
    protected String buildLineCommentText(String ruleCode, String existingRules) {
      return "eslint-disable-next-line " + join(existingRules, ruleCode);
    }

    @Override
    protected String buildFileCommentText(String existingRules, String ruleCode) {
      return "eslint-disable " + join(existingRules, ruleCode);
    }

    private String rules(Pattern pattern, PsiComment comment) {
      String text = comment.getText();
      text = text.startsWith("//") ? text.substring(2) : text.substring(2, text.length() - 2);
      Matcher matcher = pattern.matcher(text);
      return matcher.matches() ? matcher.group(1) : null;
    }

    private String join(String existingRules, String ruleCode) {
      return existingRules == null ? ruleCode : ruleCode == null ? existingRules : existingRules + ", " + ruleCode;
    }
  };

  @Test
  void standardsProblemsAreSuppressedByComment() throws Exception {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT);
    Process npm = new ProcessBuilder("npm", "install", "--no-audit", "--no-fund", "--no-save", "standard").directory(dir.toFile())
      .redirectErrorStream(true).redirectOutput(dir.resolve("npm.log").toFile()).start();
    assertTrue(npm.waitFor(300, TimeUnit.SECONDS));
    Files.writeString(dir.resolve("package.json"), "{\"name\": \"app\"}\n");
    Files.writeString(dir.resolve("a.js"), "function f () {\n  var x = 1\n  return 2\n}\nf()\n");
    Project project = Start.boot(dir);
    NodeJsInterpreterManager.getInstance(project).setInterpreterRef(NodeJsInterpreterRef.create("node"));
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve("a.js").toString()));
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);

    StandardJSLanguageServiceManager manager = StandardJSLanguageServiceManager.getInstance(project);
    StandardJSService service = manager.getService(new NodePackage(dir.resolve("node_modules/standard").toString()));
    try {
      List<JSLinterError> errors = lint(service, document.getText());
      assertEquals(List.of("2:3 Unexpected var, use let or const instead. (no-var)", "2:7 'x' is assigned a value but never used. (no-unused-vars)"),
                   errors.stream().map(JSLinterError::toString).sorted().collect(Collectors.toList()));
      JSLinterError noVar = errors.stream().filter(e -> "no-var".equals(e.getCode())).findFirst().orElseThrow();
      List<SuppressIntentionAction> actions = ESLINT_COMMENTS.getSuppressionsForError(noVar);
      assertEquals(List.of("Suppress 'no-var' for current line", "Suppress 'no-var' for file", "Suppress all ESLint rules for current line",
                           "Suppress all ESLint rules for file"),
                   actions.stream().map(SuppressIntentionAction::getText).collect(Collectors.toList()));

      // the rule on its line: a comment above it (at the first column, as JavaScript's line comments are by default); the second rule
      // of the line joins that comment
      int offset = document.getText().indexOf("var");
      WriteCommandAction.runWriteCommandAction(project, () -> actions.get(0).invoke(project, null, file.findElementAt(offset)));
      assertEquals("function f () {\n// eslint-disable-next-line no-var\n  var x = 1\n  return 2\n}\nf()\n", document.getText());
      // saved: a file on disk has its tree made again from the saved text
      WriteCommandAction.runWriteCommandAction(project, () -> FileDocumentManager.getInstance().saveDocument(document));
      JSLinterError unused = lint(service, document.getText()).get(0);
      assertEquals("no-unused-vars", unused.getCode());
      PsiFile saved = PsiManager.getInstance(project).findFile(file.getVirtualFile());
      WriteCommandAction.runWriteCommandAction(project, () -> ESLINT_COMMENTS.getSuppressionsForError(unused).get(0)
        .invoke(project, null, saved.findElementAt(document.getText().indexOf("x ="))));
      assertEquals("function f () {\n// eslint-disable-next-line no-var, no-unused-vars\n  var x = 1\n  return 2\n}\nf()\n", saved.getText());
      assertEquals(List.of(), lint(service, saved.getText()));
    }
    finally {
      manager.terminateServices();
    }
  }

  private List<JSLinterError> lint(StandardJSService service, String text) throws Exception {
    List<JSAnnotationError> found = JSLanguageServiceUtil.awaitLanguageService(service.lint(dir.resolve("a.js").toString(), text), service);
    Pattern rule = Pattern.compile("^(.*) \\(([\\w-/@]+)\\)$");
    return found.stream().map(e -> {
      Matcher matcher = rule.matcher(e.getDescription());
      assertTrue(matcher.matches(), e.getDescription());
      return new JSLinterError(e.getLine(), e.getColumn(), matcher.group(1), matcher.group(2));
    }).collect(Collectors.toList());
  }
}

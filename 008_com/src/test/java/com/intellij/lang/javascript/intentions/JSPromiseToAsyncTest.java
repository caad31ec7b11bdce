package com.intellij.lang.javascript.intentions;

import backend.start.FixVerb;
import backend.start.Start;
import com.intellij.lang.ecmascript6.ES6FileType;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.inspections.JSUnusedAssignmentInspection;
import com.intellij.lang.javascript.inspections.JSJoinVariableDeclarationAndAssignmentInspection;
import com.intellij.lang.javascript.inspections.JSUnnecessarySemicolonInspection;
import com.intellij.lang.javascript.validation.fixes.RemoveUnusedAssignmentFix;
import com.intellij.lang.javascript.validation.fixes.JSJoinDeclarationAndAssignmentFix;
import com.intellij.lang.javascript.validation.fixes.RemoveASTNodeFix;
import com.intellij.openapi.command.WriteCommandAction;
import com.sixrr.inspectjs.dataflow.UnnecessaryLocalVariableJSInspection;
import java.util.List;
import com.intellij.openapi.fileEditor.FileEditorManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The promise-to-async intention as fix offers it, behind the licence check: the setup registers the file types
 * JSFileTypeFactory names (its constructor, the check, stays refusing), then boots the host on a folder as the start does.
 */
class JSPromiseToAsyncTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, ES6FileType.INSTANCE);
    Files.writeString(dir.resolve("load.mjs"), "/** @return {Promise} */\nfunction load(url) {\n  return fetch(url).then(response => response.json());\n}\n");
    Files.writeString(dir.resolve("total.mjs"), "/** @return {Promise} */\nfunction total(id) {\n" +
                                                "  return load(id).then(items => items.length).catch(e => 0);\n}\n");
    Files.writeString(dir.resolve("clean.mjs"), "function f(x) {\n  let a;\n  a = x + 1;\n  let r = a * 2;\n  x = 5;\n  return r;;\n}\n");
    project = Start.boot(dir);
  }

  /** The file's text as fix shows it (its tree). */
  private static String text(String name) {
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString())).getText();
  }

  // The function becomes async; the then's handler parameter becomes a variable holding the awaited value, and the clean-up joins
  // its declaration with the assignment.
  @Test
  void aThenChainBecomesAwait() {
    assertTrue(FixVerb.run(project, dir.resolve("load.mjs"), text("load.mjs").indexOf("load("), "Convert to async function"));
    assertEquals("/** @return {Promise} */\nasync function load(url) {\n    let response = await fetch(url);\n    return response.json();\n}\n", text("load.mjs"));
    // a catch after the then becomes a try around the awaited steps
    assertTrue(FixVerb.run(project, dir.resolve("total.mjs"), text("total.mjs").indexOf("total("), "Convert to async function"));
    assertEquals("/** @return {Promise} */\nasync function total(id) {\n    try {\n        let items = await load(id);\n        return items.length;\n" +
                 "    } catch (e) {\n        return 0;\n    }\n}\n", text("total.mjs"));
  }

  // The clean-up steps on their own: an unused assignment goes, a declaration joins its assignment, a variable only returned
  // is inlined, a lone semicolon goes.
  @Test
  void cleanUpStepsRemoveJoinAndInline() {
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve("clean.mjs").toString()));
    // open in an editor, as fix opens the file the intention runs in
    FileEditorManager.getInstance(project).openFile(file.getVirtualFile(), false);
    JSFunction function = PsiTreeUtil.findChildOfType(file, JSFunction.class);
    List<InspectionBasedCodeOptimization> steps = List.of(
      new InspectionBasedCodeOptimization(new JSUnusedAssignmentInspection(), RemoveUnusedAssignmentFix.class, e -> true),
      new InspectionBasedCodeOptimization(new JSJoinVariableDeclarationAndAssignmentInspection(true), JSJoinDeclarationAndAssignmentFix.class, e -> true),
      new InspectionBasedCodeOptimization(new UnnecessaryLocalVariableJSInspection() {
        @Override
        protected boolean buildQuickFixesOnlyForOnTheFlyErrors() {
          return false;
        }
      }, UnnecessaryLocalVariableJSInspection.Fix.class, e -> true),
      new InspectionBasedCodeOptimization(new JSUnnecessarySemicolonInspection(), RemoveASTNodeFix.class, e -> true));
    JSBlockStatement block = function.getBlock();
    for (InspectionBasedCodeOptimization step : steps) {
      WriteCommandAction.runWriteCommandAction(project, () -> assertTrue(step.perform(project, file, block)));
    }
    // x = 5 is never read; a is read, so its assignment stays and joins the declaration
    assertEquals("function f(x) {\n  let a = x + 1;\n  \n  return a * 2;\n}\n", file.getText());
  }

  // a then's handler given by name, whose return type is not known (an async function): its result is still returned
  @Test
  void aHandlerByNameGivesTheResult() throws IOException {
    Files.writeString(dir.resolve("next.mjs"), "/** @return {Promise} */\nfunction next(id) {\n  return load(id).then(step);\n}\n" +
                                               "async function step(x) {\n    return x;\n}\n");
    assertTrue(FixVerb.run(project, dir.resolve("next.mjs"), text("next.mjs").indexOf("next("), "Convert to async function"));
    assertEquals("/** @return {Promise} */\nasync function next(id) {\n    let x = await load(id);\n    return await step(x);\n}\n" +
                 "async function step(x) {\n    return x;\n}\n", text("next.mjs"));
  }

  // an assignment whose value the next assignment reads is no unused assignment
  @Test
  void anAssignmentReadByTheNextOneStays() throws IOException {
    Files.writeString(dir.resolve("sum.mjs"), "function g(y) {\n  let x;\n  x = 1;\n  x = x + y;\n  return x;\n}\n");
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve("sum.mjs").toString()));
    FileEditorManager.getInstance(project).openFile(file.getVirtualFile(), false);
    InspectionBasedCodeOptimization step =
      new InspectionBasedCodeOptimization(new JSUnusedAssignmentInspection(), RemoveUnusedAssignmentFix.class, e -> true);
    JSBlockStatement block = PsiTreeUtil.findChildOfType(file, JSFunction.class).getBlock();
    WriteCommandAction.runWriteCommandAction(project, () -> assertTrue(step.perform(project, file, block)));
    assertEquals("function g(y) {\n  let x;\n  x = 1;\n  x = x + y;\n  return x;\n}\n", file.getText());
  }
}

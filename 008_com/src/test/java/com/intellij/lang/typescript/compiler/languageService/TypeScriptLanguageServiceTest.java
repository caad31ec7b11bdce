package com.intellij.lang.typescript.compiler.languageService;

import backend.start.DocVerb;
import backend.start.ParameterInfoVerb;
import backend.start.Start;
import com.intellij.codeInsight.completion.CompletionServiceImpl;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.lang.javascript.service.JSFileHighlightingInfo;
import com.intellij.lang.javascript.service.JSHighlightingInfoBuilder;
import com.intellij.lang.typescript.compiler.TypeScriptCompileCurrentFileAction;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The TypeScript language service behind the licence check (the setup registers the file types JSFileTypeFactory names, its
 * constructor, the check, stays refusing): the service the registered provider offers for a .ts file, a node process on the
 * typescript package npm installs into the project, with the service turned on in the project's compiler settings (.idea/misc.xml).
 */
class TypeScriptLanguageServiceTest {
  @TempDir
  static Path dir;
  static Project project;

  @BeforeAll
  static void boot() throws Exception {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT, TypeScriptFileType.INSTANCE);
    Process npm = new ProcessBuilder("npm", "install", "--no-audit", "--no-fund", "--no-save", "typescript@5").directory(dir.toFile())
      .redirectErrorStream(true).redirectOutput(dir.resolve("npm.log").toFile()).start();
    assertTrue(npm.waitFor(300, TimeUnit.SECONDS));
    Files.writeString(dir.resolve("package.json"), "{\"name\": \"app\"}\n");
    Files.createDirectories(dir.resolve(".idea"));
    Files.writeString(dir.resolve(".idea/misc.xml"), "<project version=\"4\"><component name=\"TypeScriptCompiler\">" +
                                                     "<option name=\"useService\" value=\"true\" /></component></project>");
    Files.writeString(dir.resolve("tsconfig.json"), "{\"compilerOptions\": {\"strict\": true, \"target\": \"es2017\"}}\n");
    Files.writeString(dir.resolve("main.ts"), "let count: number = 'one';\nconst total = 1;\nconsole.log(totl, total.toF);\n" +
                                                  "const add = (a: number, b: number) => a + b;\nadd(1, 2);\n");
    project = Start.boot(dir);
    NodeJsInterpreterManager.getInstance(project).setInterpreterRef(NodeJsInterpreterRef.create("node"));
  }

  @AfterAll
  static void stop() {
    TypeScriptCompilerService.getAll(project).forEach(service -> service.terminateStartedProcess(false));
  }

  // The file's errors, the completion entries at a place and the fix of an error, from the service of the file.
  @Test
  void errorsCompletionAndFixesOfAFile() throws Exception {
    VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(dir.resolve("main.ts").toString());
    PsiFile psiFile = ReadAction.compute(() -> PsiManager.getInstance(project).findFile(file));
    TypeScriptCompilerService service = TypeScriptCompilerService.getServiceForFile(project, file);
    assertTrue(service instanceof TypeScriptServerServiceImpl);

    List<JSAnnotationError> errors = ReadAction.compute(() -> service.highlight(psiFile, new JSFileHighlightingInfo(file,
      JSHighlightingInfoBuilder.createUpdateContext(project, service.getAcceptableFilesFilter())))).get(120, TimeUnit.SECONDS);
    assertEquals(List.of("1:5 Type 'string' is not assignable to type 'number'.",
                         "3:13 Cannot find name 'totl'. Did you mean 'total'?",
                         "3:25 Property 'toF' does not exist on type '1'."),
                 errors.stream().filter(e -> "error".equals(e.getCategory()))
                   .map(e -> (e.getLine() + 1) + ":" + (e.getColumn() + 1) + " " + e.getDescription()).sorted().collect(Collectors.toList()));

    Document document = ReadAction.compute(() -> PsiDocumentManager.getInstance(project).getDocument(psiFile));
    int afterToF = document.getText().indexOf("toF") + 3;
    // completion as the complete verb runs it: the service's entries, each the part's own item where it has the name too (here from
    // the bundled library's Number, rendered with its class), else rendered with the signature the service gives
    List<LookupElement> items = ReadAction.compute(() -> CompletionServiceImpl.complete(psiFile, afterToF));
    LookupElement toFixed = items.stream().filter(i -> "toFixed".equals(i.getLookupString())).findFirst().orElseThrow();
    LookupElementPresentation presentation = new LookupElementPresentation();
    toFixed.renderElement(presentation);
    assertEquals(List.of("(fractionDigits?: number) (Number)", "string"), List.of(presentation.getTailText(), presentation.getTypeText()));

    // the spelling fix of the unknown name (the codes the service has fixes for come in when it starts)
    JSAnnotationError misspelled = errors.stream().filter(e -> e.getDescription().startsWith("Cannot find name")).findFirst().orElseThrow();
    List<String> fixes = new ArrayList<>();
    for (int i = 0; i < 100 && fixes.isEmpty(); i++) {
      Collection<? extends IntentionAction> actions =
        ReadAction.compute(() -> service.getServiceFixes(psiFile, psiFile.findElementAt(document.getText().indexOf("totl")), misspelled));
      for (IntentionAction action : actions) {
        if (ReadAction.compute(() -> action.isAvailable(project, null, psiFile))) fixes.add(ReadAction.compute(action::getText));
      }
      if (fixes.isEmpty() || fixes.contains("Loading...")) {
        fixes.clear();
        Thread.sleep(100);
      }
    }
    assertTrue(fixes.contains("Change spelling to 'total'"), fixes.toString());
  }

  // Quick info of a TypeScript symbol as the start's doc verb shows it: the service's text first (no initializer, which the tree's
  // builder would add to a variable's literal one); the verb's editor, highlighted as the IDE does, starts the service.
  @Test
  void quickInfoFromTheService() throws Exception {
    Path main = dir.resolve("main.ts");
    TypeScriptCompilerService.getServiceForFile(project, LocalFileSystem.getInstance().refreshAndFindFileByPath(main.toString())).terminateStartedProcess(false);
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
    try {
      assertTrue(DocVerb.run(project, main, Files.readString(main).indexOf("count")));
    }
    finally {
      System.setOut(out);
    }
    assertTrue(printed.toString(StandardCharsets.UTF_8).lines().anyMatch("Quick info: let count: number"::equals), printed.toString(StandardCharsets.UTF_8));
  }

  // Parameter info (the start's parameterinfo verb) of a call the tree finds no function for (a variable holding an arrow
  // function): the signatures the service gives, read as TypeScript functions (the verb starts the service, as the doc verb does).
  @Test
  void parameterInfoFromTheService() throws Exception {
    Path main = dir.resolve("main.ts");
    TypeScriptCompilerService.getServiceForFile(project, LocalFileSystem.getInstance().refreshAndFindFileByPath(main.toString())).terminateStartedProcess(false);
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
    try {
      assertTrue(ParameterInfoVerb.run(project, main, Files.readString(main).indexOf("add(1, ") + "add(1, ".length()));
    }
    finally {
      System.setOut(out);
    }
    assertTrue(printed.toString(StandardCharsets.UTF_8).lines().anyMatch("  a: number, b: number    (current: b: number)"::equals),
               printed.toString(StandardCharsets.UTF_8));
  }

  // "Compile Current File" of the TypeScript tool window: the file of the selected editor compiled by its service (with its
  // config), the output written beside it.
  @Test
  void compilingTheCurrentFileWritesItsOutput() throws Exception {
    VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(dir.resolve("main.ts").toString());
    FileEditorManager.getInstance(project).openFile(file, true);
    TypeScriptCompileCurrentFileAction action = new TypeScriptCompileCurrentFileAction(project);
    AnActionEvent event = AnActionEvent.createFromDataContext("TypeScriptToolWindow", new Presentation(),
                                                              SimpleDataContext.getSimpleContext(CommonDataKeys.PROJECT.getName(), project, null));
    action.update(event);
    assertEquals(file.getPath(), event.getPresentation().getText());
    action.actionPerformed(event);
    Path output = dir.resolve("main.js");
    for (int i = 0; i < 600 && !Files.exists(output); i++) Thread.sleep(100);
    assertTrue(Files.readString(output).contains("let count = 'one';"));
  }
}

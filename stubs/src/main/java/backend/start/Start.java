// Stand-in for the host IDE: the start, which plays the host for the parts on the class path.
package backend.start;

import com.intellij.codeInspection.InspectionEngine;
import com.intellij.codeInspection.LocalInspectionEP;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.ide.plugins.PluginDescriptorImpl;
import com.intellij.ide.plugins.PluginDescriptorImpl.Registration;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageAnnotators;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolderImpl;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.spellchecker.inspections.Splitter;
import com.intellij.spellchecker.tokenizer.LanguageSpellchecking;
import com.intellij.spellchecker.tokenizer.SpellcheckingStrategy;
import com.intellij.spellchecker.tokenizer.TokenConsumer;
import com.intellij.spellchecker.tokenizer.Tokenizer;

import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: plays the host for the parts on the class path.
 * <ul>
 * <li>{@code ./start} reads the host's descriptor (stubs' META-INF/host.xml) and every part's
 * META-INF/plugin.xml, creates each extension, service, component and action a part registers through
 * the host's registries, and prints per part what it joined and what failed, with the reason.</li>
 * <li>{@code ./start open FILE} opens the file as the IDE would: its file type (by name, then
 * extension) from the registered file types, the language's registered parser definition lexes and
 * parses it through the builder, the tree is printed, then the language's syntax highlighter (token by
 * token, with attribute keys) and annotators (what they mark), where registered; then the colour
 * settings pages of that highlighter (their keys, and whether the demo text shows each), the words the
 * language's spellchecking strategy hands to the spellchecker, and where the elements' references
 * resolve. The language's registered local inspections (with those of the languages it is a dialect of) run after the annotators;
 * each prints its problems, less those a suppressor of the language turns off.</li>
 * <li>{@code ./start complete FILE OFFSET} runs basic completion at the offset as the IDE does at the caret
 * (the contributors registered for the file's language) and prints the items; {@code complete FILE OFFSET ITEM} chooses the item
 * ITEM as the lookup does (its insert handler runs) and prints the file (in memory).</li>
 * <li>{@code ./start duplicates FOLDER} and {@code ./start fix FILE OFFSET [NAME]}: see DuplicatesVerb and FixVerb.</li>
 * <li>{@code ./start new-project NAME FOLDER [--set FIELD=VALUE]...}: the New Project wizard's generator NAME; see NewProjectVerb.</li>
 * <li>{@code ./start run FILE [OFFSET] [--debug | --executor ID]}, {@code doc FILE OFFSET}, {@code usages FILE OFFSET},
 * {@code rename FILE OFFSET NEWNAME}, {@code goto FILE OFFSET}, {@code breadcrumbs FILE OFFSET}, {@code parameterinfo FILE OFFSET}: see
 * RunVerb, DocVerb, UsagesVerb, RenameVerb, GotoVerb, BreadcrumbsVerb, ParameterInfoVerb. For these, open and fix, the project is the
 * folder above FILE that holds .idea (or .run), else FILE's folder.</li>
 * </ul>
 * <b>Registering a new extension kind</b> (for the helpers bringing in parts): declare its extension
 * point in {@code stubs/src/main/resources/META-INF/host.xml}, e.g.
 * {@code <extensionPoint name="lang.foldingBuilder" beanClass="com.intellij.lang.LanguageExtensionPoint"/>}
 * for a per-language extension ({@code language="ID" implementationClass="..."}), or
 * {@code interface="..."} for one whose extensions name {@code implementation="..."}; a point of a part's
 * own is declared in that part's descriptor. The code reads it through {@code ExtensionPointName},
 * {@code LanguageExtension} ({@code forLanguage/allForLanguage}) or {@code ClassExtension}. The start
 * creates every extension it finds: the bean (attributes fill its public fields; "class" fills myClass)
 * and, for a bean that is a {@code KeyedLazyInstance}, its instance; where creating needs more (as for
 * services), add a creator to {@code PluginManagerCore.EXTENSION_CREATORS}.
 */
public final class Start {
  private static final PrintStream out = System.out;

  private Start() { }

  public static void main(String[] args) {
    if (args.length == 0) {
      Project project = boot(Paths.get("").toAbsolutePath());
      System.exit(report(project) ? 0 : 1);
    }
    else if (args[0].equals("open") && args.length == 2) {
      Path file = Paths.get(args[1]).toAbsolutePath().normalize();
      Project project = boot(RunVerb.projectFolder(file));
      System.exit(open(project, file) ? 0 : 1);
    }
    else if (args[0].equals("format") && args.length == 2) {
      Path file = Paths.get(args[1]).toAbsolutePath().normalize();
      Project project = boot(file.getParent());
      System.exit(format(project, file) ? 0 : 1);
    }
    else if (args[0].equals("complete") && (args.length == 3 || args.length == 4)) {
      Path file = Paths.get(args[1]).toAbsolutePath().normalize();
      Project project = boot(RunVerb.projectFolder(file));
      System.exit((args.length == 3 ? complete(project, file, Integer.parseInt(args[2])) : choose(project, file, Integer.parseInt(args[2]), args[3])) ? 0 : 1);
    }
    else if (args[0].equals("duplicates") && args.length == 2) System.exit(DuplicatesVerb.run(Paths.get(args[1]).toAbsolutePath().normalize()) ? 0 : 1);
    else if (args[0].equals("fix") && (args.length == 3 || args.length == 4)) {
      Path file = Paths.get(args[1]).toAbsolutePath().normalize();
      System.exit(FixVerb.run(boot(RunVerb.projectFolder(file)), file, Integer.parseInt(args[2]), args.length == 4 ? args[3] : null) ? 0 : 1);
    }
    else if (args[0].equals("services") && (args.length == 1 || args.length % 2 == 0)) {
      java.util.Map<String, String> values = new java.util.LinkedHashMap<>();
      String button = null;
      for (int i = 2; i + 1 < args.length; i += 2) {
        if (args[i].equals("--press")) button = args[i + 1];
        else if (args[i].equals("--set") && args[i + 1].contains("=")) values.put(args[i + 1].substring(0, args[i + 1].indexOf('=')), args[i + 1].substring(args[i + 1].indexOf('=') + 1));
        else System.exit(2);
      }
      System.exit(ServicesVerb.run(boot(Paths.get("").toAbsolutePath()), args.length >= 2 ? args[1] : null, values, button) ? 0 : 1);
    }
    else if (args[0].equals("action") && args.length >= 2) System.exit(ActionVerb.run(args) ? 0 : 1);  // every form, --then steps too
    else if (args[0].equals("show") && args.length >= 3 && AddInterpreterDialog.isWalk(args)) {
      System.exit(AddInterpreterDialog.walk(boot(Paths.get("").toAbsolutePath()), args[1], java.util.Arrays.asList(args).subList(2, args.length)) ? 0 : 1);
    }
    else if (args[0].equals("show") && (args.length == 2 || args.length == 4 && args[2].equals("--png"))) {
      System.exit(ShowVerb.run(boot(Paths.get("").toAbsolutePath()), args[1], args.length == 4 ? Paths.get(args[3]).toAbsolutePath() : null) ? 0 : 1);
    }
    else if (args[0].equals("show") && args.length >= 4 && args.length % 2 == 0 && args[args.length - 2].equals("--press")) {
      java.util.Map<String, String> values = new java.util.LinkedHashMap<>();
      for (int i = 2; i + 3 < args.length; i += 2) {
        if (!args[i].equals("--set") || !args[i + 1].contains("=")) System.exit(2);
        values.put(args[i + 1].substring(0, args[i + 1].indexOf('=')), args[i + 1].substring(args[i + 1].indexOf('=') + 1));
      }
      System.exit(ShowVerb.press(boot(Paths.get("").toAbsolutePath()), args[1], values, args[args.length - 1]) ? 0 : 1);
    }
    else if (args[0].equals("show") && args.length >= 4 && args.length % 2 == 0 && args[2].equals("--set")) {
      java.util.Map<String, String> values = new java.util.LinkedHashMap<>();
      for (int i = 2; i + 1 < args.length; i += 2) {
        if (!args[i].equals("--set") || !args[i + 1].contains("=")) System.exit(2);
        values.put(args[i + 1].substring(0, args[i + 1].indexOf('=')), args[i + 1].substring(args[i + 1].indexOf('=') + 1));
      }
      System.exit(ShowVerb.set(boot(Paths.get("").toAbsolutePath()), args[1], values) ? 0 : 1);
    }
    else if (args[0].equals("run") && args.length >= 2) {
      java.util.List<String> rest = new java.util.ArrayList<>(java.util.Arrays.asList(args));
      String press = RunVerb.option(rest, "--press"), png = RunVerb.option(rest, "--png");
      java.util.List<String> steps = new java.util.ArrayList<>(), evaluations = new java.util.ArrayList<>();
      for (String step; (step = RunVerb.option(rest, "--step")) != null; ) steps.add(step);
      for (String expression; (expression = RunVerb.option(rest, "--evaluate")) != null; ) evaluations.add(expression);
      args = rest.toArray(new String[0]);
      Path file = Paths.get(args[1]).toAbsolutePath().normalize();
      int offset = args.length >= 3 && args[2].matches("\\d+") ? Integer.parseInt(args[2]) : -1;
      int option = offset >= 0 ? 3 : 2;
      String executor = args.length == option + 1 && args[option].equals("--debug") ? "Debug"
                        : args.length == option + 2 && args[option].equals("--executor") ? args[option + 1] : args.length == option ? null : "?";
      if ("?".equals(executor)) System.exit(1);
      Project project = boot(RunVerb.projectFolder(file));
      if ("Debug".equals(executor)) DebugPauses.follow(project, steps, evaluations);
      System.exit(RunVerb.run(project, file, offset, executor, press, png == null ? null : Paths.get(png).toAbsolutePath()) ? 0 : 1);
    }
    else if ((args[0].equals("doc") || args[0].equals("usages")) && args.length == 3 || args[0].equals("rename") && args.length == 4) {
      Path file = Paths.get(args[1]).toAbsolutePath().normalize();
      Project project = boot(RunVerb.projectFolder(file));
      int offset = Integer.parseInt(args[2]);
      boolean done = args[0].equals("doc") ? DocVerb.run(project, file, offset)
                     : args[0].equals("usages") ? UsagesVerb.run(project, file, offset) : RenameVerb.run(project, file, offset, args[3]);
      System.exit(done ? 0 : 1);
    }
    else if (args[0].equals("breadcrumbs") && args.length == 3) {
      Path file = Paths.get(args[1]).toAbsolutePath().normalize();
      System.exit(BreadcrumbsVerb.run(boot(RunVerb.projectFolder(file)), file, Integer.parseInt(args[2])) ? 0 : 1);
    }
    else if (args[0].equals("type") && args.length == 4) {
      Path file = Paths.get(args[1]).toAbsolutePath().normalize();
      System.exit(TypeVerb.run(boot(RunVerb.projectFolder(file)), file, Integer.parseInt(args[2]), args[3]) ? 0 : 1);
    }
    else if (args[0].equals("parameterinfo") && args.length == 3) {
      Path file = Paths.get(args[1]).toAbsolutePath().normalize();
      System.exit(ParameterInfoVerb.run(boot(RunVerb.projectFolder(file)), file, Integer.parseInt(args[2])) ? 0 : 1);
    }
    else if (args[0].equals("new-project") && args.length >= 3 && args.length % 2 == 1) {
      java.util.Map<String, String> values = new java.util.LinkedHashMap<>();
      for (int i = 3; i < args.length; i += 2) {
        if (!args[i].equals("--set") || !args[i + 1].contains("=")) System.exit(2);
        values.put(args[i + 1].substring(0, args[i + 1].indexOf('=')), args[i + 1].substring(args[i + 1].indexOf('=') + 1));
      }
      try {
        System.exit(NewProjectVerb.run(args[1], Paths.get(args[2]).toAbsolutePath().normalize(), values) ? 0 : 1);
      }
      catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }
    else if (args[0].equals("goto") && args.length == 3) System.exit(GotoVerb.run(boot(RunVerb.projectFolder(Paths.get(args[1]).toAbsolutePath().normalize())), Paths.get(args[1]).toAbsolutePath().normalize(), Integer.parseInt(args[2])) ? 0 : 1);
    else {
      System.err.println("usage: ./start              lists the parts and what each joined\n" +
                         "       ./start open FILE    opens FILE as the IDE would\n" +
                         "       ./start format FILE  formats FILE with its language's formatter and prints it (the file is not changed)\n" +
                         "       ./start complete FILE OFFSET  lists the completion items at the offset (chars from 0) of FILE\n" +
                         "       ./start complete FILE OFFSET ITEM  chooses the completion item ITEM there (its insert handler runs) and prints the file (in memory)\n" +
                         "       ./start type FILE OFFSET TEXT  types TEXT's characters at the offset of FILE (the typed handlers run) and prints the file (in memory)\n" +
                         "       ./start duplicates FOLDER  lists the duplicated fragments of FOLDER's files (languages with a duplicates scope)\n" +
                         "       ./start fix FILE OFFSET [NAME]  lists the quick fixes and intentions at the offset of FILE; with NAME applies that one and prints the file\n" +
                         "       ./start action ID [FILE [OFFSET]]  performs the registered action with the project, FILE and an editor of it (caret at OFFSET)\n" +
                         "       ./start action ... --then ID ...  performs the actions one after the other in one session (each step in any form of action)\n" +
                         "       ./start action ID --service PATH | --tool-window WINDOW PATH  performs the action on the node at PATH (its texts joined by /, a / in a text as \\/) of the Services view or of a tool window's tree\n" +
                         "       ./start services [PATH [--set FIELD=VALUE]... [--press BUTTON]]  prints the Services view; with PATH opens that node and shows its content\n" +
                         "       ./start show ID [--png FILE]  creates the registered settings page ID (the current folder is the project) and prints its fields, or paints it into FILE\n" +
                         "       ./start show ID --set FIELD=VALUE...  sets the page's fields (named as show prints them), applies the page and prints it\n" +
                         "       ./start show ID [--set FIELD=VALUE]... --press BUTTON  sets the fields, presses the page's BUTTON and prints the page\n" +
                         "       ./start show NAME [--set FIELD=VALUE | --next | --previous | --finish]...  walks the Add Python Interpreter page NAME\n" +
                         "       ./start run FILE [OFFSET] --debug [--step over|into|out]... [--evaluate EXPR]...  debugs it: prints each pause (where, frames, the top frame's variables, the expressions' values), then steps as asked (one a pause) or resumes\n" +
                         "       ./start run FILE [OFFSET] [--debug | --executor ID] [--press BUTTON] [--png PNG]  runs the stored run configuration FILE, or what the producers make for FILE (at OFFSET); clicks the run tab's BUTTON once the process prints; prints (paints) the editors the run opened\n" +
                         "       ./start action ID [FILE [OFFSET]] [--popup ACTION ROW]... [--png PNG]  performs the action, then ACTION of the popup menu on the row ROW of the editor it opened; paints that editor\n" +
                         "       ./start action ID [FILE [OFFSET]] [--step over|into|out]...  performs the action; each pause of the debug sessions it starts prints, then steps as asked, else resumes\n" +
                         "       ./start doc FILE OFFSET | usages FILE OFFSET | rename FILE OFFSET NEWNAME  documentation, usages, rename of what OFFSET points at\n" +
                         "       ./start goto FILE OFFSET  goes to the declaration of what OFFSET points at (the registered handlers, then the reference) and prints it\n" +
                         "       ./start breadcrumbs FILE OFFSET  prints the editor's breadcrumbs with the caret at OFFSET (the language's registered provider)\n" +
                         "       ./start parameterinfo FILE OFFSET  Parameter Info with the caret at OFFSET: the signatures of the call there, the current parameter");
      System.exit(2);
    }
  }

  /** Reads the descriptors, opens the folder as a project and creates everything the parts register. */
  public static Project boot(Path baseDir) {
    PluginManagerCore.ensureLoaded();
    // the services marked preload first, as the host creates them as it starts (013's installs the settings store's stream provider)
    for (PluginDescriptorImpl plugin : PluginManagerCore.getLoadedPlugins()) for (Registration r : plugin.getRegistrations()) if (r.isPreload()) r.create(null);
    Path name = baseDir.getFileName();
    Project project = ProjectManager.getInstance().openProject(name == null ? "project" : name.toString(), baseDir.toString());
    if (PluginManagerCore.getHost() != null) for (Registration r : PluginManagerCore.getHost().getRegistrations()) r.create(project);
    // Every registration of the host and of each part is created here at once, for this project.
    // The IDE instead creates services and extensions lazily, on first request, and creates only
    // preload services as it starts.
    for (PluginDescriptorImpl plugin : PluginManagerCore.getLoadedPlugins()) {
      for (Registration r : plugin.getRegistrations()) r.create(project);
    }
    return project;
  }

  /** Prints per part what joined and what failed; true when nothing failed. */
  static boolean report(Project project) {
    List<PluginDescriptorImpl> plugins = PluginManagerCore.getLoadedPlugins();
    out.println("Host stand-in: " + plugins.size() + " part(s) on the class path; project " + project.getBasePath());
    boolean allJoined = true;
    for (PluginDescriptorImpl plugin : plugins) {
      int joined = 0, failed = plugin.getErrors().size();
      for (Registration r : plugin.getRegistrations()) if (r.getFailure() == null) joined++; else failed++;
      out.println();
      out.println(plugin.getPluginId() + (plugin.getName().isEmpty() ? "" : " (" + plugin.getName() + ")") + ": " + joined + " joined, " + failed + " failed");
      for (String error : plugin.getErrors()) out.println("  FAILED  " + error);
      for (Registration r : plugin.getRegistrations()) {
        out.printf("  %-7s %-28s %s%s%n", r.getFailure() == null ? "joined" : "FAILED", r.kind, r.label,
                   r.getFailure() == null ? "" : "\n          reason: " + r.getFailure());
      }
      allJoined &= failed == 0;
    }
    return allJoined;
  }

  /** Opens the file as the IDE would and prints what each of the language's jobs gives. */
  static boolean open(Project project, Path path) {
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path.toString());
    if (file == null || file.isDirectory()) {
      out.println("No such file: " + path);
      return false;
    }
    FileType type = FileTypeManager.getInstance().getFileTypeByFile(file);
    out.println("File: " + file.getPath());
    out.println("File type: " + type.getName() + " (" + type.getDescription() + ")");
    if (!(type instanceof LanguageFileType)) {
      out.println("No registered file type of a language matches this file's name.");
      return false;
    }
    Language language = ((LanguageFileType)type).getLanguage();
    out.println("Language: " + language.getID() + ", parser definition: " + className(LanguageParserDefinitions.INSTANCE.forLanguage(language)));
    VirtualFile opened = file;
    file = EditorJobs.shownFile(project, file);
    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    if (psiFile == null) {
      out.println("The language has no registered parser definition.");
      return false;
    }
    out.println();
    out.println("Tree:");
    printTree(psiFile, "  ");
    EditorJobs.otherTrees(psiFile);
    List<PsiErrorElement> errors = new ArrayList<>();
    walk(psiFile, e -> { if (e instanceof PsiErrorElement) errors.add((PsiErrorElement)e); });
    out.println();
    out.println("Syntax errors: " + errors.size());
    for (PsiErrorElement e : errors) out.println("  " + e.getTextRange() + " " + e.getErrorDescription());
    SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(language, project, file);
    highlight(highlighter, language, psiFile.getText());
    EditorJobs.editorHighlighting(project, type, file, psiFile.getText());
    annotate(language, psiFile);
    EditorJobs.highlightVisitors(psiFile);
    EditorJobs.lineMarkers(language, psiFile);
    EditorJobs.parameterHints(language, psiFile);
    inspect(language, psiFile);
    if (highlighter != null) colorSettings(highlighter);
    spellcheck(language, psiFile);
    references(psiFile);
    injections(psiFile);
    EditorJobs.preview(project, opened);
    return true;
  }

  /** Formats the file's tree (in memory) with the language's registered formatter, as the IDE's Reformat Code does, and prints it. */
  static boolean format(Project project, Path path) {
    PsiFile psiFile = findPsiFile(project, path);
    if (psiFile == null) {
      out.println("No file of a registered language: " + path);
      return false;
    }
    com.intellij.formatting.FormattingModelBuilder builder = com.intellij.lang.LanguageFormatting.INSTANCE.forContext(psiFile);
    if (builder == null) {
      out.println("Formatter: none registered for " + psiFile.getLanguage().getID());
      return false;
    }
    com.intellij.psi.codeStyle.CodeStyleManager.getInstance(project).reformat(psiFile);
    out.print(psiFile.getText());
    return true;
  }

  /** Runs basic completion at the offset of the file, as the IDE does at the caret, and prints the items in the order given. */
  static boolean complete(Project project, Path path, int offset) {
    PsiFile psiFile = findPsiFile(project, path);
    if (psiFile == null || offset < 0 || offset > psiFile.getTextLength()) {
      out.println("No file of a registered language, or no such offset: " + path + " " + offset);
      return false;
    }
    String text = psiFile.getText();
    out.println("Completion at " + offset + " of " + psiFile.getVirtualFile().getPath() + ": " + quote(text.substring(Math.max(0, offset - 20), offset)) + "|"
                + quote(text.substring(offset, Math.min(text.length(), offset + 20))));
    List<com.intellij.codeInsight.lookup.LookupElement> items = com.intellij.codeInsight.completion.CompletionServiceImpl.complete(psiFile, offset);
    out.println("Items: " + items.size());
    for (com.intellij.codeInsight.lookup.LookupElement item : items) out.println("  " + item.getLookupString() + "    " + item);
    return true;
  }

  /** Chooses the completion item named ITEM at the offset as the lookup does (its insert handler runs) and prints the file's document. */
  static boolean choose(Project project, Path path, int offset, String name) {
    PsiFile psiFile = findPsiFile(project, path);
    if (psiFile == null || offset < 0 || offset > psiFile.getTextLength()) {
      out.println("No file of a registered language, or no such offset: " + path + " " + offset);
      return false;
    }
    for (com.intellij.codeInsight.lookup.LookupElement item : com.intellij.codeInsight.completion.CompletionServiceImpl.complete(psiFile, offset)) {
      if (!item.getLookupString().equals(name)) continue;
      com.intellij.codeInsight.completion.CompletionServiceImpl.choose(psiFile, offset, item);
      out.print(com.intellij.psi.PsiDocumentManager.getInstance(project).getDocument(psiFile).getText());
      return true;
    }
    out.println("No completion item " + name + " at " + offset);
    return false;
  }

  /** The file's tree, or null when the path is no file of a registered language. */
  private static PsiFile findPsiFile(Project project, Path path) {
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path.toString());
    return file == null || file.isDirectory() ? null : PsiManager.getInstance(project).findFile(file);
  }

  private static void highlight(SyntaxHighlighter highlighter, Language language, String text) {
    out.println();
    if (highlighter == null) {
      out.println("Syntax highlighter: none registered for " + language.getID());
      return;
    }
    out.println("Syntax highlighter: " + className(highlighter));
    Lexer lexer = highlighter.getHighlightingLexer();
    lexer.start(text);
    for (; lexer.getTokenType() != null; lexer.advance()) {
      TextAttributesKey[] keys = highlighter.getTokenHighlights(lexer.getTokenType());
      StringBuilder names = new StringBuilder();
      for (TextAttributesKey key : keys) names.append(names.length() == 0 ? "" : ", ").append(key.getExternalName());
      out.printf("  %-24s (%d,%d) %s -> %s%n", lexer.getTokenType(), lexer.getTokenStart(), lexer.getTokenEnd(),
                 quote(lexer.getTokenText()), names.length() == 0 ? "-" : names);
    }
  }

  private static void annotate(Language language, PsiFile psiFile) {
    List<Annotator> annotators = LanguageAnnotators.INSTANCE.allForLanguage(language);
    out.println();
    if (annotators.isEmpty()) {
      out.println("Annotators: none registered for " + language.getID());
      return;
    }
    String text = psiFile.getText();
    for (Annotator annotator : annotators) {
      AnnotationHolderImpl holder = new AnnotationHolderImpl();
      try {
        walk(psiFile, e -> annotator.annotate(e, holder));
      }
      catch (RuntimeException e) {
        out.println("Annotator " + className(annotator) + " failed: " + e);
      }
      out.println("Annotator " + className(annotator) + ": " + holder.size() + " mark(s)");
      for (Annotation a : holder) out.println("  " + a + " on " + quote(a.getTextRange().substring(text)));
    }
  }

  /** Runs the local inspections registered for the language (and the languages it is a dialect of) and prints what each finds. */
  private static void inspect(Language language, PsiFile psiFile) {
    for (LocalInspectionEP ep : InspectionEngine.inspectionsFor(language)) {
      String shortName = InspectionEngine.getShortName(ep);
      out.println();
      List<ProblemDescriptor> problems;
      try {
        problems = InspectionEngine.inspect(psiFile, ep);
      }
      catch (RuntimeException e) {
        out.println("Inspection " + shortName + " (" + ep.implementationClass + ") failed: " + e);
        continue;
      }
      out.println("Inspection " + shortName + " (" + ep.implementationClass + "): " + problems.size() + " problem(s)");
      for (ProblemDescriptor p : problems) {
        out.println("  " + p.getPsiElement().getTextRange() + " " + shortName + ": " + p.getDescriptionTemplate() + " on " + quote(p.getPsiElement().getText()));
      }
    }
  }

  /** The colour settings pages whose highlighter is the language's: each key they list, and whether their demo text shows it. */
  private static void colorSettings(SyntaxHighlighter highlighter) {
    for (ColorSettingsPage page : ColorSettingsPage.EP_NAME.getExtensionList()) {
      SyntaxHighlighter pageHighlighter;
      try {
        pageHighlighter = page.getHighlighter();
      }
      catch (RuntimeException | AssertionError e) {
        continue;
      }
      if (pageHighlighter == null || pageHighlighter.getClass() != highlighter.getClass()) continue;
      java.util.Set<TextAttributesKey> shown = new java.util.HashSet<>();
      Lexer lexer = pageHighlighter.getHighlightingLexer();
      for (lexer.start(page.getDemoText()); lexer.getTokenType() != null; lexer.advance()) {
        shown.addAll(java.util.Arrays.asList(pageHighlighter.getTokenHighlights(lexer.getTokenType())));
      }
      out.println();
      out.println("Colour settings page '" + page.getDisplayName() + "' (" + className(page) + "):");
      for (AttributesDescriptor d : page.getAttributeDescriptors()) {
        out.printf("  %-24s %s%s%n", d.getDisplayName(), d.getKey().getExternalName(), shown.contains(d.getKey()) ? "" : " (not in the demo text)");
      }
      out.println("  Demo text:");
      for (String line : page.getDemoText().split("\n", -1)) out.println("    " + line);
    }
  }

  /** Hands each element to the language's spellchecking strategy and prints the words its tokenizer gives the spellchecker. */
  private static void spellcheck(Language language, PsiFile psiFile) {
    SpellcheckingStrategy strategy = LanguageSpellchecking.INSTANCE.forLanguage(language);
    if (strategy == null) return;
    List<String> words = new ArrayList<>();
    walk(psiFile, e -> {
      @SuppressWarnings("unchecked") Tokenizer<PsiElement> tokenizer = strategy.getTokenizer(e);
      tokenizer.tokenize(e, new TokenConsumer() {
        @Override
        public void consumeToken(PsiElement element, String text, boolean useRename, int offset, TextRange rangeToCheck, Splitter splitter) {
          int start = element.getTextRange().getStartOffset() + offset;
          splitter.split(text, rangeToCheck, r -> words.add(r.shiftRight(start) + " " + r.substring(text)));
        }
      });
    });
    out.println();
    out.println("Spellchecker (" + className(strategy) + "): " + words.size() + " word(s) to check");
    for (String word : words) out.println("  " + word);
  }

  /** Where each reference of the file's elements resolves: the target's file, line and (first line of) text, or nothing. */
  private static void references(PsiFile psiFile) {
    List<String> lines = new ArrayList<>();
    walk(psiFile, e -> {
      for (PsiReference ref : e.getReferences()) {
        PsiElement target = ref.resolve();
        String where = "unresolved";
        if (target != null) {
          PsiFile targetFile = target.getContainingFile();
          where = targetFile == null || targetFile.getVirtualFile() == null ? String.valueOf(target) : targetFile.getVirtualFile().getPath();
          if (targetFile != null && target != targetFile) {
            where += ":" + (targetFile.getViewProvider().getDocument().getLineNumber(target.getTextRange().getStartOffset()) + 1) + " "
                     + quote(target.getText().split("\n", 2)[0]) + (target.getText().contains("\n") ? "..." : "");
          }
        }
        lines.add(ref.getAbsoluteRange() + " " + quote(e.getText()) + " -> " + where);
      }
    });
    if (lines.isEmpty()) return;
    out.println();
    out.println("References: " + lines.size());
    for (String line : lines) out.println("  " + line);
  }

  /** The languages the registered language injectors (and multi-host injectors) put into the file's injection hosts (string literals...),
   *  with their ranges, and the syntax errors and annotations of each multi-host injection's own tree. */
  private static void injections(PsiFile psiFile) {
    List<String> lines = new ArrayList<>();
    walk(psiFile, e -> {
      if (!(e instanceof com.intellij.psi.PsiLanguageInjectionHost) || !((com.intellij.psi.PsiLanguageInjectionHost)e).isValidHost()) return;
      for (com.intellij.psi.LanguageInjector injector : com.intellij.psi.LanguageInjector.EXTENSION_POINT_NAME.getExtensionList()) {
        injector.getLanguagesToInject((com.intellij.psi.PsiLanguageInjectionHost)e, (language, range, prefix, suffix) ->
          lines.add(range.shiftRight(e.getTextRange().getStartOffset()) + " " + language.getID() + " " + quote(range.substring(e.getText())) + " by " + className(injector)));
      }
      for (com.intellij.psi.impl.source.tree.injected.InjectionRegistrarImpl.Injection injection
           : com.intellij.psi.impl.source.tree.injected.InjectionRegistrarImpl.inject(e)) {
        List<String> ranges = new ArrayList<>();
        for (com.intellij.psi.impl.source.tree.injected.InjectionRegistrarImpl.Place place : injection.places) {
          ranges.add(place.range.shiftRight(place.host.getTextRange().getStartOffset()).toString());
        }
        lines.add(String.join("+", ranges) + " " + injection.language.getID() + " " + quote(injection.getText()) + " by " + className(injection.injector));
        if (injection.file != null) walk(injection.file, i -> {
          if (i instanceof PsiErrorElement) lines.add("  syntax error " + i.getTextRange() + " " + ((PsiErrorElement)i).getErrorDescription());
        });
        if (injection.file != null) for (Annotator annotator : LanguageAnnotators.INSTANCE.allForLanguage(injection.language)) {
          AnnotationHolderImpl holder = new AnnotationHolderImpl();
          walk(injection.file, i -> annotator.annotate(i, holder));
          for (Annotation a : holder) lines.add("  " + a + " on " + quote(a.getTextRange().substring(injection.file.getText())) + " by " + className(annotator));
        }
      }
    });
    if (lines.isEmpty()) return;
    out.println();
    out.println("Injected languages: " + lines.stream().filter(line -> !line.startsWith("  ")).count());
    for (String line : lines) out.println("  " + line);
  }

  static void walk(PsiFile file, java.util.function.Consumer<PsiElement> action) {
    file.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        action.accept(element);
        super.visitElement(element);
      }
    });
  }

  /** Prints the element tree: each element, its range, and a token's text. */
  public static void printTree(PsiElement element, String indent) {
    ASTNode node = element.getNode();
    boolean leaf = node instanceof LeafElement;
    out.println(indent + element + element.getTextRange() + (leaf ? " " + quote(element.getText()) : ""));
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) printTree(child, indent + "  ");
  }

  private static String quote(String s) {
    return "'" + s.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t") + "'";
  }

  private static String className(Object o) { return o == null ? "none" : o.getClass().getName(); }
}

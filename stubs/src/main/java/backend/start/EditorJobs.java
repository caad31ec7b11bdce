// Stand-in for the host IDE: what "open FILE" adds where a part registers an editor for the file (fileEditorProvider), an editor
// highlighter for its type (editorHighlighterProvider), gutter markers for its language (codeInsight.lineMarkerProvider), or where
// its view provider has several trees: the file as its editor shows it, the other trees, the editor's highlighting, the gutter
// markers (with their popup menus), and the HTML a preview beside the editor renders.
package backend.start;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.lang.Language;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.fileEditor.TextEditorWithPreview;
import com.intellij.openapi.fileTypes.EditorHighlighterProvider;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.ui.javafx.JavaFxHtmlPanel;

import javax.swing.JComponent;
import java.awt.Component;
import java.awt.Container;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public final class EditorJobs {
  private static final PrintStream out = System.out;

  private EditorJobs() { }

  /** Opens the file in the editor a registered provider makes for it; the file that editor shows (the file itself when none). */
  static VirtualFile shownFile(Project project, VirtualFile file) {
    boolean accepted = false;
    for (FileEditorProvider provider : FileEditorProvider.KEY.getExtensionList()) accepted |= provider.accept(project, file);
    if (!accepted) return file;
    for (FileEditor editor : FileEditorManager.getInstance(project).openFile(file, true)) {
      out.println("Editor: " + editor.getClass().getName() + " '" + editor.getName() + "'");
      if (editor instanceof TextEditor && ((TextEditor)editor).getFile() != null && !((TextEditor)editor).getFile().equals(file)) {
        out.println("  shows the file as: " + ((TextEditor)editor).getFile().getName() + " (" + ((TextEditor)editor).getFile().getClass().getSimpleName() + ")");
        return ((TextEditor)editor).getFile();
      }
    }
    return file;
  }

  /** The trees of the file's other languages (the view provider's other roots) and their syntax errors. */
  static void otherTrees(PsiFile psiFile) {
    for (PsiFile root : psiFile.getViewProvider().getAllFiles()) {
      if (root == psiFile) continue;
      out.println();
      out.println("Tree (" + root.getLanguage().getID() + "):");
      Start.printTree(root, "  ");
      List<PsiErrorElement> errors = new ArrayList<>();
      walk(root, e -> { if (e instanceof PsiErrorElement) errors.add((PsiErrorElement)e); });
      out.println("Syntax errors (" + root.getLanguage().getID() + "): " + errors.size());
      for (PsiErrorElement e : errors) out.println("  " + e.getTextRange() + " " + e.getErrorDescription());
    }
  }

  /** The highlighting of the file's editor (the file type's registered editor highlighter), token by token with its keys. */
  static void editorHighlighting(Project project, FileType type, VirtualFile file, String text) {
    EditorHighlighterProvider provider = EditorHighlighterProvider.INSTANCE.forFileType(type);
    if (provider == null) return;
    EditorHighlighter highlighter = provider.getEditorHighlighter(project, type, file, EditorColorsManager.getInstance().getSchemeForCurrentUITheme());
    highlighter.setText(text);
    out.println();
    out.println("Editor highlighter: " + highlighter.getClass().getName());
    for (HighlighterIterator it = highlighter.createIterator(0); !it.atEnd(); it.advance()) {
      StringBuilder names = new StringBuilder();
      for (TextAttributesKey key : it.getTextAttributesKeys()) names.append(names.length() == 0 ? "" : ", ").append(key.getExternalName());
      out.printf("  %-24s (%d,%d) %s -> %s%n", it.getTokenType(), it.getStart(), it.getEnd(), quote(text.substring(it.getStart(), it.getEnd())),
                 names.length() == 0 ? "-" : names);
    }
  }

  /** The gutter markers the language's registered providers put on the file's elements, with their popup menus. */
  static void lineMarkers(Language language, PsiFile psiFile) {
    List<LineMarkerProvider> providers = LineMarkerProvider.EP.allForLanguage(language);
    if (providers.isEmpty()) return;
    List<String> lines = new ArrayList<>();
    walk(psiFile, e -> {
      for (LineMarkerProvider provider : providers) {
        LineMarkerInfo<?> info = provider.getLineMarkerInfo(e);
        if (info == null) continue;
        int line = psiFile.getViewProvider().getDocument().getLineNumber(info.getStartOffset()) + 1;
        StringBuilder text = new StringBuilder("line " + line + " " + info.getRange() + " '" + info.getLineMarkerTooltip() + "' on " + quote(info.getElement().getText()));
        GutterIconRenderer renderer = info.createGutterRenderer();
        try {
          ActionGroup popup = renderer == null ? null : renderer.getPopupMenuActions();
          if (popup != null) {
            text.append(", popup:");
            for (AnAction action : popup.getChildren(null)) text.append(action instanceof Separator ? " -" : " '" + action.getTemplatePresentation().getText() + "'");
          }
        }
        catch (RuntimeException ex) {
          text.append(", popup failed: ").append(ex);
        }
        lines.add(text + " (" + provider.getClass().getName() + ")");
      }
    });
    out.println();
    out.println("Gutter markers: " + lines.size());
    for (String line : lines) out.println("  " + line);
  }

  /**
   * The parameter name hints the language's registered provider (codeInsight.parameterNameHints) shows before the arguments of
   * the file's calls, leaving out the calls its default black list names.
   */
  public static List<String> parameterHints(Language language, PsiFile psiFile) {
    com.intellij.codeInsight.hints.InlayParameterHintsProvider provider = com.intellij.codeInsight.hints.InlayParameterHintsExtension.INSTANCE.forLanguage(language);
    if (provider == null) return List.of();
    List<String> lines = new ArrayList<>();
    walk(psiFile, e -> {
      List<com.intellij.codeInsight.hints.InlayInfo> hints = provider.getParameterHints(e);
      if (hints.isEmpty()) return;
      com.intellij.codeInsight.hints.HintInfo info = provider.getHintInfo(e);
      if (info instanceof com.intellij.codeInsight.hints.HintInfo.MethodInfo) {
        for (String pattern : provider.getDefaultBlackList()) {
          if (((com.intellij.codeInsight.hints.HintInfo.MethodInfo)info).matches(pattern)) return;
        }
      }
      for (com.intellij.codeInsight.hints.InlayInfo hint : hints) lines.add(hint.getOffset() + " " + hint.getText() + ":");
    });
    out.println();
    out.println("Parameter hints (" + provider.getClass().getName() + "): " + lines.size());
    for (String line : lines) out.println("  " + line);
    return lines;
  }

  /** What the registered highlight visitors that take the file mark in it (a fresh clone of each, every element visited). */
  public static List<String> highlightVisitors(PsiFile psiFile) {
    List<String> lines = new ArrayList<>();
    for (com.intellij.codeInsight.daemon.impl.HighlightVisitor registered :
      com.intellij.codeInsight.daemon.impl.HighlightVisitor.EP_HIGHLIGHT_VISITOR.getExtensionList()) {
      com.intellij.codeInsight.daemon.impl.HighlightVisitor visitor = registered.clone();
      if (!visitor.suitableForFile(psiFile)) continue;
      com.intellij.codeInsight.daemon.impl.analysis.HighlightInfoHolder holder = new com.intellij.codeInsight.daemon.impl.analysis.HighlightInfoHolder();
      visitor.analyze(psiFile, true, holder, () -> walk(psiFile, visitor::visit));
      out.println();
      out.println("Highlight visitor " + visitor.getClass().getName() + ": " + holder.getInfos().size());
      for (com.intellij.codeInsight.daemon.impl.HighlightInfo info : holder.getInfos()) {
        String line = info + " on '" + psiFile.getText().substring(info.startOffset, info.endOffset) + "'";
        lines.add(line);
        out.println("  " + line);
      }
    }
    return lines;
  }

  /** The HTML the preview beside the file's editor renders (waits for it to load). */
  static void preview(Project project, VirtualFile file) {
    for (FileEditor editor : FileEditorManager.getInstance(project).getAllEditors(file)) {
      if (!(editor instanceof TextEditorWithPreview)) continue;
      JavaFxHtmlPanel panel = findPanel(((TextEditorWithPreview)editor).getPreviewEditor().getComponent());
      if (panel == null) continue;
      String html = panel.getRenderedHtml(30_000);
      out.println();
      out.println("Preview (" + ((TextEditorWithPreview)editor).getPreviewEditor().getClass().getName() + "):");
      out.println(html == null ? "  (not rendered: JavaFX cannot run here)" : html);
    }
  }

  private static JavaFxHtmlPanel findPanel(Component component) {
    JavaFxHtmlPanel panel = component instanceof JComponent ? JavaFxHtmlPanel.forComponent((JComponent)component) : null;
    if (panel != null || !(component instanceof Container)) return panel;
    for (Component child : ((Container)component).getComponents()) {
      panel = findPanel(child);
      if (panel != null) return panel;
    }
    return null;
  }

  private static void walk(PsiFile file, java.util.function.Consumer<PsiElement> action) {
    file.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        action.accept(element);
        super.visitElement(element);
      }
    });
  }

  private static String quote(String s) {
    return "'" + s.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t") + "'";
  }
}

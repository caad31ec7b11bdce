// Stand-in for the host IDE: the start's verb "parameterinfo FILE OFFSET": Parameter Info (Ctrl+P) with the caret at OFFSET of the
// file's opened and highlighted editor: the handlers registered for the language there (its own first, then those of the languages
// it is a dialect of) are asked in turn; the first that finds the element (the call's argument list) shows its items, each printed
// as the handler renders it, with the parameter the caret is at.
package backend.start;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParameterInfo;
import com.intellij.lang.parameterInfo.CreateParameterInfoContext;
import com.intellij.lang.parameterInfo.ParameterInfoHandler;
import com.intellij.lang.parameterInfo.ParameterInfoUIContext;
import com.intellij.lang.parameterInfo.UpdateParameterInfoContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.awt.Color;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class ParameterInfoVerb {
  /** Where the verb prints: the standard output at the time of printing. */
  private static PrintStream out() { return System.out; }

  private ParameterInfoVerb() { }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public static boolean run(Project project, Path path, int offset) {
    PsiFile file = Targets.file(project, path);
    if (file == null || offset < 0 || offset > file.getTextLength()) {
      out().println("No file of a registered language, or no such offset: " + path + " " + offset);
      return false;
    }
    Editor editor = Targets.highlightedEditorAt(project, file, offset);
    // the language of the element around the caret (a token may carry its base language's), else the file's
    PsiElement leaf = file.findElementAt(offset > 0 ? offset - 1 : offset);
    PsiElement around = leaf != null ? leaf.getParent() : null;
    Language language = around != null && !(around instanceof PsiFile) && around.getLanguage() != Language.ANY ? around.getLanguage()
                                                                                                              : file.getLanguage();
    for (ParameterInfoHandler handler : LanguageParameterInfo.INSTANCE.allForLanguage(language)) {
      CreateContext context = new CreateContext(project, file, editor, offset);
      Object owner = handler.findElementForParameterInfo(context);
      if (owner == null) continue;
      handler.showParameterInfo(owner, context);
      int[] current = {-1};
      handler.updateParameterInfo(owner, new UpdateParameterInfoContext() {
        @Override public PsiFile getFile() { return file; }
        @Override public int getOffset() { return offset; }
        @Override public void setCurrentParameter(int index) { current[0] = index; }
      });
      out().println("Parameter info at " + offset + " of " + path + " (" + handler.getClass().getSimpleName() + "): " +
                    context.getItemsToShow().length);
      for (Object item : context.getItemsToShow()) {
        List<String> shown = new ArrayList<>();
        handler.updateUI(item, new ParameterInfoUIContext() {
          @Override public int getCurrentParameterIndex() { return current[0]; }
          // A fixed white stands in for the editor's colour scheme.
          @Override public Color getDefaultParameterColor() { return Color.WHITE; }
          @Override
          public String setupUIComponentPresentation(String text, int highlightStart, int highlightEnd, boolean isDisabled,
                                                     boolean strikeout, boolean isDisabledBeforeHighlight, Color background) {
            shown.add(text + (highlightStart >= 0 && highlightEnd > highlightStart
                              ? "    (current: " + text.substring(highlightStart, highlightEnd) + ")" : ""));
            return text;
          }
        });
        for (String line : shown) out().println("  " + line);
      }
      return true;
    }
    out().println("No parameter info at " + offset + " of " + path);
    return false;
  }

  /** Where parameter info was asked for and what the handler found to show. */
  private static final class CreateContext implements CreateParameterInfoContext {
    private final Project myProject;
    private final PsiFile myFile;
    private final Editor myEditor;
    private final int myOffset;
    private Object[] myItems = new Object[0];

    CreateContext(Project project, PsiFile file, Editor editor, int offset) {
      myProject = project;
      myFile = file;
      myEditor = editor;
      myOffset = offset;
    }

    @Override public Project getProject() { return myProject; }
    @Override public PsiFile getFile() { return myFile; }
    @Override public Editor getEditor() { return myEditor; }
    @Override public int getOffset() { return myOffset; }
    @Override public Object[] getItemsToShow() { return myItems; }
    @Override public void setItemsToShow(Object[] items) { myItems = items; }
    /**
     * Empty here, unlike the IDE, which pops up the hint; the items are printed instead.
     */
    @Override public void showHint(PsiElement element, int offset, ParameterInfoHandler handler) { }
  }
}

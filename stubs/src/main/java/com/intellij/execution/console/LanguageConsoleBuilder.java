// Stand-in for the host IDE's platform: builds language consoles: their helper of a titled input file of a language, and the
// console with a gutter (its gutter content provider says the text beside each history line).
package com.intellij.execution.console;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.testFramework.LightVirtualFile;

public final class LanguageConsoleBuilder {
  private LanguageConsoleBuilder() { }

  public static class MyHelper extends LanguageConsoleImpl.Helper {
    public MyHelper(Project project, String title, Language language) {
      super(project, new LightVirtualFile(title, language, ""));
    }
  }

  public static class GutteredLanguageConsole extends LanguageConsoleImpl {
    private final GutterContentProvider myGutterContentProvider;

    public GutteredLanguageConsole(MyHelper helper, GutterContentProvider gutterContentProvider) {
      super(helper);
      myGutterContentProvider = gutterContentProvider;
    }

    public GutterContentProvider getGutterContentProvider() { return myGutterContentProvider; }

    /** The gutter's text of each line of the history (a line without any: none). */
    public String getGutterText(int line) {
      return myGutterContentProvider == null ? null : myGutterContentProvider.getLineText(line, getHistoryViewer());
    }
  }
}

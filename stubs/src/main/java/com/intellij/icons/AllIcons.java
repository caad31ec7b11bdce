// Stand-in for the host IDE's platform: the platform's icons, blank placeholders of 16x16.
package com.intellij.icons;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public final class AllIcons {
  /**
   * These icons paint nothing, unlike the platform's, so no two can be told apart by look.
   */
  private static Icon icon() { return EmptyIcon.create(16); }

  public static final class Ide {
    public static final Icon Link = icon();
  }

  public static final class Nodes {
    public static final Icon Property = icon();
    public static final Icon StaticMark = icon();
    public static final Icon FinalMark = icon();
    public static final Icon Test = icon();
    public static final Icon TestGroup = icon();
    public static final Icon Class = icon();
    public static final Icon Function = icon();
    public static final Icon Variable = icon();
    public static final Icon Annotationtype = icon();
    public static final Icon Plugin = icon();
    public static final Icon Pluginobsolete = icon();
    public static final Icon Unknown = icon();
    public static final Icon Method = icon();
    public static final Icon PropertyRead = icon();
    public static final Icon PropertyReadStatic = icon();
    public static final Icon PropertyWrite = icon();
    public static final Icon PropertyWriteStatic = icon();
    public static final Icon PropertyReadWrite = icon();
    public static final Icon PropertyReadWriteStatic = icon();
    public static final Icon Folder = icon();
    public static final Icon PpLibFolder = icon();
  }

  public static final class Gutter {
    public static final Icon ImplementingMethod = icon();
    public static final Icon OverridingMethod = icon();
  }

  public static final class FileTypes {
    public static final Icon Config = icon();
    public static final Icon JavaScript = icon();
  }

  public static final class Actions {
    public static final Icon Menu_saveall = icon();
    public static final Icon Copy = icon();
    public static final Icon Upload = icon();
    public static final Icon StartDebugger = icon();
    public static final Icon Profile = icon();
    public static final Icon ProfileCPU = icon();
    public static final Icon Download = icon();
    public static final Icon Diff = icon();
    public static final Icon Rollback = icon();
    public static final Icon SetDefault = icon();
    public static final Icon MoveUp = icon();
    public static final Icon MoveDown = icon();
    public static final Icon Help = icon();
    public static final Icon Execute = icon();
    public static final Icon Rerun = icon();
    public static final Icon Refresh = icon();
    public static final Icon Suspend = icon();
    public static final Icon Lightning = icon();
    public static final Icon Checked = icon();
    public static final Icon Show = icon();
    public static final Icon Restart = icon();
    public static final Icon GC = icon();
    public static final Icon ForceRefresh = icon();
  }

  public static final class Webreferences {
    public static final Icon Server = icon();
  }

  public static final class General {
    public static final Icon Error = icon();
    public static final Icon InspectionsOK = icon();
    public static final Icon ContextHelp = icon();
    public static final Icon ErrorDialog = icon();
    public static final Icon Add = icon();
    public static final Icon AutoscrollFromSource = icon();
    public static final Icon AutoscrollToSource = icon();
    public static final Icon GearPlain = icon();
    public static final Icon Filter = icon();
  }

  public static final class Debugger {
    public static final Icon Console = icon();
    public static final Icon Db_muted_breakpoint = icon();
    public static final Icon Db_muted_disabled_breakpoint = icon();
    public static final Icon Db_exception_breakpoint = icon();
    public static final Icon PromptInput = icon();
    public static final Icon PromptInputHistory = icon();
    public static final Icon EvaluationResult = icon();
  }

  public static final class RunConfigurations {
    public static final Icon Scroll_down = icon();
    public static final class TestState {
      public static final Icon Run = icon();
    }
  }
}

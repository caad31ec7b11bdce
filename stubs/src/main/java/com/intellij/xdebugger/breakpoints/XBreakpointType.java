// Stand-in for the host IDE's debugger: a kind of breakpoint (registered as xdebugger.breakpointType), by its id.
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.extensions.ExtensionPointName;

public abstract class XBreakpointType<B extends XBreakpoint<P>, P extends XBreakpointProperties> {
  public static final ExtensionPointName<XBreakpointType<?, ?>> EXTENSION_POINT_NAME = ExtensionPointName.create("com.intellij.xdebugger.breakpointType");

  private final String myId;
  private final String myTitle;

  protected XBreakpointType(String id, String title) {
    myId = id;
    myTitle = title;
  }

  public final String getId() { return myId; }

  public String getTitle() { return myTitle; }

  public P createProperties() { return null; }

  /** The help topic of the type's page in the breakpoints dialog, or null. */
  public String getBreakpointsDialogHelpTopic() { return null; }
}

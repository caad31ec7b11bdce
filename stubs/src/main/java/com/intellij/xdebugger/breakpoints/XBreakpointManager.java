// Stand-in for the host IDE's debugger: a project's breakpoints. They are read, when the manager is made, from the project's
// .idea/workspace.xml as the IDE stores them (<component name="XDebuggerManager"><breakpoint-manager><breakpoints><line-breakpoint
// enabled="true" type="ID"><url>file://$PROJECT_DIR$/a.js</url><line>N</line><condition expression="..."/>); the type is the
// registered breakpoint type of that id. Breakpoints added later are kept in memory.
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class XBreakpointManager {
  private final List<XBreakpoint<?>> myBreakpoints = new CopyOnWriteArrayList<>();
  private final List<XBreakpointListener> myListeners = new CopyOnWriteArrayList<>();

  public XBreakpointManager(Project project) {
    String base = project.getBasePath();
    File workspace = base == null ? null : new File(base, ".idea/workspace.xml");
    if (workspace != null && workspace.isFile()) {
      try {
        read(new SAXBuilder().build(workspace).getRootElement(), base);
      }
      catch (Exception e) {
        com.intellij.openapi.diagnostic.Logger.getInstance(XBreakpointManager.class).warn("Cannot read the breakpoints of " + workspace + ": " + e);
      }
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void read(Element root, String projectDir) {
    for (Object c : root.getChildren("component")) {
      Element component = (Element)c;
      if (!"XDebuggerManager".equals(component.getAttributeValue("name"))) continue;
      Element manager = component.getChild("breakpoint-manager");
      Element breakpoints = manager == null ? null : manager.getChild("breakpoints");
      if (breakpoints == null) continue;
      for (Object b : breakpoints.getChildren("line-breakpoint")) {
        Element breakpoint = (Element)b;
        XBreakpointType<?, ?> type = XDebuggerUtil.getInstance().findBreakpointType(breakpoint.getAttributeValue("type"));
        if (!(type instanceof XLineBreakpointType)) continue;
        // Only $PROJECT_DIR$ is expanded here; other path macros stay as text, unlike IntelliJ,
        // which expands them all.
        String url = breakpoint.getChildTextTrim("url").replace("$PROJECT_DIR$", projectDir);
        int line = Integer.parseInt(breakpoint.getChildTextTrim("line"));
        Element condition = breakpoint.getChild("condition");
        String conditionText = condition == null ? null : condition.getAttributeValue("expression", condition.getTextTrim());
        LineBreakpoint lineBreakpoint = new LineBreakpoint((XLineBreakpointType)type, url, line, conditionText);
        lineBreakpoint.setEnabled(!"false".equals(breakpoint.getAttributeValue("enabled")));
        myBreakpoints.add(lineBreakpoint);
      }
    }
  }

  public XBreakpoint<?>[] getAllBreakpoints() { return myBreakpoints.toArray(new XBreakpoint[0]); }

  @SuppressWarnings("unchecked")
  public <B extends XBreakpoint<?>> Collection<? extends B> getBreakpoints(XBreakpointType<B, ?> type) {
    List<B> result = new ArrayList<>();
    for (XBreakpoint<?> breakpoint : myBreakpoints) if (breakpoint.getType() == type) result.add((B)breakpoint);
    return result;
  }

  public <B extends XBreakpoint<?>> Collection<? extends B> getBreakpoints(Class<? extends XBreakpointType<B, ?>> typeClass) {
    XBreakpointType<B, ?> type = XDebuggerUtil.getInstance().findBreakpointType(typeClass);
    return type == null ? new ArrayList<>() : getBreakpoints(type);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public <P extends XBreakpointProperties> XLineBreakpoint<P> addLineBreakpoint(XLineBreakpointType<P> type, String fileUrl, int line, P properties) {
    // The properties argument is ignored here: the type makes new ones, whereas IntelliJ keeps the
    // given properties.
    LineBreakpoint breakpoint = new LineBreakpoint(type, fileUrl, line, null);
    myBreakpoints.add(breakpoint);
    for (XBreakpointListener listener : myListeners) listener.breakpointAdded(breakpoint);
    return breakpoint;
  }

  public void removeBreakpoint(XBreakpoint<?> breakpoint) {
    if (myBreakpoints.remove(breakpoint)) for (XBreakpointListener listener : myListeners) listener.breakpointRemoved(breakpoint);
  }

  public void addBreakpointListener(XBreakpointListener listener) { myListeners.add(listener); }

  public void removeBreakpointListener(XBreakpointListener listener) { myListeners.remove(listener); }

  /** Told when breakpoints are added or removed. */
  public interface XBreakpointListener {
    default void breakpointAdded(XBreakpoint<?> breakpoint) { }

    default void breakpointRemoved(XBreakpoint<?> breakpoint) { }
  }

  private static final class LineBreakpoint<P extends XBreakpointProperties> extends UserDataHolderBase implements XLineBreakpoint<P> {
    private final XLineBreakpointType<P> myType;
    private final String myFileUrl;
    private final int myLine;
    private final String myCondition;
    private final P myProperties;
    private volatile boolean myEnabled = true;

    LineBreakpoint(XLineBreakpointType<P> type, String fileUrl, int line, String condition) {
      myType = type;
      myFileUrl = fileUrl;
      myLine = line;
      myCondition = condition;
      VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(fileUrl);
      myProperties = type.createBreakpointProperties(file, line);
    }

    @Override public boolean isEnabled() { return myEnabled; }
    @Override public void setEnabled(boolean enabled) { myEnabled = enabled; }
    @Override public XLineBreakpointType<P> getType() { return myType; }
    @Override public P getProperties() { return myProperties; }
    @Override public String getCondition() { return myCondition; }
    @Override public int getLine() { return myLine; }
    @Override public String getFileUrl() { return myFileUrl; }
    @Override public String getPresentableFilePath() { return VirtualFileManager.extractPath(myFileUrl); }

    @Override
    public XSourcePosition getSourcePosition() {
      return XDebuggerUtil.getInstance().createPosition(VirtualFileManager.getInstance().findFileByUrl(myFileUrl), myLine);
    }

    @Override
    public String toString() { return getPresentableFilePath() + ":" + (myLine + 1); }
  }
}

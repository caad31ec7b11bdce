// Stand-in for the host IDE's platform: the drag sources and drop targets of components. There is no mouse here: a drag runs
// through drag(), from a source's component to a point of a target's component.
package com.intellij.ide.dnd;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.util.Map;
import java.util.WeakHashMap;
import javax.swing.JComponent;

public class DnDManager {
  private static final DnDManager ourInstance = new DnDManager();
  private final Map<JComponent, DnDSource> mySources = new WeakHashMap<>();
  private final Map<JComponent, DnDTarget> myTargets = new WeakHashMap<>();

  public static DnDManager getInstance() { return ourInstance; }

  public synchronized void registerSource(DnDSource source, JComponent component) { mySources.put(component, source); }
  public synchronized void registerTarget(DnDTarget target, JComponent component) { myTargets.put(component, target); }

  /** Drags from the origin on the source component and drops at the point on the target component; true when it was dropped. */
  public boolean drag(JComponent from, Point origin, JComponent to, Point dropPoint) {
    DnDSource source;
    DnDTarget target;
    synchronized (this) {
      source = mySources.get(from);
      target = myTargets.get(to);
    }
    if (source == null || target == null || !source.canStartDragging(DnDAction.MOVE, origin)) return false;
    // This is always a move, unlike the platform, where modifier keys may make it a copy or a
    // link.
    DnDDragStartBean bean = source.startDragging(DnDAction.MOVE, origin);
    DnDEventImpl event = new DnDEventImpl((Transferable)bean.getAttachedObject(), to, dropPoint);
    target.update(event);
    boolean dropped = event.isDropPossible();
    if (dropped) target.drop(event);
    target.cleanUpOnLeave();
    source.dragDropEnd();
    return dropped;
  }
}

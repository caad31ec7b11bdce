/*
 * Keeps two table diff editors scrolled together: when one editor's visible area moves, the other
 * is scrolled to match. TableViewerSyncScrollSupport receives visible-area events and hands each
 * one to one of two MyScrollHelper instances, one per direction, built by create. A helper finds
 * the master's line at one third of its viewport, maps it to the opposite side's line through the
 * SyncScrollable, and scrolls the slave so that line sits at the same height, adding the
 * difference in header offsets. Horizontal scrolling copies the master's x position as is.
 */
package com.intellij.database.diff;

import com.intellij.diff.tools.util.SyncScrollSupport;
import com.intellij.diff.util.Side;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollingModel;
import com.intellij.openapi.editor.event.VisibleAreaEvent;
import com.intellij.openapi.editor.event.VisibleAreaListener;

import gnu.trove.TIntFunction;

import java.awt.Point;
import java.awt.Rectangle;

import org.jetbrains.annotations.NotNull;

public class TableSyncScrollSupport {

  /**
   * Builds the helper for one direction; the convertor maps a master line number to the slave's
   * line by calling transfer with the master's side.
   */
  @NotNull
  private static MyScrollHelper create(@NotNull TableDiffEditor master,
                                       @NotNull TableDiffEditor slave,
                                       @NotNull SyncScrollSupport.SyncScrollable scrollable,
                                       @NotNull Side masterSide) {
    return new MyScrollHelper(new TableDiffSupport(master), new TableDiffSupport(slave),
                              value -> scrollable.transfer(masterSide, value));
  }

  /**
   * Animation is switched off so the slave jumps straight to the target offset; the finally block
   * turns it back on even if scrolling throws.
   */
  private static void doScrollVertically(@NotNull ScrollingModel sm, int offset) {
    sm.disableAnimation();
    try {
      sm.scrollVertically(offset);
    }
    finally {
      sm.enableAnimation();
    }
  }

  private static void doScrollHorizontally(@NotNull ScrollingModel sm, int offset) {
    sm.disableAnimation();
    try {
      sm.scrollHorizontally(offset);
    }
    finally {
      sm.enableAnimation();
    }
  }

  /**
   * Front end that owns both helpers and routes each event to the helper whose master produced it.
   */
  public static class TableViewerSyncScrollSupport {
    @NotNull private final TableDiffEditor myEditor1;
    @NotNull private final TableDiffEditor myEditor2;
    @NotNull private final SyncScrollSupport.SyncScrollable myScrollable;

    @NotNull
    private final MyScrollHelper myHelper1;
    @NotNull
    private final MyScrollHelper myHelper2;

    /**
     * Re-entrance guard: while one side is being synced, any visible-area event it raises is
     * ignored, so the two editors don't bounce scroll changes back and forth.
     */
    public boolean myDuringSyncScroll = false;

    public TableViewerSyncScrollSupport(@NotNull TableDiffEditor editor1,
                                        @NotNull TableDiffEditor editor2,
                                        @NotNull SyncScrollSupport.SyncScrollable scrollable) {
      this.myEditor1 = editor1;
      this.myEditor2 = editor2;
      this.myScrollable = scrollable;

      this.myHelper1 = create(myEditor1, myEditor2, myScrollable, Side.LEFT);
      this.myHelper2 = create(myEditor2, myEditor1, myScrollable, Side.RIGHT);
    }

    /**
     * Does nothing while sync scrolling is disabled. Events from any editor other than the two
     * scrolling models' fake editors are ignored.
     */
    public void visibleAreaChanged(@NotNull VisibleAreaEvent e) {
      if (myScrollable.isSyncScrollEnabled() && !myDuringSyncScroll) {
        myDuringSyncScroll = true;
        try {
          if (e.getEditor() == myEditor1.getScrollingModel().getFakeEditor()) {
            myHelper1.visibleAreaChanged(e);
          }
          else if (e.getEditor() == myEditor2.getScrollingModel().getFakeEditor()) {
            myHelper2.visibleAreaChanged(e);
          }
        }
        finally {
          myDuringSyncScroll = false;
        }
      }
    }
  }

  /**
   * Syncs one direction, master to slave, for the vertical and horizontal axes separately.
   */
  private static class MyScrollHelper implements VisibleAreaListener {
    @NotNull private final DiffSupport myMaster;
    @NotNull private final DiffSupport mySlave;
    @NotNull private final TIntFunction myConvertor;

    MyScrollHelper(@NotNull DiffSupport master,
                   @NotNull DiffSupport slave,
                   @NotNull TIntFunction convertor) {
      this.myMaster = master;
      this.mySlave = slave;
      this.myConvertor = convertor;
    }

    @Override
    public void visibleAreaChanged(@NotNull VisibleAreaEvent e) {
      Rectangle newRectangle = e.getNewRectangle();
      Rectangle oldRectangle = e.getOldRectangle();
      // Without an old rectangle there is no movement to measure, so nothing is synced.
      if (oldRectangle == null) {
        return;
      }

      syncVerticalScroll(newRectangle, oldRectangle);
      syncHorizontalScroll(newRectangle, oldRectangle);
    }

    private void syncVerticalScroll(@NotNull final Rectangle newRectangle, @NotNull Rectangle oldRectangle) {
      if (newRectangle.y == oldRectangle.y) {
        return;
      }

      int masterOffset = myMaster.getScrollingModel().getVerticalScrollOffset();
      Rectangle viewRect = myMaster.getScrollingModel().getVisibleArea();
      // Example: a viewport 300 px high gives topPartHeight 100; with masterOffset 250 the anchor
      // is read at y 350.
      int topPartHeight = viewRect.height / 3;

      // The line at one third of the master's visible area is used as the anchor for synchronization.
      LogicalPosition begin = myMaster.xyToLogicalPosition(new Point(viewRect.x, masterOffset + topPartHeight));

      int master = begin.line;
      int opposite = myConvertor.execute(master);

      // Keep the pixel offset inside the anchor line, so partially visible lines stay aligned.
      int topPartBeginYLogical = topPartHeight + masterOffset;

      int masterLineHeight = myMaster.getLineHeight(master);
      // Offset of the anchor point inside its line. With line height 20 and y 350 the remainder is
      // 10; a zero height gives 0 so the modulo cannot divide by zero.
      int remainder = masterLineHeight == 0 ? 0 : topPartBeginYLogical % masterLineHeight;

      Point coordinates = mySlave.logicalPositionToXY(new LogicalPosition(opposite, begin.column));
      // Puts the slave's anchor line, shifted by the same remainder, at topPartHeight below the
      // slave's top. Example: slave line at y 400 gives scrollTo 400 - 100 + 10 = 310.
      int scrollTo = coordinates.y - topPartHeight + remainder;

      //add shift caused by header differences
      int headerOffsetDiff = mySlave.getHeaderOffset() - myMaster.getHeaderOffset();
      doScrollVertically(mySlave.getScrollingModel(), scrollTo + headerOffsetDiff);
    }

    private void syncHorizontalScroll(@NotNull final Rectangle newRectangle, @NotNull Rectangle oldRectangle) {
      if (newRectangle.x == oldRectangle.x) {
        return;
      }

      // Uses the master's new x directly; unlike the vertical axis, no line mapping or header
      // correction is applied.
      doScrollHorizontally(mySlave.getScrollingModel(), newRectangle.x);
    }
  }
}

package com.intellij.database.run.ui;

import org.jetbrains.annotations.Nullable;

/**
 * Popups describing a setting of a session; the transaction one holds the auto-commit mode chosen.
 */
public class DescriptionPopup {
  public static class TxPopup {
    /** Auto-commit on or off, as chosen by the user (the source tells who changed it). */
    public interface TxSelector {
      boolean isAuto();

      void toggle(@Nullable Object source, boolean auto);
    }

    public static class TxSelectorImpl implements TxSelector {
      /**
       * A new selector starts in auto-commit.
       */
      private boolean myAuto = true;

      @Override
      public boolean isAuto() {
        return myAuto;
      }

      @Override
      public void toggle(@Nullable Object source, boolean auto) {
        // The source is ignored, and nobody is told of the change.
        myAuto = auto;
      }
    }
  }
}

// Stand-in for the host IDE's platform: makes a balloon showing a component.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;

import java.awt.Color;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JComponent;

public class BalloonBuilder {
  /** The balloons shown (headless, nothing is drawn), oldest first. */
  private static final List<Balloon> ourShown = new CopyOnWriteArrayList<>();
  private final JComponent myContent;
  private long myFadeoutTime;
  private Color myFillColor;

  public BalloonBuilder(JComponent content) { myContent = content; }

  public static List<Balloon> getShownBalloons() { return ourShown; }

  /** Hides the balloon after the time (ms). */
  public BalloonBuilder setFadeoutTime(long fadeoutTime) {
    myFadeoutTime = fadeoutTime;
    return this;
  }

  public BalloonBuilder setFillColor(Color color) {
    myFillColor = color;
    return this;
  }

  public Balloon createBalloon() {
    return new Balloon() {
      @Override
      public void show(RelativePoint target, Position preferredPosition) { ourShown.add(this); }

      @Override
      public JComponent getContent() { return myContent; }
    };
  }
}

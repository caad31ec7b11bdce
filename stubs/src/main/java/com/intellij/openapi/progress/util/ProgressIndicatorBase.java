// Stand-in for the host IDE's platform: the plain progress indicator: it keeps its texts, fraction and cancellation.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;

public class ProgressIndicatorBase implements ProgressIndicator {
  private volatile boolean myCanceled;
  private volatile String myText;
  private volatile String myText2;
  private volatile double myFraction;

  @Override public void cancel() { myCanceled = true; }
  @Override public boolean isCanceled() { return myCanceled; }

  @Override
  public void checkCanceled() {
    if (myCanceled) throw new ProcessCanceledException();
  }

  @Override public void setText(String text) { myText = text; }
  @Override public String getText() { return myText; }
  @Override public void setText2(String text) { myText2 = text; }
  public String getText2() { return myText2; }
  @Override public void setFraction(double fraction) { myFraction = fraction; }
  public double getFraction() { return myFraction; }
  /**
   * Ignored, so isIndeterminate stays false; the platform keeps the flag.
   */
  @Override public void setIndeterminate(boolean indeterminate) { }
}

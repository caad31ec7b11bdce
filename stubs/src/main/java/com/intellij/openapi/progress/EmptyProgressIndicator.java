// Stand-in for the host IDE's platform: a progress indicator showing nothing, cancelled only when asked.
package com.intellij.openapi.progress;

public class EmptyProgressIndicator implements ProgressIndicator {
  private volatile boolean myCanceled;
  private volatile String myText;

  public static ProgressIndicator notNullize(ProgressIndicator indicator) {
    return indicator != null ? indicator : new EmptyProgressIndicator();
  }

  @Override
  public void cancel() { myCanceled = true; }

  @Override
  public boolean isCanceled() { return myCanceled; }

  @Override
  public void checkCanceled() { if (myCanceled) throw new ProcessCanceledException(); }

  @Override
  public void setText(String text) { myText = text; }

  @Override
  public String getText() { return myText; }

  @Override
  public void setText2(String text) { }

  @Override
  public void setFraction(double fraction) { }

  @Override
  public void setIndeterminate(boolean indeterminate) { }
}

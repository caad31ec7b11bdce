// Stand-in for the host IDE's platform: walks a text with injections between a start and an end delimiter ("${" and "}"): hands
// each plain fragment to onText and each injection (with its delimiters; braces inside it nest) to onInjection, in order, until one
// of them answers false.
package com.intellij.openapi.util.text;

public abstract class StringInjectionsProcessor {
  private final String myStart;
  private final String myEnd;
  private final String myText;

  protected StringInjectionsProcessor(String injectionStart, String injectionEnd, String text) {
    myStart = injectionStart;
    myEnd = injectionEnd;
    myText = text;
  }

  protected abstract boolean onText(String text);

  protected abstract boolean onInjection(String injection);

  public void process() {
    int pos = 0;
    while (pos < myText.length()) {
      int start = myText.indexOf(myStart, pos);
      if (start < 0) {
        onText(myText.substring(pos));
        return;
      }
      if (start > pos && !onText(myText.substring(pos, start))) return;
      int depth = 0, end = start + myStart.length();
      for (; end < myText.length(); end++) {
        if (myText.startsWith(myEnd, end) && depth == 0) break;
        char c = myText.charAt(end);
        if (c == '{') depth++;
        else if (c == '}') depth--;
      }
      end = Math.min(myText.length(), end + myEnd.length());
      if (!onInjection(myText.substring(start, end))) return;
      pos = end;
    }
  }
}

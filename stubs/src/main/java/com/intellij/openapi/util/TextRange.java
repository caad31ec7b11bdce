// Stand-in for the host IDE's platform: a range of text offsets, with only the members the parts call.
package com.intellij.openapi.util;

public class TextRange implements Segment {
  public static final TextRange EMPTY_RANGE = new TextRange(0, 0);
  private final int myStart;
  private final int myEnd;

  public TextRange(int start, int end) {
    if (start > end || start < 0) throw new IllegalArgumentException("Invalid range (" + start + "," + end + ")");
    myStart = start;
    myEnd = end;
  }

  public static TextRange create(int start, int end) { return new TextRange(start, end); }
  public static TextRange from(int offset, int length) { return new TextRange(offset, offset + length); }
  public int getStartOffset() { return myStart; }
  public int getEndOffset() { return myEnd; }
  public boolean isEmpty() { return myStart >= myEnd; }
  public boolean contains(int offset) { return myStart <= offset && offset < myEnd; }
  public boolean containsOffset(int offset) { return myStart <= offset && offset <= myEnd; }
  public int getLength() { return myEnd - myStart; }
  public boolean containsRange(int start, int end) { return myStart <= start && end <= myEnd; }
  public boolean contains(TextRange range) { return myStart <= range.myStart && range.myEnd <= myEnd; }
  /** True when the ranges overlap or touch. */
  public boolean intersects(TextRange range) { return myStart <= range.myEnd && range.myStart <= myEnd; }
  public boolean intersects(int start, int end) { return myStart <= end && start <= myEnd; }
  /** True when the ranges share at least one character. */
  public boolean intersectsStrict(TextRange range) { return myStart < range.myEnd && range.myStart < myEnd; }
  /** The range with its end moved by the length added. */
  public TextRange grown(int lengthDelta) { return new TextRange(myStart, myEnd + lengthDelta); }
  public TextRange shiftRight(int delta) { return new TextRange(myStart + delta, myEnd + delta); }
  public TextRange shiftLeft(int delta) { return new TextRange(myStart - delta, myEnd - delta); }

  /** The smallest range holding both. */
  public TextRange union(TextRange other) { return new TextRange(Math.min(myStart, other.myStart), Math.max(myEnd, other.myEnd)); }
  public String substring(String s) { return s.substring(myStart, myEnd); }

  @Override
  public boolean equals(Object o) { return o instanceof TextRange && ((TextRange)o).myStart == myStart && ((TextRange)o).myEnd == myEnd; }
  @Override
  public int hashCode() { return myStart * 31 + myEnd; }
  @Override
  public String toString() { return "(" + myStart + "," + myEnd + ")"; }
}

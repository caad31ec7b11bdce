// Stand-in for the host IDE's platform: three values.
package com.intellij.openapi.util;

import java.util.Objects;

public class Trinity<A, B, C> {
  public final A first;
  public final B second;
  public final C third;

  public Trinity(A first, B second, C third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }

  public static <A, B, C> Trinity<A, B, C> create(A first, B second, C third) { return new Trinity<>(first, second, third); }

  @Override
  public boolean equals(Object o) {
    return o instanceof Trinity && Objects.equals(first, ((Trinity<?, ?, ?>)o).first) && Objects.equals(second, ((Trinity<?, ?, ?>)o).second) &&
           Objects.equals(third, ((Trinity<?, ?, ?>)o).third);
  }

  @Override public int hashCode() { return Objects.hash(first, second, third); }
  @Override public String toString() { return "<" + first + "," + second + "," + third + ">"; }
}

// Stand-in for the host IDE's platform: a function giving the same value for any argument.
package com.intellij.util;

public class ConstantFunction<Param, Result> implements Function<Param, Result> {
  private final Result myValue;

  public ConstantFunction(Result value) { myValue = value; }

  @Override
  public Result fun(Param param) { return myValue; }
}

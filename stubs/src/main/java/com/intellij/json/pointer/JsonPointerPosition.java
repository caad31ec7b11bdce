// Stand-in for the host IDE's JSON plug-in: a position in a JSON document as its steps from the root: property names and array indexes.
package com.intellij.json.pointer;

import java.util.ArrayList;
import java.util.List;

public class JsonPointerPosition {
  private final List<Object> mySteps = new ArrayList<>();

  public JsonPointerPosition() { }

  private JsonPointerPosition(List<Object> steps) { mySteps.addAll(steps); }

  public void addPrecedingStep(String name) { mySteps.add(0, name); }

  public void addPrecedingStep(int index) { mySteps.add(0, index); }

  public int size() { return mySteps.size(); }

  public boolean isEmpty() { return mySteps.isEmpty(); }

  public boolean isArray(int i) { return i < mySteps.size() && mySteps.get(i) instanceof Integer; }

  public boolean isObject(int i) { return i < mySteps.size() && mySteps.get(i) instanceof String; }

  public String getFirstName() { return isObject(0) ? (String)mySteps.get(0) : null; }

  public int getFirstIndex() { return isArray(0) ? (Integer)mySteps.get(0) : -1; }

  /** The position without its first steps. */
  public JsonPointerPosition skip(int count) { return new JsonPointerPosition(mySteps.subList(Math.min(count, mySteps.size()), mySteps.size())); }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    for (Object step : mySteps) result.append('/').append(step);
    return result.length() == 0 ? "/" : result.toString();
  }
}

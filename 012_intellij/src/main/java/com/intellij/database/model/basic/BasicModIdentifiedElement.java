package com.intellij.database.model.basic;



/**
 * Unlike most setters here, setObjectId has no default, so every implementation must provide it.
 */
public interface BasicModIdentifiedElement extends BasicIdentifiedElement, BasicModElement {
  void setObjectId(long objectId);
}

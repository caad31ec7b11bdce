// Stand-in for the host IDE's platform: gives data of a data context by id (null: none).
package com.intellij.openapi.actionSystem;

public interface DataProvider {
  Object getData(String dataId);
}

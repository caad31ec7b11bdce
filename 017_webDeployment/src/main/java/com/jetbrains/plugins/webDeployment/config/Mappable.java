package com.jetbrains.plugins.webDeployment.config;

/**
 * Something path mappings are kept for (a server): its id and name.
 */
public interface Mappable {
  /**
   * PublishConfig keeps mappings and exclusions under this id.
   */
  String getId();

  String getName();
}

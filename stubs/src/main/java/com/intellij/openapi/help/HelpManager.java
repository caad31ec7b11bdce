// Stand-in for the host IDE's platform: opens help topics; this host has no help pages, it keeps the topic last asked for.
package com.intellij.openapi.help;

public class HelpManager {
  private static final HelpManager INSTANCE = new HelpManager();
  private volatile String myLastTopic;

  public static HelpManager getInstance() { return INSTANCE; }

  /**
   * Only keeps the id, where the platform opens the help topic.
   */
  public void invokeHelp(String id) { myLastTopic = id; }

  public String getLastTopic() { return myLastTopic; }
}

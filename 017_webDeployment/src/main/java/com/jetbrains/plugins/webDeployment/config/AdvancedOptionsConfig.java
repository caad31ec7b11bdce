package com.jetbrains.plugins.webDeployment.config;

import org.jdom.Element;

/**
 * The connection options of a server beyond host and port: passive FTP, hidden files, timestamps, keep-alive, encoding,
 * connection limit and the FTPS data channel protection.
 */
public class AdvancedOptionsConfig implements Cloneable {
  /**
   * Stored by constant name, so renaming a constant breaks reading saved settings.
   */
  public enum DataProtectionLevel {
    Clear("Clear"), Private("Private");

    private final String myPresentableValue;

    DataProtectionLevel(String presentableValue) {
      myPresentableValue = presentableValue;
    }

    public String getPresentableValue() {
      return myPresentableValue;
    }
  }

  /** Whether file timestamps are read exactly (one more request per file on FTP) or as the listing gives them. */
  public enum AccurateTimestamps { NEVER, ALWAYS, AUTO }

  /** The FTP command sent to keep an idle connection open. */
  public enum KeepAliveFtpCommand {
    /**
     * writeTo stores the constant name, not the command text.
     */
    NOOP("NOOP"), LIST("LIST");

    private final String myCommand;

    KeepAliveFtpCommand(String command) {
      myCommand = command;
    }

    public String getCommand() {
      return myCommand;
    }
  }

  /**
   * 300 seconds in milliseconds, that is 300000 ms or five minutes.
   */
  public static final int DEFAULT_KEEP_ALIVE_TIMEOUT = 300 * 1000;

  private boolean myPassiveMode = true;
  private boolean myShowHiddenFiles = true;
  private boolean myCompatibilityMode;
  private boolean myMuteSftpMessages;
  private boolean myForceListCommand;
  private DataProtectionLevel myDataChannelProtectionLevel = DataProtectionLevel.Private;
  private AccurateTimestamps myAccurateTimestamps = AccurateTimestamps.AUTO;
  private KeepAliveFtpCommand myKeepAliveFtpCommand = KeepAliveFtpCommand.NOOP;
  private String myControlEncoding = "UTF-8";
  private int myMaxConnections = Integer.MAX_VALUE;
  private int myKeepAliveTimeout = DEFAULT_KEEP_ALIVE_TIMEOUT;

  public boolean isPassiveMode() { return myPassiveMode; }
  public void setPassiveMode(boolean passiveMode) { myPassiveMode = passiveMode; }
  public boolean isShowHiddenFiles() { return myShowHiddenFiles; }
  public void setShowHiddenFiles(boolean showHiddenFiles) { myShowHiddenFiles = showHiddenFiles; }
  public boolean isCompatibilityMode() { return myCompatibilityMode; }
  public void setCompatibilityMode(boolean compatibilityMode) { myCompatibilityMode = compatibilityMode; }
  public boolean isMuteSftpMessages() { return myMuteSftpMessages; }
  public void setMuteSftpMessages(boolean muteSftpMessages) { myMuteSftpMessages = muteSftpMessages; }
  public boolean isForceListCommand() { return myForceListCommand; }
  public void setForceListCommand(boolean forceListCommand) { myForceListCommand = forceListCommand; }
  public DataProtectionLevel getDataChannelProtectionLevel() { return myDataChannelProtectionLevel; }
  public void setDataChannelProtectionLevel(DataProtectionLevel level) { myDataChannelProtectionLevel = level; }
  public AccurateTimestamps getAccurateTimestamps() { return myAccurateTimestamps; }
  public void setAccurateTimestamps(AccurateTimestamps accurateTimestamps) { myAccurateTimestamps = accurateTimestamps; }
  public KeepAliveFtpCommand getKeepAliveFtpCommand() { return myKeepAliveFtpCommand; }
  public void setKeepAliveFtpCommand(KeepAliveFtpCommand command) { myKeepAliveFtpCommand = command; }
  public String getControlEncoding() { return myControlEncoding; }
  public void setControlEncoding(String controlEncoding) { myControlEncoding = controlEncoding; }
  public int getMaxConnections() { return myMaxConnections; }
  public void setMaxConnections(int maxConnections) { myMaxConnections = maxConnections; }
  /** In milliseconds. */
  public int getKeepAliveTimeout() { return myKeepAliveTimeout; }
  public void setKeepAliveTimeout(int keepAliveTimeout) { myKeepAliveTimeout = keepAliveTimeout; }

  /**
   * Every field is written, defaults included, so reading this output back restores the same
   * values.
   */
  void writeTo(Element element) {
    element.setAttribute("passiveMode", String.valueOf(myPassiveMode));
    element.setAttribute("showHiddenFiles", String.valueOf(myShowHiddenFiles));
    element.setAttribute("compatibilityMode", String.valueOf(myCompatibilityMode));
    element.setAttribute("muteSftpMessages", String.valueOf(myMuteSftpMessages));
    element.setAttribute("forceListCommand", String.valueOf(myForceListCommand));
    element.setAttribute("dataProtectionLevel", myDataChannelProtectionLevel.name());
    element.setAttribute("accurateTimestamps", myAccurateTimestamps.name());
    element.setAttribute("keepAliveCommand", myKeepAliveFtpCommand.name());
    element.setAttribute("controlEncoding", myControlEncoding);
    element.setAttribute("maxConnections", String.valueOf(myMaxConnections));
    element.setAttribute("keepAliveTimeout", String.valueOf(myKeepAliveTimeout));
  }

  void readFrom(Element element) {
    // Passive mode and hidden files default to on: anything but the exact text "false", a missing
    // attribute included, turns them on. The other flags need exactly "true" and are otherwise
    // off.
    myPassiveMode = !"false".equals(element.getAttributeValue("passiveMode"));
    myShowHiddenFiles = !"false".equals(element.getAttributeValue("showHiddenFiles"));
    myCompatibilityMode = "true".equals(element.getAttributeValue("compatibilityMode"));
    myMuteSftpMessages = "true".equals(element.getAttributeValue("muteSftpMessages"));
    myForceListCommand = "true".equals(element.getAttributeValue("forceListCommand"));
    // A missing enum, text or number attribute leaves the current value, unlike the flags above,
    // which are always reset. An unknown enum name throws IllegalArgumentException and a
    // non-numeric value throws NumberFormatException; the fields read before the failure stay
    // changed.
    String level = element.getAttributeValue("dataProtectionLevel");
    if (level != null) myDataChannelProtectionLevel = DataProtectionLevel.valueOf(level);
    String timestamps = element.getAttributeValue("accurateTimestamps");
    if (timestamps != null) myAccurateTimestamps = AccurateTimestamps.valueOf(timestamps);
    String command = element.getAttributeValue("keepAliveCommand");
    if (command != null) myKeepAliveFtpCommand = KeepAliveFtpCommand.valueOf(command);
    String encoding = element.getAttributeValue("controlEncoding");
    if (encoding != null) myControlEncoding = encoding;
    String connections = element.getAttributeValue("maxConnections");
    if (connections != null) myMaxConnections = Integer.parseInt(connections);
    String timeout = element.getAttributeValue("keepAliveTimeout");
    if (timeout != null) myKeepAliveTimeout = Integer.parseInt(timeout);
  }

  /**
   * A shallow copy is enough, since every field is a primitive, an enum or a String.
   */
  @Override
  public AdvancedOptionsConfig clone() {
    try {
      return (AdvancedOptionsConfig)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}

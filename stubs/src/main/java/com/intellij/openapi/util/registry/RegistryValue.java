// Stand-in for the host IDE's platform: one key of the registry: its default value (from the registry's table) and the value set.
package com.intellij.openapi.util.registry;

public class RegistryValue {
  private final String myKey;
  private final String myDefault;
  private volatile String myValue;

  RegistryValue(String key, String defaultValue) {
    myKey = key;
    myDefault = defaultValue;
  }

  public String asString() {
    // a value set while running, else one given on the command line (-Dkey=value), else the default
    String value = myValue != null ? myValue : System.getProperty(myKey, myDefault);
    if (value == null) throw new java.util.MissingResourceException("Registry key " + myKey + " is not defined", Registry.class.getName(), myKey);
    return value;
  }

  public int asInteger() { return Integer.parseInt(asString().trim()); }
  public boolean asBoolean() { return Boolean.parseBoolean(asString().trim()); }

  public void setValue(String value) { myValue = value; }
  public void setValue(int value) { setValue(String.valueOf(value)); }
  public void resetToDefault() { myValue = null; }

  @Override
  public String toString() { return myKey + "=" + asString(); }
}

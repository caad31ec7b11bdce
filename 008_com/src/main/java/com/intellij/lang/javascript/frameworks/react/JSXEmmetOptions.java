package com.intellij.lang.javascript.frameworks.react;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

/** Emmet's JSX settings (application level, kept in emmet.xml): whether abbreviations expand in JSX. */
@State(name = "JSXEmmetOptions", storages = @Storage("emmet.xml"))
public class JSXEmmetOptions implements PersistentStateComponent<JSXEmmetOptions> {
  /**
   * A public field, so it is serialized into emmet.xml. Expansion is on by default.
   */
  public boolean EMMET_ENABLED = true;

  public static JSXEmmetOptions getInstance() {
    return ServiceManager.getService(JSXEmmetOptions.class);
  }

  public boolean isEmmetEnabled() {
    return EMMET_ENABLED;
  }

  public void setEmmetEnabled(boolean enabled) {
    EMMET_ENABLED = enabled;
  }

  @Override
  public JSXEmmetOptions getState() {
    // The state is this object itself.
    return this;
  }

  @Override
  public void loadState(JSXEmmetOptions state) {
    // Stored values are copied into this instance, so the service object stays the same one.
    XmlSerializerUtil.copyBean(state, this);
  }
}

package com.intellij.lang.javascript.editor;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

/**
 * JavaScript's editor options (application level, kept by the settings store in javascript.editor.xml): whether text pasted
 * into a string literal is escaped, whether "${" typed in a string starts a template, whether HTML pasted into JSX gets JSX's
 * attribute names.
 */
@State(name = "JsEditorOptions", storages = @Storage("javascript.editor.xml"))
public class JSEditorOptions implements PersistentStateComponent<JSEditorOptions> {
  public boolean ESCAPE_PASTED_TEXT = true;
  public boolean START_STRING_INTERPOLATION_ON_TYPING = true;
  public boolean CONVERT_HTML_TO_JSX = true;

  public static JSEditorOptions getInstance() {
    return ServiceManager.getService(JSEditorOptions.class);
  }

  @Override
  public JSEditorOptions getState() {
    // The instance itself is the state; the settings store saves its public fields.
    return this;
  }

  @Override
  public void loadState(JSEditorOptions state) {
    // Copies loaded values onto this instance so the service returned by getInstance sees them.
    XmlSerializerUtil.copyBean(state, this);
  }
}

// Stand-in for the host IDE's platform: a language's parameter info (Ctrl+P): the call around the caret and the signatures it may
// call, the parameter the caret is at, and how each signature shows with that parameter highlighted.
package com.intellij.lang.parameterInfo;

/**
 * The platform's handler also declares findElementForUpdatingParameterInfo, which this stub lacks.
 */
public interface ParameterInfoHandler<ParameterOwner, ParameterType> {
  /** The element whose parameters are shown (the call's argument list at the caret), with the items to show set; null for none. */
  ParameterOwner findElementForParameterInfo(CreateParameterInfoContext context);

  /** Shows the hint of the element's items. */
  void showParameterInfo(ParameterOwner element, CreateParameterInfoContext context);

  /** Sets the index of the parameter the caret is at. */
  void updateParameterInfo(ParameterOwner parameterOwner, UpdateParameterInfoContext context);

  /** Sets how the item shows (its text, the current parameter's range in it). */
  void updateUI(ParameterType p, ParameterInfoUIContext context);
}

package com.intellij.lang.javascript.refactoring.changeSignature;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.ui.RefactoringDialog;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Change Signature of a JavaScript function: its name, its parameters as the declaration writes them ("a, b: string, c = 1"; a
 * parameter keeps its place in the calls by its name, any other is new), and in dialects with types its return type. Each new
 * parameter without an initializer asks the value the calls pass for it.
 */
public class JSChangeSignatureDialog extends RefactoringDialog {
  public static final String TITLE = "Change Signature";

  @NotNull private final JSFunction myMethod;
  private final JTextField myNameField;
  private final JTextField myParametersField;
  @Nullable private final JTextField myReturnTypeField;

  public JSChangeSignatureDialog(@NotNull Project project, @NotNull JSFunction method) {
    super(project, true);
    myMethod = method;
    setTitle(TITLE);
    // a function expression without a name of its own is known by what holds it ("var f = function() {}")
    String name = method.getName() == null && method.getParent() instanceof PsiNamedElement ? ((PsiNamedElement)method.getParent()).getName()
                                                                                           : method.getName();
    myNameField = new JTextField(StringUtil.notNullize(name));
    List<String> parameters = new ArrayList<>();
    for (JSParameterInfo parameter : JSMethodDescriptor.getParameters(method)) parameters.add(parameter.getDeclarationText());
    myParametersField = new JTextField(StringUtil.join(parameters, ", "));
    // The return-type field exists only in dialects with types; when it is null the panel leaves
    // it out and doAction passes "".
    myReturnTypeField = DialectDetector.hasFeature(method, JSLanguageFeature.TYPES)
                        ? new JTextField(method.getReturnTypeElement() != null ? method.getReturnTypeElement().getText() : "") : null;
    // init() comes after the fields are set because it builds the panel from them.
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    // The panel has two columns, label and field, with as many rows as fields.
    JPanel panel = new JPanel(new GridLayout(0, 2));
    addField(panel, "Name:", myNameField);
    if (myReturnTypeField != null) addField(panel, "Return type:", myReturnTypeField);
    addField(panel, "Parameters:", myParametersField);
    return panel;
  }

  private static void addField(@NotNull JPanel panel, @NotNull String label, @NotNull JTextField field) {
    JLabel jLabel = new JLabel(label);
    jLabel.setLabelFor(field);
    panel.add(jLabel);
    panel.add(field);
  }

  @Override
  protected void doAction() {
    // Parameters are parsed first because parsing may ask the user for call values; null stops the
    // refactoring.
    JSParameterInfo[] parameters = parseParameters(myParametersField.getText());
    if (parameters == null) {
      Messages.showErrorDialog(myProject, "The parameters are not a parameter list: " + myParametersField.getText(), TITLE);
      return;
    }
    String name = myNameField.getText().trim();
    // The name is trimmed before the empty check, so an all-blank name is rejected.
    if (name.isEmpty()) {
      Messages.showErrorDialog(myProject, "The function has no name", TITLE);
      return;
    }
    String returnType = myReturnTypeField != null ? myReturnTypeField.getText().trim() : "";
    JSAttributeList attributeList = myMethod.getAttributeList();
    // The declared visibility is kept; with no attribute list it counts as public.
    JSAttributeList.AccessType visibility = attributeList != null ? attributeList.getAccessType() : JSAttributeList.AccessType.PUBLIC;
    invokeRefactoring(new JSChangeSignatureProcessor(myMethod, visibility, name, returnType, parameters, Collections.emptySet(),
                                                     Collections.emptySet()));
  }

  /**
   * The parameters the text declares, each with the index of the old parameter of its name (else -1); a new parameter without an
   * initializer gets the value for the calls asked. Null where the text is no parameter list or a value is not given.
   */
  @Nullable
  private JSParameterInfo[] parseParameters(@NotNull String text) {
    // The text is parsed as the parameter list of a throwaway function in the method's dialect, so
    // typed parameters parse where the dialect allows them.
    PsiFile file = JSChangeUtil.createJSFileFromText(myProject, "function dummy(" + text + ") {}",
                                                     DialectDetector.languageDialectOfElement(myMethod));
    JSFunction dummy = PsiTreeUtil.findChildOfType(file, JSFunction.class);
    // Any syntax error anywhere rejects the whole text.
    if (dummy == null || PsiTreeUtil.hasErrorElements(file)) return null;
    List<JSParameterInfo> oldParameters = JSMethodDescriptor.getParameters(myMethod);
    List<JSParameterInfo> result = new ArrayList<>();
    for (JSParameterInfo parameter : JSMethodDescriptor.getParameters(dummy)) {
      int oldIndex = -1;
      for (JSParameterInfo oldParameter : oldParameters) {
        // Parameters are matched by name, so a renamed parameter counts as new and keeps no place
        // in the calls.
        if (oldParameter.getName().equals(parameter.getName())) oldIndex = oldParameter.getOldIndex();
      }
      String value = "";
      // A parameter with its own initializer, or a rest parameter, needs no value at the calls.
      if (oldIndex == -1 && parameter.getInitializer().isEmpty() && !parameter.isRest()) {
        value = Messages.showInputDialog(myProject, "Value of " + parameter.getName() + " in calls:", TITLE, null);
        // A cancelled input dialog (null) and a blank answer both stop parsing.
        if (StringUtil.isEmptyOrSpaces(value)) {
          Messages.showErrorDialog(myProject, "No value of the new parameter " + parameter.getName() + " in calls", TITLE);
          return null;
        }
      }
      // The call value is stored trimmed; -1 marks the parameter as new.
      result.add(new JSParameterInfo(parameter.getName(), parameter.getTypeText(), parameter.getInitializer(), value.trim(), oldIndex,
                                     parameter.isRest(), parameter.isOptional()));
    }
    return result.toArray(JSParameterInfo.EMPTY_ARRAY);
  }
}

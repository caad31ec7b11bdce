package com.jetbrains.python.profiler;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The layout of the profiling results: tabs for the function statistics, the call graph and the call tree, in that order, each
 * tab a panel its view is put in.
 */
public class ProfilerViewForm {
  public final JPanel mainPanel = new JPanel(new GridLayoutManager(1, 1));
  protected final JTabbedPane myTabbedPane = new JTabbedPane();
  protected final JPanel execStatsPanel = new JPanel(new BorderLayout());
  protected final JPanel callGraphPanel = new JPanel(new BorderLayout());
  protected final JPanel callTreePanel = new JPanel(new BorderLayout());

  public ProfilerViewForm() {
    myTabbedPane.addTab("Statistics", execStatsPanel);
    myTabbedPane.addTab("Call Graph", callGraphPanel);
    myTabbedPane.addTab("Call Tree", callTreePanel);
    GridConstraints constraints = new GridConstraints();
    constraints.setFill(GridConstraints.FILL_BOTH);
    mainPanel.add(myTabbedPane, constraints);
  }
}

// Stand-in for the IDE's Python plug-in: a test run configuration that can run again only the tests that failed.
package com.jetbrains.python.testing;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.psi.PsiElement;

import java.util.Collection;

public interface TestRunConfigurationReRunResponsible {
  RunProfileState rerunTests(Executor executor, ExecutionEnvironment environment, Collection<PsiElement> failedTests) throws ExecutionException;
}

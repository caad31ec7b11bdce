package com.intellij.sql.dataFlow.instructions;

/**
 * A transfer of control that runs nothing itself (to a label, to the end of a loop...).
 */
public interface SqlJumpInstruction extends SqlInstruction {
}

/*
 * Lists the Jupyter message types and pairs each msg_type string with the channel it is tied to by
 * default. They are grouped as shell request/reply pairs, IOPub broadcasts and stdin prompts, plus
 * a placeholder type with no channel.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

/**
 * value is the lowercase msg_type string, so EXECUTE_REQUEST carries "execute_request";
 * defaultChannel is the channel this enum assigns to that type.
 */
enum class JupyterMessageType(val value: String, val defaultChannel: JupyterMessageChannel) {
  // Shell
  EXECUTE_REQUEST("execute_request", JupyterMessageChannel.SHELL),
  EXECUTE_REPLY("execute_reply", JupyterMessageChannel.SHELL),
  INSPECT_REQUEST("inspect_request", JupyterMessageChannel.SHELL),
  INSPECT_REPLY("inspect_reply", JupyterMessageChannel.SHELL),
  COMPLETE_REQUEST("complete_request", JupyterMessageChannel.SHELL),
  COMPLETE_REPLY("complete_reply", JupyterMessageChannel.SHELL),
  HISTORY_REQUEST("history_request", JupyterMessageChannel.SHELL),
  HISTORY_REPLY("history_reply", JupyterMessageChannel.SHELL),
  IS_COMPLETE_REQUEST("is_complete_request", JupyterMessageChannel.SHELL),
  IS_COMPLETE_REPLY("is_complete_reply", JupyterMessageChannel.SHELL),
  COMM_INFO_REQUEST("comm_info_request", JupyterMessageChannel.SHELL),
  COMM_INFO_REPLY("comm_info_reply", JupyterMessageChannel.SHELL),
  KERNEL_INFO_REQUEST("kernel_info_request", JupyterMessageChannel.SHELL),
  KERNEL_INFO_REPLY("kernel_info_reply", JupyterMessageChannel.SHELL),
  SHUTDOWN_REQUEST("shutdown_request", JupyterMessageChannel.SHELL),
  SHUTDOWN_REPLY("shutdown_reply", JupyterMessageChannel.SHELL),
  INTERRUPT_REQUEST("interrupt_request", JupyterMessageChannel.SHELL),
  INTERRUPT_REPLY("interrupt_reply", JupyterMessageChannel.SHELL),


  // IOPub
  STREAM("stream", JupyterMessageChannel.IOPUB),
  DISPLAY_DATA("display_data", JupyterMessageChannel.IOPUB),
  UPDATE_DISPLAY_DATA("update_display_data", JupyterMessageChannel.IOPUB),
  EXECUTE_INPUT("execute_input", JupyterMessageChannel.IOPUB),
  EXECUTE_RESULT("execute_result", JupyterMessageChannel.IOPUB),
  ERROR("error", JupyterMessageChannel.IOPUB),
  STATUS("status", JupyterMessageChannel.IOPUB),
  CLEAR_OUTPUT("clear_output", JupyterMessageChannel.IOPUB),

  // stdin
  INPUT_REQUEST("input_request", JupyterMessageChannel.STDIN),
  INPUT_REPLY("input_reply", JupyterMessageChannel.STDIN),

  /**
   * It is listed after the stdin entries, yet its channel argument is IOPUB; the channel comes
   * only from this argument, not from where the constant sits.
   */
  COMM_MSG("comm_msg", JupyterMessageChannel.IOPUB),

  // Special
  NONE("none", JupyterMessageChannel.NONE);
}

# Stand-in for the Python plug-in's debugger helper for Jupyter kernels: the code of the cells the kernel runs after
# set_latest_cell_id(id) is named after that id (as the debugger then reports its frames' files), but for the IDE's utility commands
# (marked "# pydev_util_command"); set_latest_cell_id(None) gives the cells their kernel's names again.
from IPython import get_ipython

UTILITY_COMMAND_MARK = "# pydev_util_command"

_latest_cell_id = None


def set_latest_cell_id(cell_id):
    global _latest_cell_id
    _latest_cell_id = cell_id
    compiler = get_ipython().compile
    if getattr(compiler, "pydev_named", False):
        return
    kernel_name = compiler.get_code_name

    def get_code_name(raw_code, transformed_code, number):
        if _latest_cell_id is not None and not raw_code.startswith(UTILITY_COMMAND_MARK):
            return str(_latest_cell_id)
        return kernel_name(raw_code, transformed_code, number)

    compiler.get_code_name = get_code_name
    compiler.pydev_named = True

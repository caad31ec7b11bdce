# Stand-in for the Python plug-in's debugger helper: how variables are written for the IDE (see pydev_jupyter_vars).
from _pydevd_bundle import pydevd_constants

LOAD_VALUES_POLICY = pydevd_constants.ValuesPolicy.SYNC

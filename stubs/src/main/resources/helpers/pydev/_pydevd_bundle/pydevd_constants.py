# Stand-in for the Python plug-in's debugger helper: constants of the debugger.


class ValuesPolicy:
    """When the values of variables are loaded: at once, later one by one, or when asked."""
    SYNC = 0
    ASYNC = 1
    ON_DEMAND = 2

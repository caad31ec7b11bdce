# Stand-in for the Python plug-in's debugger helper: the debugger's package (here only what the variables views set).

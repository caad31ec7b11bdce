# Stand-in for the IDE's Python plug-in: the pytest helper. Runs pytest with its own arguments (the tests to run, then the
# configuration's additional arguments), writing neither byte code nor pytest's cache into the project.
import sys

sys.dont_write_bytecode = True
try:
    import pytest
except ImportError:
    sys.stderr.write("pytest is missing: it is not installed for %s\n" % sys.executable)
    sys.exit(1)

sys.exit(pytest.main(["-p", "no:cacheprovider"] + sys.argv[1:]))

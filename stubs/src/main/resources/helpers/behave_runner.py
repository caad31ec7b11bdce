# Stand-in for the IDE's Python plug-in: the behave helper. Runs behave on the features and folders PY_STUFF_TO_RUN names
# (separated by "|"), only the scenarios (and scenario outlines) SCENARIOS names (separated by "|") when it names any; its own
# arguments go to behave.
import os
import re
import sys

try:
    from behave.__main__ import main as behave_main
except ImportError:
    sys.stderr.write("behave is missing: it is not installed for %s\n" % sys.executable)
    sys.exit(1)

arguments = sys.argv[1:]
for name in [s for s in os.environ.get("SCENARIOS", "").split("|") if s]:
    # the scenarios of an outline are named "NAME -- @ROW ..."
    arguments += ["--name", "^%s( -- @.*)?$" % re.escape(name)]
arguments += [p for p in os.environ.get("PY_STUFF_TO_RUN", "").split("|") if p]
sys.exit(behave_main(arguments))

# Stand-in for the Python plug-in's idle helper: prints the message it is given, then waits to be stopped (a container to exec in).
import sys
import time

print(sys.argv[1] if len(sys.argv) > 1 else "", flush=True)
while True:
    time.sleep(60)

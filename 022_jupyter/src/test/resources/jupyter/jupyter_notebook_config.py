# Jupyter's configuration for the tests and the start (JUPYTER_CONFIG_DIR names this folder): a server listens on 127.0.0.1 at a
# free port with a token it makes, also when run as root.
import socket

with socket.socket() as free:
    free.bind(("127.0.0.1", 0))
    c.NotebookApp.port = free.getsockname()[1]
c.NotebookApp.ip = "127.0.0.1"
c.NotebookApp.allow_root = True
c.NotebookApp.open_browser = False

# Stand-in for the vagrant command (the host's Vagrant plug-in runs it): the "machine" is this host, reached over SSH as the
# Vagrantfile's config.ssh settings say (host, port, username, private_key_path; Vagrant's defaults otherwise).
import os
import re
import sys


def ssh_settings():
    settings = {"host": "127.0.0.1", "port": "2222", "username": "vagrant",
                "private_key_path": os.path.expanduser("~/.vagrant.d/insecure_private_key")}
    with open("Vagrantfile") as vagrantfile:
        for name, value in re.findall(r"config\.ssh\.(\w+)\s*=\s*[\"']?([^\"'\n]+)[\"']?", vagrantfile.read()):
            settings[name] = value.strip()
    return settings


def main(args):
    if not os.path.isfile("Vagrantfile"):
        print("A Vagrant environment or target machine is required to run this command.", file=sys.stderr)
        return 1
    command = args[0] if args else "help"
    machine = args[1] if len(args) > 1 else "default"
    if command == "up":
        print("Bringing machine '%s' up with 'stand-in' provider (this host)..." % machine)
        return 0
    if command == "status":
        print("Current machine states:\n\n%s                   running (stand-in)" % machine)
        return 0
    if command == "ssh-config":
        s = ssh_settings()
        print("Host %s\n  HostName %s\n  User %s\n  Port %s\n  IdentityFile %s"
              % (machine, s["host"], s["username"], s["port"], s["private_key_path"]))
        return 0
    print("Usage: vagrant up|status|ssh-config [machine]", file=sys.stderr)
    return 1


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))

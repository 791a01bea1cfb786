#!/usr/bin/env bash
# Stand-in for the app's update server: serves stubs/update.json on this machine at
# http://localhost:8080/update.json, UpdateChecker's default address. Stop it with Ctrl-C.
cd "$(dirname "$0")" && exec python3 -m http.server 8080 --bind 127.0.0.1

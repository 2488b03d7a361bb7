#!/bin/sh
# Stand-in for printers installed behind a driver: a local CUPS server with the queues
# ZDesigner_Stub, whose jobs the backend stubs/zplfile appends to /tmp/ZDesigner_Stub.zpl, and
# Office_Laser, a printer that is not a Zebra and does not accept jobs. Run as root; running it
# again changes nothing.
set -e
cd "$(dirname "$0")"
command -v cupsd >/dev/null && command -v lpadmin >/dev/null && command -v lpr >/dev/null || {
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q --no-install-recommends \
    cups-daemon cups-client cups-bsd; }
install -m 0700 zplfile /usr/lib/cups/backend/zplfile
running() { lpstat -r | grep -q "scheduler is running"; }
running || cupsd
for i in $(seq 30); do running && break; sleep 0.5; done
lpadmin -p ZDesigner_Stub -E -v zplfile:/tmp/ZDesigner_Stub.zpl
lpadmin -p Office_Laser -E -v zplfile:/tmp/Office_Laser.zpl
cupsreject Office_Laser

#!/bin/sh
# Setup program of the sample "Vendor flash utility": installs into the folder given as first argument.
target=${1:?usage: vendor-setup.sh <install folder>}
mkdir -p "$target"
printf 'Vendor flash utility 2.0.0\ninstalled by vendor-setup.sh\n' > "$target/vendor-flash.txt"
echo "vendor-setup: installed into $target"

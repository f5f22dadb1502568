#!/usr/bin/env bash
# Starts target/lanceur.jar (build it first: see README.md) with the stand-ins of stubs/:
# the installation stand-in (stubs/installation) with a client.jar built from the game client
# stand-in (stubs/client), and the website stand-in (stubs/site) served on 127.0.0.1:8090.
# The data folder stays the user's default. The site server stops when the launcher ends.
set -euo pipefail
cd "$(dirname "$0")/.."
installation=target/installation
rm -rf "$installation" target/client
mkdir -p target/client
cp -r stubs/installation "$installation"
javac -d target/client stubs/client/Client.java
jar cfe "$installation/client.jar" Client -C target/client .
python3 -m http.server 8090 --bind 127.0.0.1 --directory stubs/site >/dev/null 2>&1 &
site=$!
trap 'kill $site' EXIT
java -Dlanceur.installation="$installation" -Dlanceur.site=http://127.0.0.1:8090/ \
    -jar target/lanceur.jar

#!/usr/bin/env bash
# Builds the program and runs every test against the real services and stand-ins.
set -e
cd "$(dirname "$0")/.."
bash scripts/services.sh
mvn -B test

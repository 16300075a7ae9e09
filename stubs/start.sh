#!/usr/bin/env bash
# The host's start script (stand-in for the game launcher): after the build, runs host.Launcher with the mixin agent,
# the local voice server (the JDK's jwebserver serving the made-up voice in stubs/voices on 127.0.0.1) and sound on
# ALSA's null device. Usage: bash stubs/start.sh [run dir]
set -euo pipefail
cd "$(dirname "$0")/.."
export JAVA_HOME="${JAVA_HOME:-/usr/lib/jvm/temurin-25-jdk-$(dpkg --print-architecture)}"
RUN_DIR="${1:-run}"
PORT="${TSA_VOICE_PORT:-8765}"
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
"$JAVA_HOME/bin/jwebserver" -b 127.0.0.1 -p "$PORT" -d "$PWD/stubs/voices" > /dev/null 2>&1 &
VOICE_SERVER=$!
trap 'kill $VOICE_SERVER 2> /dev/null' EXIT
for _ in $(seq 50); do (: > "/dev/tcp/127.0.0.1/$PORT") 2> /dev/null && break; sleep 0.1; done
CONFIG="$RUN_DIR/config/trainstationannouncements-common.toml"
if [ ! -f "$CONFIG" ]; then
    mkdir -p "$(dirname "$CONFIG")"
    printf '[tts]\nvoiceDownloadBaseUrl = "http://127.0.0.1:%s/"\n' "$PORT" > "$CONFIG"
fi
export ALSA_CONFIG_PATH="$PWD/stubs/alsa-null.conf"
"$JAVA_HOME/bin/java" -javaagent:target/trainstationannouncements-1.0.0-agent.jar \
    -cp "target/classes:$(cat target/classpath.txt)" host.Launcher "$RUN_DIR"

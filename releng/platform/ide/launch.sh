#!/usr/bin/env bash
# Launch an Eclipse IDE workbench assembled from Maven Central jars.
#   launch.sh PLUGINS_DIR [EXTRA_BUNDLE_JAR...] [-- ECLIPSE_ARGS...]
# Environment:
#   RUN_DIR      where configuration/ and eclipse.log are created  (default: ./run)
#   WORKSPACE    the workspace folder (-data)                      (default: $RUN_DIR/workspace)
#   JAVA         java executable                                   (default: $JAVA_HOME/bin/java or java)
#   JAVA_OPTS    extra JVM options
#   SHOT         if set, a screenshot of the X display (ImageMagick `import`) is written there START_WAIT
#                seconds after the start, then Eclipse is stopped (unless KEEP_RUNNING=1)
#   START_WAIT   seconds to wait before the screenshot             (default: 25)
#   KEEP_RUNNING if 1, do not stop Eclipse after the screenshot
# Run it under an X server, e.g.  xvfb-run -a -s '-screen 0 1280x1024x24' ./launch.sh target/plugins my.plugin.jar
set -euo pipefail
PLUGINS=$(cd "$1" && pwd); shift
EXTRA=()
while [ $# -gt 0 ] && [ "$1" != "--" ]; do EXTRA+=("$(cd "$(dirname "$1")" && pwd)/$(basename "$1")"); shift; done
[ "${1:-}" = "--" ] && shift
RUN_DIR=$(mkdir -p "${RUN_DIR:-run}" && cd "${RUN_DIR:-run}" && pwd)
JAVA=${JAVA:-${JAVA_HOME:+$JAVA_HOME/bin/}java}
WORKSPACE=$(mkdir -p "${WORKSPACE:-$RUN_DIR/workspace}" && cd "${WORKSPACE:-$RUN_DIR/workspace}" && pwd)
START_WAIT=${START_WAIT:-25}

OSGI=$(ls "$PLUGINS"/org.eclipse.osgi-[0-9]*.jar | head -1)
LAUNCHER=$(ls "$PLUGINS"/org.eclipse.equinox.launcher-[0-9]*.jar | head -1)
rm -rf "$RUN_DIR/configuration"; mkdir -p "$RUN_DIR/configuration"

# Every jar that is an OSGi bundle goes into osgi.bundles (reference:file: = used in place, not copied).
bsn() { unzip -p "$1" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | awk '/^Bundle-SymbolicName:/{sub(/^Bundle-SymbolicName: */,""); sub(/;.*/,""); print; exit}' || true; }
entries=()
for jar in "$PLUGINS"/*.jar "${EXTRA[@]}"; do
  [ "$jar" = "$OSGI" ] || [ "$jar" = "$LAUNCHER" ] && continue
  name=$(bsn "$jar")
  [ -z "$name" ] && { echo "skipping (not an OSGi bundle): $(basename "$jar")" >&2; continue; }
  case "$name" in
    org.apache.felix.scr)    suffix="@2:start" ;;   # Declarative Services, needed before the workbench
    org.eclipse.equinox.common|org.eclipse.equinox.event) suffix="@2:start" ;;
    org.eclipse.core.runtime) suffix="@start" ;;   # starts the application container
    *) suffix="" ;;
  esac
  # a bundle shaped as a directory (Eclipse-BundleShape: dir) is unpacked, as p2 installs it
  if [[ $(unzip -p "$jar" META-INF/MANIFEST.MF) == *"Eclipse-BundleShape: dir"* ]]; then
    rm -rf "$RUN_DIR/plugins/$name"; mkdir -p "$RUN_DIR/plugins"; unzip -q "$jar" -d "$RUN_DIR/plugins/$name"
    jar="$RUN_DIR/plugins/$name/"
  fi
  entries+=("reference:file:$jar$suffix")
done
bundles=$(IFS=,; echo "${entries[*]}")

sed -e "s#@BUNDLES@#$bundles#" "$(dirname "$0")/config.ini.template" > "$RUN_DIR/configuration/config.ini"

export NO_AT_BRIDGE=1 GDK_BACKEND=x11
LOG="$RUN_DIR/eclipse.log"
"$JAVA" ${JAVA_OPTS:-} -Dosgi.framework="file:$OSGI" -jar "$LAUNCHER" -configuration "file:$RUN_DIR/configuration/" -data "$WORKSPACE" \
    -consoleLog -application org.eclipse.ui.ide.workbench "$@" > "$LOG" 2>&1 &
PID=$!
echo "Eclipse started, pid $PID, log $LOG"
if [ -z "${SHOT:-}" ]; then wait $PID; exit $?; fi

for ((i = 0; i < START_WAIT; i++)); do
  kill -0 $PID 2>/dev/null || { echo "Eclipse exited early"; cat "$LOG"; exit 1; }
  sleep 1
done
import -window root "$SHOT" && echo "screenshot: $SHOT"
if [ "${KEEP_RUNNING:-0}" != 1 ]; then kill $PID; wait $PID 2>/dev/null || true; else wait $PID; fi

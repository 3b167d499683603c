#!/usr/bin/env bash
# Starts an Eclipse IDE (4.34, from Maven Central jars) with the plug-in, the core replacement and the sample rules.
#   releng/start-ide.sh [WORKSPACE_DIR]          (default workspace: releng/target/run/workspace)
# Runs on the current $DISPLAY; headless:  xvfb-run -a -s '-screen 0 1280x1024x24' releng/start-ide.sh
# Environment (see releng/platform/ide/launch.sh): SHOT=file.png takes a screenshot START_WAIT (25) seconds after
# the start and stops Eclipse unless KEEP_RUNNING=1; JAVA, JAVA_OPTS.
set -euo pipefail
WORKSPACE=${1:+$(mkdir -p "$1" && cd "$1" && pwd)}
cd "$(dirname "$0")/.."
WORKSPACE=${WORKSPACE:-$PWD/releng/target/run/workspace}
PLUGINS=releng/platform/ide/target/plugins
[ -d "$PLUGINS" ] || mvn -B -ntp -f releng/platform/pom.xml install
MVN39=releng/platform/target/apache-maven-3.9.16/bin/mvn
if [ ! -x "$MVN39" ]; then
  mvn -B -ntp -q -N -f releng/platform/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:unpack \
    -Dartifact=org.apache.maven:apache-maven:3.9.16:tar.gz:bin -DoutputDirectory="$PWD/releng/platform/target"
fi
jars() { ls target/*.jar stubs/com.ibm.rsaz.analysis.core/target/*.jar stubs/sample.analysis.rules/target/*.jar 2>/dev/null | grep -v -- '-sources\.jar$' || true; }
if [ "$(jars | wc -l)" -lt 3 ]; then
  "$MVN39" -B -ntp -f releng/pom.xml package -DskipTests
fi
mapfile -t JARS < <(jars)
RUN_DIR=${RUN_DIR:-$PWD/releng/target/run} WORKSPACE=$WORKSPACE exec releng/platform/ide/launch.sh "$PLUGINS" "${JARS[@]}"

#!/usr/bin/env bash
# Builds the plug-in, the core replacement and the sample rules with Tycho and runs the UI tests under Xvfb.
#   releng/build.sh [EXTRA_MAVEN_ARGS...]       e.g. releng/build.sh -o
# Needs: JDK 17, Maven >= 3.8 as `mvn`, xvfb-run, GTK 3; everything else comes from Maven Central.
set -euo pipefail
cd "$(dirname "$0")/.."
# 1. the Eclipse 4.34 platform (pins, wrapped bundles, runnable IDE), plain Maven
mvn -B -ntp -f releng/platform/pom.xml install
# 2. Tycho 4 needs Maven >= 3.9: take 3.9.16 from Maven Central (kept out of releng/target, which `clean` empties)
MVN39=releng/platform/target/apache-maven-3.9.16/bin/mvn
if [ ! -x "$MVN39" ]; then
  mvn -B -ntp -q -N -f releng/platform/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:unpack \
    -Dartifact=org.apache.maven:apache-maven:3.9.16:tar.gz:bin -DoutputDirectory="$PWD/releng/platform/target"
fi
# 3. Tycho build + UI tests
xvfb-run -a -s '-screen 0 1280x1024x24' "$MVN39" -B -ntp -f releng/pom.xml clean verify "$@"

#!/usr/bin/env bash
# The start: installs the stand-in host, builds the mod, then runs the stand-in game's console in its own JVM with
# the loader's agent. Player actions are read from standard input, one a line, until it ends.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -f stubs/pom.xml install </dev/null | sed "s/\x1b\[0m//g"
mvn -B -q compile dependency:build-classpath -Dmdep.includeScope=compile -Dmdep.outputFile=target/classpath.txt </dev/null \
    | sed "s/\x1b\[0m//g"
classpath=$(cat target/classpath.txt)
agent=$(tr ':' '\n' <<< "$classpath" | grep friendandallay-standin)
exec java -javaagent:"$agent" -Dlog4j2.loggerContextFactory=org.apache.logging.log4j.simple.SimpleLoggerContextFactory \
    -cp "target/classes:$classpath" net.minecraft.client.main.Main

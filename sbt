#!/usr/bin/env bash
# Runs sbt; on first use fetches its launcher from Maven Central with mvn.
set -e
cd "$(dirname "$0")"
version=1.10.7
launcher=project/launcher/sbt-launch-$version.jar
if [ ! -f "$launcher" ]; then
	mvn -q -B dependency:copy -Dartifact=org.scala-sbt:sbt-launch:$version -DoutputDirectory=project/launcher
fi
exec java -Dsbt.repository.config=project/repositories -Dsbt.override.build.repos=true -jar "$launcher" "$@"

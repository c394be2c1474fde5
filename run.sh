#!/bin/sh
# Builds the game and starts it in a MicroEmulator window with a 240x320 canvas. The MIDlet runs
# in the emulator's own class loader, which serves the game's resources as a phone does.
set -e
cd "$(dirname "$0")"
# Without a sound card the music plays into ALSA's null device.
[ -e /dev/snd ] || export ALSA_CONFIG_PATH="$PWD/src/test/resources/alsa-null.conf"
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
# The ranking server's stand-in runs beside the game; the Ranking-Server setting points the game
# at it.
port=${RANKING_PORT:-8123}
java -cp target/classes ranking.RankingServer "$port" &
server=$!
trap 'kill $server' EXIT
printf 'Ranking-Server: 127.0.0.1:%s\n' "$port" > target/settings.jad
java -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main \
	--resizableDevice 240 320 main --propertiesjad target/settings.jad

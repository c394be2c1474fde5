#!/bin/sh
# Builds the game and starts it in a MicroEmulator window with a 240x320 canvas. The MIDlet runs
# in the emulator's own class loader, which serves the game's resources as a phone does.
set -e
cd "$(dirname "$0")"
# Without a sound card the music plays into ALSA's null device.
[ -e /dev/snd ] || export ALSA_CONFIG_PATH="$PWD/src/test/resources/alsa-null.conf"
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
exec java -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main \
	--resizableDevice 240 320 main

#!/system/bin/sh
# Stops the media server; Android starts it again.
killall mediaserver

#!/system/bin/sh
# Puts the box to sleep, and over HDMI CEC the TV goes to standby with it.
input keyevent KEYCODE_SLEEP

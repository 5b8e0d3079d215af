#!/system/bin/sh
# Wakes the box, and over HDMI CEC the TV turns on with it.
input keyevent KEYCODE_WAKEUP

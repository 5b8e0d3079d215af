#!/system/bin/sh
reboot

#!/usr/bin/env bash
# Installs what the build and the tests need: Debian's aapt and framework resources, React Native's
# Maven repository from its npm tarball (in .rn/), and the stand-ins' packages (in stubs/).
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -q && apt-get install -y -q aapt android-framework-res unzip
fi
if [ ! -f .rn/package/android/com/facebook/react/react-native/0.61.5/react-native-0.61.5.pom ]; then
    mkdir -p .rn
    (cd .rn && npm pack -q react-native@0.61.5 && tar xzf react-native-0.61.5.tgz package/android && rm react-native-0.61.5.tgz)
fi
(cd stubs && npm ci --no-audit --no-fund -q)

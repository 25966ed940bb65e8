#!/bin/bash
# Fetches the ECharts library (npm package echarts, version $2) into target/assets/echarts, which
# build/android.sh links beside src/main/assets: the chart page loads echarts/echarts.min.js.
set -e
T="$1"
V="$2"
mkdir -p "$T/npm" "$T/assets/echarts"
[ -f "$T/npm/echarts-$V.tgz" ] || (cd "$T/npm" && npm pack "echarts@$V" --silent >/dev/null)
tar -xzf "$T/npm/echarts-$V.tgz" -O package/dist/echarts.min.js > "$T/assets/echarts/echarts.min.js"

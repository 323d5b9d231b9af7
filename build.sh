#!/usr/bin/env bash
# The build steps Maven has no plugin for (pom.xml runs them):
#   resources     unpack the AARs onto the class path, run aapt for R and the resource apk, compile R
#   compile       kotlinc (with the synthetic-views plugin) for src/main/java and stubs/
#   test-compile  kotlinc for src/test/kotlin
#   check-res     run aapt alone into a temporary folder (after one `mvn generate-sources`)
#   check-stubs   compile stubs/ alone into a temporary folder (after one `mvn generate-sources`)
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

kotlinc() {
    java -Xmx2g -cp "$T/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
        -no-stdlib -no-reflect -nowarn -jvm-target 1.8 -Xskip-metadata-version-check \
        -Xnullability-annotations=@android.annotation:warn \
        -Xnullability-annotations=@androidx.annotation:warn "$@"
}

# app res first, then the libraries' res (longer R.txt first); androidx res clash with the
# support library's, so only their R classes are made; the AdMob stand-in reads its layout
# attributes (values/attrs.xml) through an R of its own package, as the SDK does
aapt_package() {
    local res=(-S src/main/res) pkgs=in.melveno:com.google.android.gms.ads assets=() d
    for d in $(for r in $T/aar/*/R.txt; do echo "$(wc -l < "$r") $(dirname "$r")"; done | sort -rn | awk '$1 > 0 {print $2}'); do
        pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
        case "$(basename "$d")" in androidx.*) ;; *) [ -d "$d/res" ] && res+=(-S "$d/res") ;; esac
    done
    [ -d src/main/assets ] && assets=(-A src/main/assets)
    aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
        -I $FRAMEWORK "${res[@]}" "${assets[@]}" -J "$1" --extra-packages "$pkgs" -F "$2"
}

case "${1:-}" in
resources)
    rm -rf $T/aar $T/generated-sources/r
    mkdir -p $T/aar $T/classes $T/generated-sources/r
    for f in $T/aar-files/*.aar; do
        d=$T/aar/$(basename "$f" .aar)
        unzip -qo "$f" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
        done
    done
    rm -rf $T/classes/META-INF
    aapt_package $T/generated-sources/r $T/resources.ap_
    find $T/generated-sources/r -name R.java > $T/r-files.txt
    javac -nowarn --release 8 -d $T/classes @$T/r-files.txt
    ;;
compile)
    rm -rf $T/kotlin-classes
    kotlinc -Xplugin="$(ls $T/kotlinc/kotlin-android-extensions-*.jar)" \
        -P plugin:org.jetbrains.kotlin.android:package=com.melveno \
        -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
        -classpath "$(cat $T/compile.classpath):$T/classes" -d $T/kotlin-classes src/main/java stubs
    cp -r $T/kotlin-classes/. $T/classes/
    ;;
test-compile)
    [ -d src/test/kotlin ] || exit 0
    rm -rf $T/test-kotlin-classes
    kotlinc -classpath "$(cat $T/test.classpath):$T/classes:$T/test-classes" \
        -d $T/test-kotlin-classes src/test/kotlin
    cp -r $T/test-kotlin-classes/. $T/test-classes/
    ;;
check-res)
    out=$(mktemp -d)
    aapt_package "$out" "$out/resources.ap_"
    rm -rf "$out"
    ;;
check-stubs)
    out=$(mktemp -d)
    kotlinc -classpath "$(cat $T/compile.classpath):$T/classes" -d "$out" stubs
    rm -rf "$out"
    ;;
*)
    echo "usage: build.sh resources|compile|test-compile|check-res|check-stubs" >&2
    exit 2
    ;;
esac

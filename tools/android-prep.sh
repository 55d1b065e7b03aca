#!/bin/bash
# Android build steps that Maven has no plugin for; each Android module's pom runs this in generate-sources:
#   bash tools/android-prep.sh <build-dir> <extra R packages, a:b:c, may be "">
# 1. explode the AARs that maven-dependency-plugin:build-classpath listed in <build>/aar/{main,test}.list
#    into <build>/aar/{main,test}/<last part of groupId>_<artifact>-<version>/
# 2. unzip their classes.jar (+ libs/*.jar) into <build>/classes (main) or <build>/test-classes (test)
# A module without src/main/AndroidManifest.xml (stubs/) stops here. The others go on:
# 3. Debian's aapt: <build>/resources.ap_ (binary resources + compiled manifest, for Robolectric) and
#    <build>/generated-sources/r: R.java for the manifest package and the extra packages (all symbols),
#    and for each AAR package with a non-empty R.txt an R.java holding just the symbols in that R.txt
#    (values taken from the app's symbols), as the Android Gradle plugin does. javac compiles them into
#    <build>/classes, so that hand-written R files of the same packages in the sources can stay out of the build.
# 4. <build>/test-classes/com/android/tools/test_config.properties, which Robolectric reads.
# Env: AAPT (aapt), FRAMEWORK_RES (Debian's framework-res.apk), JAR (the JDK's jar, if no unzip), JAVAC
set -euo pipefail
OUT=$(mkdir -p "${1:-target}" && cd "${1:-target}" && pwd)
EXTRA=${2:-}
BASE=$(pwd)
AAPT=${AAPT:-aapt}
JAR=${JAR:-jar}
JAVAC=${JAVAC:-javac}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

# 1 + 2 -------------------------------------------------------------------------------------------
unpack() { # <zip> <dest dir>: unzip is quicker than the JDK's jar tool, which is the fallback
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && "$JAR" xf "$1"); fi
}
explode() { # <list: ':'-separated AAR paths> <dest dir> <classes dir>
  local list=$1 dest=$2 classes=$3 aar name dir jar
  mkdir -p "$dest" "$classes/.aar"
  [ -s "$list" ] || return 0
  { tr ':' '\n' < "$list"; echo; } | while IFS= read -r aar; do
    [ -n "$aar" ] || continue
    # <repo>/android/arch/core/runtime/1.1.1/runtime-1.1.1.aar -> core_runtime-1.1.1
    name=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")_$(basename "$aar" .aar)
    dir=$dest/$name
    [ -d "$dir" ] && [ ! "$aar" -nt "$dir" ] && [ -f "$classes/.aar/$name" ] && continue
    rm -rf "$dir"; mkdir -p "$dir"
    unpack "$aar" "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unpack "$jar" "$classes"
    done
    rm -f "$classes/META-INF/MANIFEST.MF"
    touch "$classes/.aar/$name"
  done
}
explode "$OUT/aar/main.list" "$OUT/aar/main" "$OUT/classes"
explode "$OUT/aar/test.list" "$OUT/aar/test" "$OUT/test-classes"
# stubs/: the read-aloud plugin's stand-in package (a manifest only; its classes are in the stubs jar), served by the content server replacement
PLUGIN=$BASE/src/main/plugin/AndroidManifest.xml
[ ! -f "$PLUGIN" ] || { mkdir -p "$OUT/classes/stubs/ebookserver"; "$AAPT" package -f -M "$PLUGIN" -I "$FRAMEWORK_RES" -F "$OUT/classes/stubs/ebookserver/baidu_tts.apk"; }
[ -f "$MANIFEST" ] || exit 0
command -v "$AAPT" >/dev/null && [ -f "$FRAMEWORK_RES" ] || {
  echo "aapt or $FRAMEWORK_RES missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }

# 3 -----------------------------------------------------------------------------------------------
APP_PKG=$(manifest_package "$MANIFEST")
APK=$OUT/resources.ap_
RDIR=$OUT/generated-sources/r
SYMS=$OUT/aapt-symbols
res_args=(-S "$BASE/src/main/res")        # first -S wins on conflicts: the app's own resources
aar_pkgs=()                               # "package<TAB>R.txt" of AARs whose classes read their R
for dir in "$OUT"/aar/main/*/; do
  dir=${dir%/}
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && aar_pkgs+=("$(manifest_package "$dir/AndroidManifest.xml")	$dir/R.txt")
done
other_args=()
[ -d "$BASE/src/main/assets" ] && other_args+=(-A "$BASE/src/main/assets")
[ -n "$EXTRA" ] && other_args+=(--extra-packages "$EXTRA")

if [ -f "$APK" ] && [ -f "$OUT/classes/.aar/R" ] && [ -z "$(find "$MANIFEST" "$BASE/src/main/res" "$OUT/aar/main" \
      "$BASE/src/main/assets" "$BASE/pom.xml" "$0" -newer "$APK" -print -quit 2>/dev/null)" ]; then
  echo "aapt: resources up to date"
else
  trap 'rm -f "$APK"' ERR                 # a failed run must not look up to date next time
  rm -rf "$RDIR" "$SYMS" "$OUT/classes/.aar/R"; mkdir -p "$RDIR" "$SYMS"
  echo "aapt: $((${#res_args[@]} / 2)) res dirs; full R for: $APP_PKG${EXTRA:+:$EXTRA}"
  "$AAPT" package -f -m --auto-add-overlay \
    -M "$MANIFEST" "${res_args[@]}" "${other_args[@]}" \
    -I "$FRAMEWORK_RES" -J "$RDIR" -F "$APK" --output-text-symbols "$SYMS"
  printf '%s\n' "${aar_pkgs[@]}" | sort -u -t '	' -k1,1 | while IFS='	' read -r pkg rtxt; do
    [ -n "$pkg" ] || continue
    case ":$APP_PKG:$EXTRA:" in *":$pkg:"*) continue ;; esac
    mkdir -p "$RDIR/${pkg//.//}"
    # R.txt lines: "int <type> <name> <value>" or "int[] styleable <name> { v, ... }"
    awk -v pkg="$pkg" '
      NR == FNR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; jt[k] = $1; next }
      { k = $2 " " $3
        if (!(k in val)) next             # symbols of an older support library (lottie 2.7 was built on 27.x)
        if (k in seen) next; seen[k] = 1
        if (!($2 in body)) order[++n] = $2
        body[$2] = body[$2] "        public static final " jt[k] " " $3 " = " val[k] ";\n" }
      END {
        print "/* Generated by tools/android-prep.sh from the AAR R.txt and the app symbols. */"
        print "package " pkg ";\n\npublic final class R {"
        for (i = 1; i <= n; i++) print "    public static final class " order[i] " {\n" body[order[i]] "    }"
        print "}" }' "$SYMS/R.txt" "$rtxt" > "$RDIR/${pkg//.//}/R.java"
  done
  find "$RDIR" -name '*.java' > "$OUT/r-sources.txt"
  "$JAVAC" --release 8 -nowarn -encoding UTF-8 -d "$OUT/classes" "@$OUT/r-sources.txt"
  # javac inlines R's constants: new ones mean the module's own classes must be compiled again
  rm -rf "$OUT/maven-status/maven-compiler-plugin"
  touch "$OUT/classes/.aar/R"
fi

# 4 -----------------------------------------------------------------------------------------------
mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PKG
PROPS

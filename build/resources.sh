#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path and runs
# aapt over the app's resources and theirs: R for every package, and target/resources.ap_ for Robolectric.
set -e
TARGET="$1"
BASE="$(cd "$(dirname "$0")/.." && pwd)"
AARS="$TARGET/aars"
OUT="$TARGET/aar-unpacked"
mkdir -p "$OUT" "$TARGET/classes" "$TARGET/test-classes" "$TARGET/generated-sources/r"

RES_ARGS=()
PACKAGES=()
for aar in "$AARS"/*.aar; do
    name="$(basename "$aar" .aar)"
    dir="$OUT/$name"
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        # aapt v1 rejects three things in these AARs; mend the unpacked copies.
        if [ -d "$dir/res" ]; then
            find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
            find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g; s#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
            for f in $(grep -rl '@id/' "$dir/res/layout"* 2>/dev/null); do
                perl -0pi -e 'my %seen; s#(\@\+?id/)(\w+)#my ($p,$n)=($1,$2); my $r = ($p eq "\@id/" && !$seen{$n}) ? "\@+id/$n" : "$p$n"; $seen{$n}=1; $r#ge' "$f"
            done
        fi
        target_classes="$TARGET/classes"
        case "$name" in
            androidx.test*) target_classes="$TARGET/test-classes" ;;
        esac
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target_classes"
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target_classes"
        done
    fi
    case "$name" in androidx.test*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
    fi
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    [ -n "$pkg" ] && PACKAGES+=("$pkg")
done

# The stand-ins in stubs/ have resources and an R of their own.
PACKAGES+=(com.google.android.libraries.places uk.co.deanwild.materialshowcaseview com.touchboarder.weekdaysbuttons)
STUB_RES=()
[ -d "$BASE/stubs/res" ] && STUB_RES=(-S "$BASE/stubs/res")

rm -rf "$TARGET/generated-sources/r"
mkdir -p "$TARGET/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$BASE/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$BASE/src/main/res" "${STUB_RES[@]}" "${RES_ARGS[@]}" \
    --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" \
    -J "$TARGET/generated-sources/r" \
    -F "$TARGET/resources.ap_"

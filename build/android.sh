#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AAR libraries that copy-dependencies put under
# target/aars (classes into target/classes) and target/test-aars (into target/test-classes),
# links the app's and the libraries' resources with Debian's aapt into target/storymaker.ap_
# with R.java for every package, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=target
gen=$t/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/classes $t/test-classes/com/android/tools $gen
rm -rf $t/aar

unpack() { # aar, directory its classes go to
	local d=$t/aar/$(basename "$1" .aar)
	mkdir -p "$d"
	unzip -q -o "$1" -d "$d"
	for jar in "$d"/classes.jar "$d"/libs/*.jar; do
		[ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
	done
	rm -rf "$2/META-INF"
}
for a in $t/aars/*.aar; do unpack "$a" $t/classes; done
for a in $t/test-aars/*.aar; do unpack "$a" $t/test-classes; done
# pagerslidingtabstrip is built against the support library's ViewPager and PagerAdapter.
java build/Relocate.java $t/classes/com/astuetz/*.class

# aapt v1 rejects some newer library resources: patch the copies, meaning kept.
find $t/aar -path '*/res/*' -name '*.xml' -print0 | xargs -0 perl -0pi -e '
	s{<id name=("[^"]*")\s*/>}{<item type="id" name=$1/>}g;
	s{(<attr name="android:[^"]*")\s+format="[^"]*"}{$1}g;
	s{<attr format="[^"]*"\s+(name="android:[^"]*")}{<attr $1}g;'
find $t/aar -path '*/res/layout*' -name '*.xml' -print0 | xargs -0 perl -pi -e 's{"\@id/}{"\@+id/}g'

sources=(-S src/main/res)
packages=app.resources:app.media
for d in $t/aar/*/; do
	case "$d" in */monitor-*|*/espresso-*) continue ;; esac
	[ -d "$d/res" ] && sources+=(-S "$d/res")
	packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${sources[@]}" \
	-A src/main/assets -I $framework -J $gen -F $t/storymaker.ap_ --extra-packages $packages

cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$t/storymaker.ap_
android_custom_package=com.torrolin.storymaker
EOF

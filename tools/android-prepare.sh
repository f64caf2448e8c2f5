#!/usr/bin/env bash
# Puts the classes of the AAR dependencies on the class paths, unpacks the apklib's sources and
# resources, and runs Debian's aapt: R.java and the resource apk that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
t=${1:-target}
mkdir -p $t/aar-x $t/classes $t/test-classes $t/generated-sources/aapt $t/aapt $t/apklib
res=(-S src/main/res)
pkgs=()
for f in $t/aar/all/*.aar; do
	n=$(basename "$f" .aar)
	d=$t/aar-x/$n
	unzip -qo "$f" -d "$d"
	out=$t/test-classes
	[ -f "$t/aar/main/$n.aar" ] && out=$t/classes
	for j in "$d"/classes.jar "$d"/libs/*.jar; do
		[ -f "$j" ] && unzip -qo "$j" -d "$out"
	done
	if [ "$out" = $t/classes ]; then
		[ -d "$d/res" ] && res+=(-S "$d/res")
		[ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
	fi
done
for f in $t/aar/main/*.apklib; do
	# Only the circle indicator is used; the apklib's other sources don't compile against SDK 35.
	unzip -qo "$f" AndroidManifest.xml 'res/*' src/com/viewpagerindicator/CirclePageIndicator.java \
		src/com/viewpagerindicator/PageIndicator.java -d $t/apklib
	res+=(-S $t/apklib/res)
	pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $t/apklib/AndroidManifest.xml)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
	-J $t/generated-sources/aapt -F $t/aapt/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

#!/bin/bash
# Called by Maven in generate-sources: unpacks the AARs, makes R and the resource APK with aapt,
# builds the native library getData and tells Robolectric where the resources are.
set -e
JAVA_HOME="$1"; T=target; M=src/main
rm -rf $T/aar-x && mkdir -p $T/aar-x $T/gen $T/classes $T/test-classes $T/native
res=""; pkgs=""
for a in $T/aar-test/*.aar; do
	n=$(basename "$a" .aar); d=$T/aar-x/$n
	unzip -qo "$a" -d "$d"
	if [ ! -f "$T/aar/$n.aar" ]; then
		unzip -qo "$d/classes.jar" -d $T/test-classes
		continue
	fi
	[ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
	if [ -d "$d/res" ]; then
		find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
		res="$res -S $d/res"
		pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
	fi
done
aapt package -f -m --auto-add-overlay -M $M/AndroidManifest.xml -S $M/res $res -A $M/assets \
	-I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" \
	-J $T/gen -F $T/resources.ap_
gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
	$M/c/getData.c -o $T/native/libgetData.so -lcrypto -lcurl
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/$M/AndroidManifest.xml
android_merged_assets=$PWD/$M/assets
android_custom_package=en.ht.alnoria
END

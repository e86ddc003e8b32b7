#!/bin/sh
# macOS: prints "ti.version=" with the version of each product id given as an argument, in that
# order, separated by ';' and empty where no version is found. A product's version is the
# CFBundleShortVersionString of the application bundle, in /Applications (or the folder that
# APPLICATIONS_DIR names), whose CFBundleName is the product's title, "Product <id>".
apps=${APPLICATIONS_DIR:-/Applications}

# Prints the string value of key $1 in the XML property list $2.
plist_value() {
	tr -d '\n\t' < "$2" | sed -n "s|.*<key>$1</key> *<string>\([^<]*\)</string>.*|\1|p"
}

versions=""
separator=""
for id in "$@"; do
	version=""
	for plist in "$apps"/*.app/Contents/Info.plist; do
		if [ -f "$plist" ] && [ "$(plist_value CFBundleName "$plist")" = "Product $id" ]; then
			version=$(plist_value CFBundleShortVersionString "$plist")
			break
		fi
	done
	versions="$versions$separator$version"
	separator=";"
done
echo "ti.version=$versions"

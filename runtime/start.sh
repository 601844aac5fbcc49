#!/usr/bin/env bash
# Starts a runtime assembled by the Maven build (runtime/target/<ide|installer>/plugins) in Equinox:
#   runtime/start.sh ide [-data <workspace>] [args]
#   runtime/start.sh installer [-application <id>] [-install <install area>] [args]
# Writes configuration/config.ini with every bundle of plugins/ (except the framework and the launcher),
# then starts the launcher; args go to Eclipse (-application overrides the one in config.ini), JAVA_OPTS to the JVM.
set -euo pipefail
name=${1:-}
root=$(cd "$(dirname "$0")" && pwd)
case $name in
	ide) app=org.eclipse.ui.ide.workbench ;;
	installer) app=com.velrator.e2studio.installer.application
		[[ " $* " == *" -install "* ]] || set -- "$@" -install "$root/../com.velrator.e2studio.installer/sample" ;;
	*) echo "usage: $0 ide|installer [args]" >&2; exit 2 ;;
esac
shift
home=$root/target/$name
[ -d "$home/plugins" ] || { echo "$home/plugins is missing: build first (mvn -B package -DskipTests)" >&2; exit 2; }
bundles=
for jar in "$home"/plugins/*.jar; do
	case ${jar##*/} in
		org.eclipse.osgi-[0-9]*) framework=$jar; continue ;;
		org.eclipse.equinox.launcher-[0-9]*) launcher=$jar; continue ;;
		org.eclipse.equinox.common-[0-9]* | org.apache.felix.scr-[0-9]* | org.eclipse.equinox.event-[0-9]*) level=@2:start ;;
		org.eclipse.core.runtime-[0-9]*) level=@start ;;
		*) level= ;;
	esac
	bundles+=${bundles:+,}reference:file:$jar$level
done
extra=
if [ "$name" = installer ]; then
	# a setup program runs in its install area: relative file: URIs of its data (downloads, checks) are taken from there
	args=("$@")
	for ((i = 0; i + 1 < ${#args[@]}; i++)); do
		[ "${args[i]}" = -install ] && args[i+1]=$(cd "${args[i+1]}" && pwd) && cd "${args[i+1]}"
	done
	set -- "${args[@]}"
	# no workspace (it would default into the install area); the build id the installer shows: version and date of its bundle
	jar=$(ls "$home"/plugins/com.velrator.e2studio.installer-[0-9]*.jar)
	version=${jar##*installer-}; version=${version%.jar}
	extra="osgi.instance.area=@none
installer.buildId=$version
installer.fullBuildId=$version ($(date -r "$jar" +%Y-%m-%d))"
fi
mkdir -p "$home/configuration"
cat > "$home/configuration/config.ini" <<EOF
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
osgi.framework=file:$framework
eclipse.application=$app
eclipse.noRegistryCache=true
$extra
EOF
exec java ${JAVA_OPTS:-} -jar "$launcher" -configuration "$home/configuration" -clean -consoleLog "$@"

#!/usr/bin/env bash
# Generates R.java and the compiled resources (.ap_) with Debian's aapt.
# Usage: aapt.sh <folder of unpacked AARs> <R source folder> <output .ap_>
# The app's res comes first; every AAR with a non-empty R.txt adds its res and its package.
set -euo pipefail
aars="$1"; rdir="$2"; apk="$3"
root="$(cd "$(dirname "$0")/.." && pwd)"
args=(-S "$root/src/main/res")
pkgs=()
for d in "$aars"/*/; do
    [ -d "$d/res" ] && [ -s "$d/R.txt" ] || continue
    # Only the support library and the view libraries the layouts use; the androidx and
    # Firebase AARs that firebase-messaging brings are here for their classes alone.
    case "$(basename "$d")" in
        appcompat-v7|design|recyclerview-v7|cardview-v7|transition|support-*|*-vector-drawable) ;;
        glide|gifdecoder|circleimageview|calligraphy) ;;
        *) continue ;;
    esac
    args+=(-S "${d%/}/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
extra="$(IFS=:; echo "${pkgs[*]}")"
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
    -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${assets[@]}" -J "$rdir" -F "$apk" "${args[@]}"

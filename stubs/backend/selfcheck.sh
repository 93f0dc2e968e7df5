#!/bin/bash
# Hand-run check of the stand-in for the publisher's servers (on loopback): register, login right/wrong, order.
# Usage (from the repository root): stubs/backend/selfcheck.sh
set -e
cd "$(dirname "$0")/../.."
OUT=$(mktemp -d)
CP="$OUT:$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar"
javac -cp "$CP" -d "$OUT" stubs/backend/Backend.java
java -cp "$CP" backend.Backend > "$OUT/log" 2>&1 &
PID=$!
trap 'kill $PID; rm -rf "$OUT"' EXIT
for i in $(seq 50); do [ -s "$OUT/log" ] && break; sleep 0.1; done
B="http://127.0.0.1:$(head -1 "$OUT/log")/"
S() { java -cp "$CP" backend.Backend sign game1001secret game_id=1001 app_id=1001 time=$(date +%s) "$@"; }
md5() { printf '%s' "$1" | md5sum | cut -d' ' -f1; }
check() { echo "$2" | grep -q "\"state\":$1[,}]" && echo "ok   $3" || { echo "FAIL $3: $2"; exit 1; }; }
R=$(curl -s -X POST "$B?method=user.register" -d "$(S user_name=check@example.com password=$(md5 secret12))")
check 1 "$R" "register"
UID_=$(echo "$R" | sed 's/.*"user_id":"\([0-9]*\)".*/\1/')
check 1 "$(curl -s -X POST "$B?method=user.login" -d "$(S user_name=check@example.com password=$(md5 secret12))")" "login, right password"
check 102 "$(curl -s -X POST "$B?method=user.login" -d "$(S user_name=check@example.com password=$(md5 wrong99))")" "login, wrong password"
R=$(curl -s -X POST "$B?method=pay.order" -d "$(S user_id=$UID_ money=0.99 money_type=USD goods_id=g1 third_goods_id=gems_100 pay_type=google)")
check 1 "$R" "order $(echo "$R" | sed 's/.*"order":"\([0-9]*\)".*/\1/')"

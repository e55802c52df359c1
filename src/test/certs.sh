#!/usr/bin/env bash
# Makes the test certificates, keys and CRLs in the directory given.
set -euo pipefail
mkdir -p "$1"
cd "$1"
cat > ca.cnf <<'CNF'
[ca]
default_ca = this_ca
[this_ca]
database = $ENV::CA.db
new_certs_dir = .
rand_serial = yes
default_md = sha256
default_days = 365
default_crl_days = 30
policy = any
unique_subject = no
[any]
commonName = supplied
[root]
basicConstraints = critical, CA:true
keyUsage = critical, keyCertSign, cRLSign
[inter]
basicConstraints = critical, CA:true, pathlen:0
keyUsage = critical, keyCertSign, cRLSign
crlDistributionPoints = URI:http://localhost/inter.crl
[server]
keyUsage = critical, digitalSignature, keyEncipherment
extendedKeyUsage = serverAuth
[client]
keyUsage = critical, digitalSignature, keyEncipherment
extendedKeyUsage = clientAuth
CNF
touch root.db inter.db
for name in root inter server; do
	openssl genrsa -out $name.key 2048 2>/dev/null
done
ca() { CA=$1 openssl ca -batch -notext -config ca.cnf "${@:2}" 2>/dev/null; }
by_root() { ca root -cert root.pem -keyfile root.key "$@"; }
by_inter() { ca inter -cert inter.pem -keyfile inter.key "$@"; }

openssl req -new -key root.key -subj "/CN=Test Root" -out root.csr
ca root -selfsign -keyfile root.key -in root.csr -extensions root -days 3650 -out root.pem
openssl req -x509 -key root.key -subj "/CN=Other Root" -days 3650 -out other.pem
openssl req -new -key inter.key -subj "/CN=Test Intermediate" -out inter.csr
by_root -in inter.csr -extensions inter -days 3650 -out inter.pem
by_root -in inter.csr -extensions inter -startdate 20200101000000Z -enddate 20210101000000Z -out inter-expired.pem
openssl req -new -key server.key -subj "/CN=localhost" -out server.csr
by_inter -in server.csr -extensions server -out server.pem
by_inter -in server.csr -extensions server -out server-revoked.pem
by_inter -in server.csr -extensions client -out server-noauth.pem
by_inter -revoke server-revoked.pem -crl_reason keyCompromise
by_inter -gencrl -out inter.crl
by_inter -gencrl -crl_lastupdate 20200101000000Z -crl_nextupdate 20200201000000Z -out inter-old.crl
by_root -gencrl -out root.crl
openssl pkcs12 -export -inkey server.key -in server.pem -certfile inter.pem -passout pass:test -out server.p12
openssl req -x509 -key server.key -subj "/CN=*.example.com" -out wildcard.pem
openssl req -x509 -key server.key -subj "/CN=w*.example.com" -out prefix.pem

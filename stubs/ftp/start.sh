#!/usr/bin/env bash
# Stand-in for the FTP server of hd.fileupload.type=FTP (what FtpClientUtil / FtpClientFactory talk to):
# vsftpd from Debian's packages on 127.0.0.1:2121 (passive ports 21100-21110 on loopback), local
# account hdftp / hdftp123 (no shell), login directory /var/lib/hdftp with the writable folders
# files/ (hd.ftp.upload.path) and files/upload/ (hd.fileupload.path in FTP mode).
# Idempotent: does nothing when the port already answers. Log: /tmp/hdftp-vsftpd.log
set -e
PORT=2121
FTP_USER=hdftp
FTP_PASS=hdftp123
FTP_HOME=/var/lib/hdftp
CONF=/tmp/hdftp-vsftpd.conf
up() { (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; }

if up; then exit 0; fi

if [ ! -x /usr/sbin/vsftpd ]; then
    apt-get update -q >/dev/null
    apt-get install -y -q -o DPkg::Lock::Timeout=600 vsftpd >/dev/null
fi

# the account: no shell, so its own PAM service without pam_shells
if ! id "$FTP_USER" >/dev/null 2>&1; then
    useradd --system --home-dir "$FTP_HOME" --shell /usr/sbin/nologin "$FTP_USER"
fi
echo "$FTP_USER:$FTP_PASS" | chpasswd
cat > /etc/pam.d/hdftp-vsftpd <<'PAM'
# PAM service of the hdtech FTP stand-in (stubs/ftp/start.sh)
@include common-auth
@include common-account
@include common-session
PAM
mkdir -p "$FTP_HOME/files/upload" /var/run/vsftpd/empty
chown -R "$FTP_USER:$FTP_USER" "$FTP_HOME"

cat > "$CONF" <<CFG
listen=YES
listen_ipv6=NO
listen_address=127.0.0.1
listen_port=$PORT
background=YES
anonymous_enable=NO
local_enable=YES
write_enable=YES
local_umask=022
chroot_local_user=NO
pam_service_name=hdftp-vsftpd
userlist_enable=NO
pasv_enable=YES
pasv_address=127.0.0.1
pasv_min_port=21100
pasv_max_port=21110
port_enable=YES
connect_from_port_20=NO
secure_chroot_dir=/var/run/vsftpd/empty
seccomp_sandbox=NO
isolate=NO
isolate_network=NO
idle_session_timeout=600
utf8_filesystem=YES
xferlog_enable=YES
vsftpd_log_file=/tmp/hdftp-vsftpd.log
dual_log_enable=NO
CFG

/usr/sbin/vsftpd "$CONF" >>/tmp/hdftp-vsftpd.log 2>&1
for _ in $(seq 1 30); do up && exit 0; sleep 1; done
echo "vsftpd did not open 127.0.0.1:$PORT (see /tmp/hdftp-vsftpd.log)" >&2
exit 1

"""The other phone, run in a network namespace of its own by the tests.

Its UDP port 2425 answers a connect (512) with 513 as the app does; a line "connect <ip>" on stdin
sends a connect to that address. Every packet and every message that reaches its TCP port 7078
(8-byte length, SocketData JSON, payload) is printed on a line of its own. It ends with stdin.
"""
import json
import socket
import struct
import sys
import threading

OWN_IP = sys.argv[1]
udp = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
udp.bind(("", 2425))
server = socket.socket()
server.bind(("", 7078))
server.listen()


def say(*words):
    print(*words, flush=True)


def send_udp(target, command, packet_no):
    packet = {"senderIP": OWN_IP, "targetIP": target, "commandNo": command, "packetNo": packet_no}
    udp.sendto(json.dumps(packet).encode(), (target, 2425))


def answer_udp():
    while True:
        data, (host, _) = udp.recvfrom(4096)
        packet = json.loads(data)
        say("udp", packet["commandNo"], packet["senderIP"])
        if packet["commandNo"] == 512:
            send_udp(host, 513, packet["packetNo"])


def read(connection, size):
    data = b""
    while len(data) < size:
        part = connection.recv(size - len(data))
        if not part:
            raise EOFError
        data += part
    return data


def receive(connection):
    try:
        while True:
            header = json.loads(read(connection, struct.unpack(">q", read(connection, 8))[0]))
            payload = read(connection, header.get("fileSize", 0))
            say(header["messageType"], payload.decode("utf-8", "replace"))
    except EOFError:
        connection.close()


def accept():
    while True:
        threading.Thread(target=receive, args=(server.accept()[0],), daemon=True).start()


threading.Thread(target=answer_udp, daemon=True).start()
threading.Thread(target=accept, daemon=True).start()
say("ready")
for line in sys.stdin:
    if line.startswith("connect "):
        send_udp(line.split()[1], 512, "1")

/*
 * The four states of a socket connection: connecting, open, closing and closed.
 */
package com.solvetor.socketshared.sockets;

public enum SocketState
{
    CONNECTING,
    OPEN,
    CLOSING,
    CLOSED
}

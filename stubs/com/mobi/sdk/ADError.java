// Stand-in for the Altamob SDK's com.mobi.sdk.ADError (closed SDK, served by no registry).
package com.mobi.sdk;

public enum ADError {
    NO_FILL,
    NETWORK_ERROR,
    CONFIG_ERROR,
    SERVER_ERROR
}

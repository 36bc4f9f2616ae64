// Stand-in for the MoPub SDK's com.mopub.nativeads.NativeErrorCode (MoPub is not served by any
// registry): the codes the app uses.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL,
    CONNECTION_ERROR,
    INVALID_RESPONSE,
    NATIVE_ADAPTER_CONFIGURATION_ERROR,
    SERVER_ERROR_RESPONSE_CODE,
    UNSPECIFIED
}

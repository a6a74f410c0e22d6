/* Stand-in for Weex's WXErrorCode: the error codes the app reports. */
package org.apache.weex.common;

public enum WXErrorCode {
    WX_DEGRAD_ERR_NETWORK_CHECK_CONTENT_LENGTH_FAILED("-1006");

    private final String errorCode;

    WXErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}

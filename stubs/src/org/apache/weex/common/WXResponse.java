/* Stand-in for Weex's WXResponse: what the HTTP adapter hands back. */
package org.apache.weex.common;

public class WXResponse {
    /** The HTTP status as text, or "-1" when the transfer failed. */
    public String statusCode;
    public byte[] originalData;
    public String errorCode;
    public String errorMsg;
}

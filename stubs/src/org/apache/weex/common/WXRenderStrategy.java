/* Stand-in for Weex's WXRenderStrategy. */
package org.apache.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC, APPEND_ONCE
}

/* Stand-in for Weex's JSCallback: the page's callback that a module answers. */
package org.apache.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}

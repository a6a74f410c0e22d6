/* Stand-in for Weex's stream Options (short name a_2) and its response type c. */
package org.apache.weex.m;

public class a_2 {

    public enum c {
        json, jsonp, text
    }
}

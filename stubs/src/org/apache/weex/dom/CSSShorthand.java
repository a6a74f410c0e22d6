/* Stand-in for Weex's CSSShorthand: the corners and edges of a border. */
package org.apache.weex.dom;

public class CSSShorthand {

    public enum CORNER {
        BORDER_TOP_LEFT, BORDER_TOP_RIGHT, BORDER_BOTTOM_RIGHT, BORDER_BOTTOM_LEFT, ALL
    }

    public enum EDGE {
        TOP, RIGHT, BOTTOM, LEFT, ALL
    }
}

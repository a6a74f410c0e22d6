package com.belvabex.zq.mis.tree;

/**
 * An item of a tree, the type of a TreeNode's parent and children.
 */
public interface TreeItem {
}

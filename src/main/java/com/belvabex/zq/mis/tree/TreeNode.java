/*
 * Holds one tree node with a key, a name, child items and a parent item; equality and hashing use
 * only the name.
 */
package com.belvabex.zq.mis.tree;

import android.text.TextUtils;

import java.util.List;

public final class TreeNode {

    public String key;

    public String name;

    public List<TreeItem> children;

    public TreeItem parent;

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        try {
            TreeNode node = (TreeNode) obj;
            // TextUtils.equals also counts two null names as equal, which matches hashCode giving
            // 0 for a null name.
            return TextUtils.equals(node.name, this.name);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return super.equals(obj);
        }
    }

    /** Equal names give equal hashes, as equals compares names. */
    @Override
    public final int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}

// Stand-in for the reader engine's generic tree (FBReaderJ's ZLTree): parent, subtrees and a walk
// over the whole subtree.
package org.geometerplus.zlibrary.core.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ZLTree<T extends ZLTree<T>> implements Iterable<T> {
	public final T Parent;
	private final ArrayList<T> mySubtrees = new ArrayList<T>();

	protected ZLTree() {
		Parent = null;
	}

	@SuppressWarnings("unchecked")
	protected ZLTree(T parent) {
		Parent = parent;
		((ZLTree<T>) parent).mySubtrees.add((T) this);
	}

	public final boolean hasChildren() {
		return !mySubtrees.isEmpty();
	}

	public final List<T> subtrees() {
		return mySubtrees;
	}

	/** 整棵子树, 先序 (含自身) */
	public final Iterator<T> iterator() {
		ArrayList<T> all = new ArrayList<T>();
		collect(all);
		return all.iterator();
	}

	@SuppressWarnings("unchecked")
	private void collect(List<T> all) {
		all.add((T) this);
		for (T subtree : mySubtrees) {
			((ZLTree<T>) subtree).collect(all);
		}
	}
}

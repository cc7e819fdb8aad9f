// Stand-in for the reader engine's tree list adapter: lists the subtrees of the root that are
// visible (their parents opened); a click opens or closes an item with children.
package org.geometerplus.android.fbreader;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import org.geometerplus.zlibrary.core.tree.ZLTree;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Flattens the tree into myItems, descending only into subtrees held in myOpenItems, and rebuilds
 * the list on every open, close or select. A click on a leaf gets false from runTreeItem and does
 * nothing unless a subclass overrides runTreeItem.
 */
public abstract class ZLTreeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private final ListView myParent;
	private final ZLTree<?> myTree;
	private final HashSet<ZLTree<?>> myOpenItems = new HashSet<ZLTree<?>>();
	private final ArrayList<ZLTree<?>> myItems = new ArrayList<ZLTree<?>>();

	protected ZLTreeAdapter(ListView parent, ZLTree<?> tree) {
		myParent = parent;
		myTree = tree;
		myOpenItems.add(tree);
		parent.setOnItemClickListener(this);
		update();
	}

	private void update() {
		myItems.clear();
		addOpened(myTree);
		notifyDataSetChanged();
	}

	private void addOpened(ZLTree<?> tree) {
		for (ZLTree<?> subtree : tree.subtrees()) {
			myItems.add(subtree);
			if (myOpenItems.contains(subtree)) {
				addOpened(subtree);
			}
		}
	}

	/** 展开到该项并滚动到它 */
	public final void selectItem(ZLTree<?> tree) {
		if (tree == null) {
			return;
		}
		for (ZLTree<?> parent = tree.Parent; parent != null; parent = parent.Parent) {
			myOpenItems.add(parent);
		}
		update();
		final int index = myItems.indexOf(tree);
		// 列表可能还没有 adapter, 等它挂到窗口后再定位
		myParent.post(new Runnable() {
			@Override
			public void run() {
				myParent.setSelection(index);
			}
		});
	}

	/** 有子项: 展开或收起, 返回 true; 没有: 返回 false, 由调用者打开它 */
	protected boolean runTreeItem(ZLTree<?> tree) {
		if (!tree.hasChildren()) {
			return false;
		}
		if (!myOpenItems.remove(tree)) {
			myOpenItems.add(tree);
		}
		update();
		return true;
	}

	@Override
	public final int getCount() {
		return myItems.size();
	}

	@Override
	public final Object getItem(int position) {
		return myItems.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		runTreeItem(myItems.get(position));
	}
}

/*
 * Lists the open book's table of contents from the FBReaderApp singleton in a ListView, and jumps
 * the reader to an entry when it is run. onCreateView builds the adapter on the model's TOC tree
 * and selects the reader's current TOC element. It keeps that element in mySelectedItem so getView
 * paints its row red and the rest black. runTreeItem lets the ZLTreeAdapter base handle an item
 * first; only when the base declines does openBookText close the host activity and move the text
 * view to the entry's paragraph.
 */
package org.geometerplus.android.fbreader;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.sourceforge.arabicReader.R;

import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.tree.ZLTree;
import org.geometerplus.zlibrary.ui.android.library.UncaughtExceptionHandler;

public class FBTOCFragmentM extends Fragment {
    private ListView listView;
    private Adapter adapter;
    private static final int PROCESS_TREE_ITEM_ID = 0;
    private static final int READ_BOOK_ITEM_ID = 1;
    private ZLTree<?> mySelectedItem;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Replaces the process-wide default handler each time this view is created, not just for
        // this fragment.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(getActivity()));
        listView = new ListView(getActivity());
        listView.setScrollingCacheEnabled(false);
        listView.setVerticalFadingEdgeEnabled(false);
        FBReaderApp fbreader = (FBReaderApp) ZLApplication.Instance();
        final TOCTree root = fbreader.Model.TOCTree;
        adapter = new Adapter(root);
        final TOCTree treeToSelect = fbreader.getCurrentTOCElement();
        // The current element goes both to the adapter's selection and to mySelectedItem, which
        // getView compares by reference.
        adapter.selectItem(treeToSelect);
        mySelectedItem = treeToSelect;
        listView.setAdapter(adapter);
        return listView;
    }

    class Adapter extends ZLTreeAdapter {
        /**
         * Row padding is 10 dp converted to pixels; for example, density 2.0 gives 20 px on every
         * side.
         */
        private float density = getContext().getResources().getDisplayMetrics().density;
        private int padding = (int) (10 * density);

        Adapter(TOCTree root) {
            super(listView, root);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // every row is inflated anew; the recycled view is not reused
            if (true) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_toc, null);
                holder = new ViewHolder();
                holder.toc = (TextView) convertView.findViewById(R.id.tv_toc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TOCTree tree = (TOCTree) getItem(position);
            holder.toc.setText(tree.getText());
            holder.toc.setPadding(padding, padding, padding, padding);
            holder.toc.setTextColor(mySelectedItem == tree ? 0xFFFF0000: 0xFF000000);
            return convertView;
        }

        void openBookText(TOCTree tree) {
            final TOCTree.Reference reference = tree.getReference();
            // Entries without a reference are ignored and the screen stays open.
            if (reference != null) {
                getActivity().finish();
                final FBReaderApp fbReader = (FBReaderApp) ZLApplication.Instance();
                // Called before gotoPosition, so it runs while the reader is still at the old
                // position; storePosition saves the new one last.
                fbReader.addInvisibleBookmark();
                fbReader.BookTextView.gotoPosition(reference.ParagraphIndex, 0, 0);
                fbReader.showBookTextView();
                fbReader.storePosition();
            }
        }

        @Override
        protected boolean runTreeItem(ZLTree<?> item) {
            // When the base returns true it has handled the item itself; otherwise the entry's
            // text is opened. Either way the click counts as handled.
            if (!super.runTreeItem(item)) {
                openBookText((TOCTree) item);
            }
            return true;
        }

        class ViewHolder {
            TextView toc;
        }
    }
}

/*
 * Shows the current book's table of contents and bookmarks as two pages of a ViewPager, with a
 * radio tab bar kept in step in both directions. onCreate picks the layout by the saved _site_key,
 * where "5" selects the _ar variant. It puts the saved book name in the header and fills the pager
 * with an FBTOCFragmentM and an FBBookmarksFragment. The adapter's page-selected callback checks
 * the radio button at the same index, and checking a tab moves the pager. The back key, the left
 * image and the top-left area all close the screen with the same right-slide transition.
 */
package org.geometerplus.android.fbreader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.sourceforge.arabicReader.R;

import org.fbreader.util.SharePrefUtil;
import org.geometerplus.android.fbreader.bookmark.FBBookmarksFragment;

public class FBBookDirectoryActivity extends FragmentActivity {
    /**
     * Page order is fixed: index 0 is the contents and index 1 the bookmarks, matching radio_tab1,
     * radio_tab2 and the radio group's child order.
     */
    private ArrayList<Fragment> fragmentsList = new ArrayList<>();
    private ViewGroup main = null;
    private RadioGroup radioGroup;
    private TextView title;
    RelativeLayout topLeftLayout;
    private ViewPager mPager;
    private FBFragmentViewPagerAdapter adapter;
    private int currIndex = 0;
    private ImageView left;
    private String _site_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Called in onCreate, this sets the animation used as this screen slides in.
        overridePendingTransition(R.anim.push_left_in, R.anim.out_to_left);
        LayoutInflater inflater = getLayoutInflater();
        // The empty default means a missing key falls through to the standard layout.
        _site_key = SharePrefUtil.getString(this, "_site_key", "");
        if (_site_key.equals("5")) {
            main = (ViewGroup) inflater.inflate(R.layout.book_directory_layout_ar, null);
        } else {
            main = (ViewGroup) inflater.inflate(R.layout.book_directory_layout, null);
        }
        setContentView(main);

        radioGroup = (RadioGroup) main.findViewById(R.id.main_tab_group);
        left = (ImageView) main.findViewById(R.id.left);
        // Looked up on the activity rather than on main; after setContentView(main) both search
        // the same view tree.
        topLeftLayout=(RelativeLayout)findViewById(R.id.topLeftLayout);
        title = (TextView) main.findViewById(R.id.title);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.out_to_right);
            }
        });
        topLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in,R.anim.out_to_right);
            }
        });
        String bookTitle = SharePrefUtil.getString(this, "bookName", "");
        String bookID = SharePrefUtil.getString(this, "ResourceKey", "");
        String ncx = SharePrefUtil.getString(this, "Navi", "");
        String spine = SharePrefUtil.getString(this, "href", "");
        Bundle bundle = new Bundle();
        bundle.putString("ncx", ncx);
        bundle.putString("spine", spine);
        Bundle bundleB = new Bundle();
        bundleB.putString("book_id", bookID);
        // With no saved name the header keeps the layout's own text; a long name is cut to one
        // line ending in an ellipsis.
        if (!TextUtils.isEmpty(bookTitle)) {
            title.setText(bookTitle);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setSingleLine(true);
        }

        Fragment tocFragmentm = new FBTOCFragmentM();
        Fragment bookMark = new FBBookmarksFragment();
        fragmentsList.add(tocFragmentm);
        fragmentsList.add(bookMark);
        mPager = (ViewPager) main.findViewById(R.id.vPager0);
        adapter = new FBFragmentViewPagerAdapter(this.getSupportFragmentManager(), mPager, fragmentsList);
        //转场监听
        adapter.setOnExtraPageChangeListener(new FBFragmentViewPagerAdapter.OnExtraPageChangeListener() {
            @Override
            public void onExtraPageSelected(int position) {
                // This assumes the group's child at index position is the RadioButton for that
                // page. Any other child there throws ClassCastException.
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(position);
                radioButton.setChecked(true);
            }
        });
        //底部选中监听

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Any other checked id leaves the page unchanged.
                if (checkedId == R.id.radio_tab1) {
                    mPager.setCurrentItem(0);
                }
                if (checkedId == R.id.radio_tab2) {
                    mPager.setCurrentItem(1);
                }
            }
        });

        // The listeners are attached before setAdapter, and page 0 is selected after it.
        mPager.setAdapter(adapter);
        //当前页
        mPager.setCurrentItem(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishing here does not consume the key; the event still goes on to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.out_to_right);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Moves the pager to the page index fixed at construction.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    }
}

/*
 * Binds one category per RecyclerView row. Each row shows the category name and up to seven book
 * tiles, whose cover, title and price views sit in three index-aligned lists in the view holder.
 * onBindViewHolder fills tile slots 0 to n-1 from the category's book list, shows the two row
 * containers according to the book count, and hides the unused slots. It also wires each tile to
 * the book detail screen and the more link to openCategory. After binding,
 * resetFirstTileImagePosition waits for a layout pass and then shifts the first cover so its left
 * margin equals the second cover's left offset.
 */
package com.ralritia.books.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralritia.books.R;
import com.ralritia.books.activity.BooksDetailsActivity;
import com.ralritia.books.activity.CategoryDetailActivity;
import com.ralritia.books.activity.NewReleaseMoreActivity;
import com.ralritia.books.bean.NewHomeBookBean;
import com.ralritia.books.utils.CommonUtil;
import com.ralritia.books.utils.Constants;
import com.ralritia.util.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HorizontalListViewAdapterGuiZhou extends
		RecyclerView.Adapter<HorizontalListViewAdapterGuiZhou.BookCatsViewHolder> {
	private static final String TAG = "ListViewAdapterGuiZhou";
	/**
	 * Backing data, read by position on bind; a null list yields zero items in getItemCount.
	 */
	private List<NewHomeBookBean.CatsBean> mCatsBeanList;
	private Context mContext;
	private DisplayImageOptions mDisplayImageOptions;
	private Drawable mDrawableCurrencyIcon;
	/**
	 * Number of tile slots in each holder list; on bind, slots from the book count up to this
	 * value are hidden.
	 */
	final int MAX_BOOK_ITEM_COUNT = 7;

	public HorizontalListViewAdapterGuiZhou(Context context, List<NewHomeBookBean.CatsBean> catsBeanList, DisplayImageOptions displayImageOptions) {
		mContext = context;
		mCatsBeanList = catsBeanList;
		mDisplayImageOptions = displayImageOptions;
		mDrawableCurrencyIcon = mContext.getDrawable(R.drawable.ic_currency);
	}

	@NonNull
	@Override
	public BookCatsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
		LogUtil.d(TAG, "onCreateViewHolder() constr");
		BookCatsViewHolder holder = new BookCatsViewHolder(LayoutInflater.from
				(mContext).inflate(R.layout.book_category_item, null
		));

		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull final BookCatsViewHolder holder, int position) {
		LogUtil.d(TAG, "onBindViewHolder(), " + position);
		// Book order decides tile order: book i goes to slot i of the cover, title and price
		// lists.
		final NewHomeBookBean.CatsBean currentCatsBean = mCatsBeanList.get(position);
		holder.tvCategoryTitle.setText(currentCatsBean.getName());

		// Row visibility by count: one book or none hides both rows, 2 to 4 books show only the
		// first row, and 5 or more show both; e.g. 3 books gives row1 VISIBLE and row2 GONE.
		if (currentCatsBean.getList().size() > 1) {
			holder.llBookRow1.setVisibility(View.VISIBLE);
			if (currentCatsBean.getList().size() > 4) {               // 每行4本换行，总共7本
				holder.llBookRow2.setVisibility(View.VISIBLE);
			} else {
				holder.llBookRow2.setVisibility(View.GONE);
			}
		} else {
			holder.llBookRow1.setVisibility(View.GONE);
			holder.llBookRow2.setVisibility(View.GONE);
		}

		int nBookCount = currentCatsBean.getList().size();
		NewHomeBookBean.NewBookBean newBookBean;
		for (int i = 0; i < nBookCount; i ++) {
			// Each filled slot's container is set back to VISIBLE below, undoing an INVISIBLE left
			// on this recycled holder by an earlier bind with fewer books.
			newBookBean = currentCatsBean.getList().get(i);
			// Only the first book's author is shown, in the single author view; null becomes an
			// empty string so a recycled row does not keep an older name.
			if (i == 0) {
				String strAuthor = newBookBean.getAuthor();
				holder.tvAuthor.setText((strAuthor == null) ?
						"" : strAuthor);
			}
			ImageLoader.getInstance().displayImage(CommonUtil.isStringEmpty(newBookBean.getTitleImg()),
					holder.listBookCover.get(i), mDisplayImageOptions);
			holder.listBookTitle.get(i).setText((newBookBean.getTitle()));
			// A null price clears the view rather than leaving the price from a previous bind.
			if (newBookBean.getPrice() != null) {
				Constants.setPriceText(holder.listBookPrice.get(i), newBookBean.getPrice());
			} else {
				holder.listBookPrice.get(i).setText("");
			}
			((View)(holder.listBookCover.get(i).getParent())).setVisibility(View.VISIBLE);
			((View)(holder.listBookCover.get(i).getParent())).setTag(newBookBean.getId());
			((View)(holder.listBookCover.get(i).getParent())).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the book id stored on the tile container at bind time, so the click
					// opens the book now bound to that tile; a null tag opens nothing.
					String bookId = (String)v.getTag();
					if (bookId != null) {
						BooksDetailsActivity.startActivity(mContext, bookId);
					}
				}
			});
	}

		// Slots past the book count become INVISIBLE rather than GONE, so they keep their space
		// and the tile grid stays aligned; e.g. 5 books hides slots 5 and 6.
		if (nBookCount < MAX_BOOK_ITEM_COUNT) {         // 默认显示7本书，没数据隐藏对应View
			for (int n = nBookCount; n < MAX_BOOK_ITEM_COUNT; n ++) {
				((View)(holder.listBookCover.get(n).getParent()))
						.setVisibility(View.INVISIBLE);
			}
		}

		// Rebinding replaces this listener, so the captured category is always the one the row now
		// shows.
		holder.tvMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCategory(currentCatsBean.getId(), currentCatsBean.getName());
			}
		});

		// Runs after every bind, so each bind registers a fresh one-shot layout listener.
		resetFirstTileImagePosition(holder);
	}

	// Once laid out, aligns the first cover's left margin with the second cover's left edge
	private void resetFirstTileImagePosition(final BookCatsViewHolder holder) {
		// Needs at least two covers, since the first is aligned to the second.
		if (holder.listBookCover != null && holder.listBookCover.size() >= 2) {
			final ImageView imageViewSecond = holder.listBookCover.get(1);
			imageViewSecond.getViewTreeObserver().addOnGlobalLayoutListener
					(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// The listener removes itself before doing any work, so it fires once
							// per registration; removeGlobalOnLayoutListener is the method name
							// before API 16, and removeOnGlobalLayoutListener is used from 16 on.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								try {
									imageViewSecond.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								imageViewSecond.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							}
							ImageView imageViewFirst = holder.listBookCover.get(0);
							LinearLayout.LayoutParams layoutParamsFirst = (LinearLayout.LayoutParams)
									imageViewFirst.getLayoutParams();
							// getLeft() is the second cover's offset within its own parent, read
							// after layout so it is settled; e.g. a second cover 24 px from its
							// parent's left gives the first cover a 24 px left margin. The cast
							// expects the first cover to sit directly in a LinearLayout.
							layoutParamsFirst.leftMargin = imageViewSecond.getLeft();
							imageViewFirst.setLayoutParams(layoutParamsFirst);
							// Asks the parent to lay out again so the new margin takes effect.
							imageViewFirst.getParent().requestLayout();
						}
					});
		}
	}

	/**
	 * Category id "0" opens the new-release list with no extras; any other id opens the category
	 * detail screen with the id and name passed as "categoryId" and "title".
	 */
	private void openCategory(String categoryId, String categoryName) {

		if("0".equals(categoryId)){
			Intent it = new Intent(mContext,NewReleaseMoreActivity.class);
			mContext.startActivity(it);
		}else {
			LogUtil.d(TAG, "openCategory(), " + categoryId + ", " + categoryName);
			Intent intent = new Intent();

			intent.setClass(mContext, CategoryDetailActivity.class);
			intent.putExtra("categoryId", categoryId);
			intent.putExtra("title", categoryName);
			mContext.startActivity(intent);
		}

	}


	@Override
	public int getItemCount() {
		return (mCatsBeanList != null) ? mCatsBeanList.size() : 0;
	}

	/**
	 * Looks up every tile view once and packs covers, titles and prices into three lists, where
	 * index 0 is the unnumbered view and index k the view with suffix k, matching book positions
	 * on bind.
	 */
	public static class BookCatsViewHolder extends RecyclerView.ViewHolder {
		TextView tvCategoryTitle;
		TextView tvMore;
		ImageView ivBookCover;
		TextView tvBookTitle;
		TextView tvAuthor;
		TextView tvBookPrice;
		ImageView ivBookCover1;
		ImageView ivBookCover2;
		ImageView ivBookCover3;
		ImageView ivBookCover4;
		ImageView ivBookCover5;
		ImageView ivBookCover6;
		TextView tvBookTitle1;
		TextView tvBookTitle2;
		TextView tvBookTitle3;
		TextView tvBookTitle4;
		TextView tvBookTitle5;
		TextView tvBookTitle6;
		LinearLayout llBook1;
		LinearLayout llBook2;
		LinearLayout llBook3;
		LinearLayout llBook4;
		LinearLayout llBook5;
		LinearLayout llBook6;
		LinearLayout llBookRow1;
		LinearLayout llBookRow2;
		TextView tvBookPrice1;
		TextView tvBookPrice2;
		TextView tvBookPrice3;
		TextView tvBookPrice4;
		TextView tvBookPrice5;
		TextView tvBookPrice6;
		/**
		 * Capacity 7 matches MAX_BOOK_ITEM_COUNT.
		 */
		public List<ImageView> listBookCover = new ArrayList<>
				(7);
		public List<TextView> listBookTitle = new ArrayList<>
				(7);
		public List<TextView> listBookPrice = new ArrayList<>
				(7);
		LinearLayout llBookTag;
		TextView tvBookTag1;
		TextView tvBookTag2;
		TextView tvBookTag3;
		LinearLayout llBookDescription;
		TextView tvBookDescription;

		public BookCatsViewHolder(View view) {
			super(view);
			this.tvCategoryTitle = (TextView) view.findViewById(R.id.tv_category_title);
			this.tvMore = (TextView)view.findViewById(R.id.tv_more);
			this.ivBookCover = (ImageView) view.findViewById(R.id.iv_book_cover);
			this.tvBookTitle = (TextView) view.findViewById(R.id.tv_book_title);
			this.tvAuthor = (TextView) view.findViewById(R.id.tv_author);
			this.tvBookPrice = (TextView) view.findViewById(R.id.tv_book_price);
			this.ivBookCover1 = (ImageView) view.findViewById(R.id.iv_book_cover1);
			this.ivBookCover2 = (ImageView) view.findViewById(R.id.iv_book_cover2);
			this.ivBookCover3 = (ImageView) view.findViewById(R.id.iv_book_cover3);
			this.ivBookCover4 = (ImageView) view.findViewById(R.id.iv_book_cover4);
			this.ivBookCover5 = (ImageView) view.findViewById(R.id.iv_book_cover5);
			this.ivBookCover6 = (ImageView) view.findViewById(R.id.iv_book_cover6);
			this.tvBookTitle1 = (TextView) view.findViewById(R.id.tv_book_title1);
			this.tvBookTitle2 = (TextView) view.findViewById(R.id.tv_book_title2);
			this.tvBookTitle3 = (TextView) view.findViewById(R.id.tv_book_title3);
			this.tvBookTitle4 = (TextView) view.findViewById(R.id.tv_book_title4);
			this.tvBookTitle5 = (TextView) view.findViewById(R.id.tv_book_title5);
			this.tvBookTitle6 = (TextView) view.findViewById(R.id.tv_book_title6);
			this.llBook1 = (LinearLayout)view.findViewById(R.id.ll_book1);
			this.llBook2 = (LinearLayout)view.findViewById(R.id.ll_book2);
			this.llBook3 = (LinearLayout)view.findViewById(R.id.ll_book3);
			this.llBook4 = (LinearLayout)view.findViewById(R.id.ll_book4);
			this.llBook5 = (LinearLayout)view.findViewById(R.id.ll_book5);
			this.llBook6 = (LinearLayout)view.findViewById(R.id.ll_book6);
			this.llBookRow1 = (LinearLayout)view.findViewById(R.id.ll_book_row1);
			this.llBookRow2 = (LinearLayout)view.findViewById(R.id.ll_book_row2);
			this.listBookCover.add(ivBookCover);
			this.listBookCover.add(ivBookCover1);
			this.listBookCover.add(ivBookCover2);
			this.listBookCover.add(ivBookCover3);
			this.listBookCover.add(ivBookCover4);
			this.listBookCover.add(ivBookCover5);
			this.listBookCover.add(ivBookCover6);
			this.listBookTitle.add(tvBookTitle);
			this.listBookTitle.add(tvBookTitle1);
			this.listBookTitle.add(tvBookTitle2);
			this.listBookTitle.add(tvBookTitle3);
			this.listBookTitle.add(tvBookTitle4);
			this.listBookTitle.add(tvBookTitle5);
			this.listBookTitle.add(tvBookTitle6);
			// The price views are looked up before they are added below, so the price list holds
			// the found views in slot order.
			this.tvBookPrice1 = (TextView)view.findViewById(R.id.tv_book_price1);
			this.tvBookPrice2 = (TextView)view.findViewById(R.id.tv_book_price2);
			this.tvBookPrice3 = (TextView)view.findViewById(R.id.tv_book_price3);
			this.tvBookPrice4 = (TextView)view.findViewById(R.id.tv_book_price4);
			this.tvBookPrice5 = (TextView)view.findViewById(R.id.tv_book_price5);
			this.tvBookPrice6 = (TextView)view.findViewById(R.id.tv_book_price6);
			this.listBookPrice.add(tvBookPrice);
			this.listBookPrice.add(tvBookPrice1);
			this.listBookPrice.add(tvBookPrice2);
			this.listBookPrice.add(tvBookPrice3);
			this.listBookPrice.add(tvBookPrice4);
			this.listBookPrice.add(tvBookPrice5);
			this.listBookPrice.add(tvBookPrice6);
		}
	}

	private int selectIndex = -1;
}

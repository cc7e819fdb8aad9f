// Stand-in for the MuPDF viewer (com.artifex.mupdfdemo.MuPDFActivity): shows the PDF named by the
// "readpath" extra (or the Intent's data) with android.graphics.pdf.PdfRenderer: its first page,
// its file name and page count.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

public class MuPDFActivity extends Activity {
	private static final String TAG = "MuPDFActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("readpath");
		if (path == null && getIntent().getData() != null) {
			path = getIntent().getData().getPath();
		}
		File file = new File(path);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.LTGRAY);
		TextView title = new TextView(this);
		title.setTextColor(Color.BLACK);
		title.setPadding(16, 16, 16, 16);
		title.setText(file.getName());
		root.addView(title);
		ImageView page = new ImageView(this);
		page.setAdjustViewBounds(true);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(page);
		root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		try {
			PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
			try {
				int count = renderer.getPageCount();
				title.setText(file.getName() + "  1/" + count);
				if (count > 0) {
					// Only the first page is drawn and there is no way to turn pages, whereas the
					// MuPDF viewer lets the reader move through every page.
					page.setImageBitmap(renderFirstPage(renderer));
				}
			} finally {
				renderer.close();
			}
		} catch (IOException | RuntimeException | LinkageError e) {
			// 打不开时(文件坏了, 或没有 PDF 渲染)只显示文件名
			Log.e(TAG, "open " + path + ": " + e);
		}
	}

	/** 按屏幕宽度渲染第一页 */
	private Bitmap renderFirstPage(PdfRenderer renderer) {
		PdfRenderer.Page first = renderer.openPage(0);
		try {
			int width = getResources().getDisplayMetrics().widthPixels;
			int height = width * first.getHeight() / first.getWidth();
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.WHITE);
			first.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
			return bitmap;
		} finally {
			first.close();
		}
	}
}

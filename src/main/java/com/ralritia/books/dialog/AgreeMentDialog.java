/*
 * Shows a modal user-agreement dialog whose body text gets clickable links that open
 * WebViewActivity, and whose agree and disagree buttons report to a registered listener.
 * onCreateView inflates the layout, wires both buttons and styles the links. onStart and onResume
 * then adjust the window's background and size. Back presses and outside touches are blocked, and
 * nothing here dismisses the dialog, so closing it is left to the listener.
 */
package com.ralritia.books.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralritia.books.R;
import com.ralritia.books.activity.WebViewActivity;
import com.ralritia.books.utils.Utils;

/**
 * 用户协议对话框
 */
public class AgreeMentDialog extends DialogFragment implements View.OnClickListener {

    private Button mBtnAgree;
    private Button mBtnDisAgree;
    private onButtonClickedListener listener;
    /**
     * Shared lazily created instance, so a listener set on it stays attached across later
     * getInstance calls.
     */
    private static AgreeMentDialog _instance;

    public static AgreeMentDialog getInstance() {
        if (_instance == null) _instance = new AgreeMentDialog();
        return _instance;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Makes the window background transparent so only the inflated layout's own background
        // shows around the content.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sized in onResume, after the dialog window exists. The width is 90% of the screen, so a
        // 1080 px wide screen gives 972 px; the height is 400 dp converted to pixels.
        getDialog().getWindow().setLayout((int) (Utils.getScreenWidth(getContext()) * 0.9),
                Utils.dp2px(400f, getContext()));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window feature must be requested before the content view is created, which is why
        // this runs before the inflate call.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.dialog_agreement, container);
        mBtnAgree = view.findViewById(R.id.btn_agree);
        mBtnDisAgree = view.findViewById(R.id.btn_disagree);
        mBtnAgree.setOnClickListener(this);
        mBtnDisAgree.setOnClickListener(this);
        TextView txAgreementContent = view.findViewById(R.id.tx_agreement_content);
        setLinkStyle(txAgreementContent);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {

                // Consumes every back-key event, both down and up, so back cannot dismiss the
                // dialog; any other key falls through to default handling.
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) return true;
                return false;
            }
        });
        return view;
    }

    /**
     * Reads the layout text, finds each link title in it and returns nothing; it replaces the
     * TextView's text with a spanned copy.
     */
    private void setLinkStyle(TextView txView) {
        String strValue = txView.getText().toString();
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#3333FF"));
        SpannableString span = new SpannableString(strValue);
        // Without LinkMovementMethod the ClickableSpans below would draw but never receive taps.
        txView.setMovementMethod(LinkMovementMethod.getInstance());
        String title_service_agreement = getString(R.string.title_service_agreement);
        // indexOf finds only the first occurrence; a title missing from the text gives -1 and no
        // link.
        int startService = strValue.indexOf(title_service_agreement);
        if (startService >= 0) {
            // The end index is exclusive. For the text "Read Service Agreement" with the title
            // "Service Agreement", the start is 5 and the end is 5 + 17 = 22.
            int endService = startService + title_service_agreement.length();
            ClickableSpan clickableSpanService = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent webIntent = new Intent(getContext(), WebViewActivity.class);
                    // The URL comes from a string resource, and the extras tell WebViewActivity
                    // which title to show and that this page is an agreement.
                    webIntent.setData(Uri.parse(getString(R.string.url_service)));
                    webIntent.putExtra("title", getString(R.string.title_service_agreement));
                    webIntent.putExtra("is_agreement", true);
                    startActivity(webIntent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    //去除链接下划线
                    ds.setUnderlineText(false);
                }
            };
            span.setSpan(clickableSpanService, startService, endService, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            span.setSpan(colorSpan, startService, endService, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        String title_privacy_policy = getString(R.string.title_privacy_policy);
        // Handled the same way as the service link, but with the privacy-policy URL and title.
        int startPrivacy = strValue.indexOf(title_privacy_policy);
        if (startPrivacy >= 0) {
            int endPrivacy = startPrivacy + title_privacy_policy.length();
            ClickableSpan clickableSpanPri = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent webIntent = new Intent(getContext(), WebViewActivity.class);
                    webIntent.setData(Uri.parse(getString(R.string.url_privacy_policy)));
                    webIntent.putExtra("title", getString(R.string.title_privacy_policy));
                    webIntent.putExtra("is_agreement", true);
                    startActivity(webIntent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    //去除链接下划线
                    ds.setUnderlineText(false);
                }
            };
            span.setSpan(clickableSpanPri, startPrivacy, endPrivacy, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // a span object can only be attached once, so the second link gets its own color span
            span.setSpan(new ForegroundColorSpan(colorSpan.getForegroundColor()), startPrivacy, endPrivacy,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // The spans take effect only once the spanned copy is set back on the view.
        txView.setText(span);
    }

    /**
     * Passing null is allowed; button clicks are then ignored.
     */
    public void setOnButtonClickedListener(onButtonClickedListener l) {
        listener = l;
    }

    @Override
    public void onClick(View v) {
        // Only forwards the choice to the listener and leaves dismissing the dialog to it.
        if (v.getId() == R.id.btn_agree) {
            if (listener != null) listener.onAgreeClicked();
        } else if (v.getId() == R.id.btn_disagree) {
            if (listener != null) listener.onDisAgreeClicked();
        }
    }

    /**
     * Callback for the two buttons: one method per button, called from onClick on the main thread.
     */
    public interface onButtonClickedListener {
        void onAgreeClicked();

        void onDisAgreeClicked();
    }
}

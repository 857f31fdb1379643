package ir.quaneria.menbar.utils;

import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

public class Linkify {

    /**
     * Turns the first occurrence of linkText in the view's text into a link to url.
     */
    public static void addLinks(TextView textView, String linkText, String url) {
        SpannableString text = new SpannableString(textView.getText());
        int start = text.toString().indexOf(linkText);
        if (start < 0) return;
        text.setSpan(new URLSpan(url), start, start + linkText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}

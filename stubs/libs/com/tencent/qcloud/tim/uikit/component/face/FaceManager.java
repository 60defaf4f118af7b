// Stand-in for Tencent TIM UIKit's face.FaceManager: the faces (codes of this stand-in, each with
// a placeholder image in res/drawable-xxhdpi) and the turning of text holding their codes into
// text showing their images. The codes stay in the text under the images, so the text reads back
// as codes (toString of the TextView's text).
package com.tencent.qcloud.tim.uikit.component.face;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lannotor.waves.R;
import com.tencent.qcloud.tim.uikit.TUIKit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceManager {

    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");
    private static final List<Emoji> EMOJIS;

    static {
        List<Emoji> emojis = new ArrayList<>();
        emojis.add(new Emoji("[微笑]", R.drawable.tuikit_face_smile));
        emojis.add(new Emoji("[大笑]", R.drawable.tuikit_face_laugh));
        emojis.add(new Emoji("[流泪]", R.drawable.tuikit_face_cry));
        emojis.add(new Emoji("[发怒]", R.drawable.tuikit_face_angry));
        emojis.add(new Emoji("[爱心]", R.drawable.tuikit_face_heart));
        emojis.add(new Emoji("[点赞]", R.drawable.tuikit_face_like));
        emojis.add(new Emoji("[惊讶]", R.drawable.tuikit_face_surprise));
        emojis.add(new Emoji("[睡觉]", R.drawable.tuikit_face_sleep));
        EMOJIS = Collections.unmodifiableList(emojis);
    }

    static List<Emoji> getEmojiList() {
        return EMOJIS;
    }

    private static Emoji find(String code) {
        for (Emoji emoji : EMOJIS) {
            if (emoji.getFilter().equals(code)) return emoji;
        }
        return null;
    }

    /** Whether the text is exactly one face code. */
    public static boolean isFaceChar(String faceChar) {
        return find(faceChar) != null;
    }

    /** The text with an image over each face code, or null when it holds none. */
    private static SpannableStringBuilder withImages(Context context, String content, int size) {
        SpannableStringBuilder text = new SpannableStringBuilder(content);
        boolean found = false;
        Matcher matcher = CODE.matcher(content);
        while (matcher.find()) {
            Emoji emoji = find(matcher.group());
            if (emoji == null) continue;
            Drawable drawable = ContextCompat.getDrawable(context, emoji.icon);
            if (drawable == null) continue;
            drawable.setBounds(0, 0, size, size);
            text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            found = true;
        }
        return found ? text : null;
    }

    /**
     * Shows content in textView with the face codes as images of the text's size. typing: the
     * view is being edited; it is left as it is when content holds no face, and its cursor keeps
     * its place.
     */
    public static void handlerEmojiText(TextView textView, String content, boolean typing) {
        if (content == null) content = "";
        SpannableStringBuilder text = withImages(textView.getContext(), content, (int) (textView.getTextSize() * 1.2f));
        if (!typing) {
            textView.setText(text != null ? text : content);
            return;
        }
        if (text == null) return;
        int cursor = Selection.getSelectionEnd(textView.getText());
        textView.setText(text);
        if (textView.getText() instanceof Editable && cursor >= 0) {
            Selection.setSelection((Editable) textView.getText(), Math.min(cursor, textView.getText().length()));
        }
    }

    /** content with the face codes as images of 16sp text, for a TextView to show. */
    public static CharSequence getInfo(String content) {
        if (content == null) return null;
        Context context = TUIKit.getAppContext();
        if (context == null) return content;
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()) * 1.2f;
        SpannableStringBuilder text = withImages(context, content, (int) size);
        return text != null ? text : content;
    }
}

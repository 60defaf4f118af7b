package com.lannotor.waves.widget.xrichtext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lannotor.waves.bean.TouPiaoBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Editor for a post body: a column of blocks, each a text (EditText), an image or a vote. Images
 * and votes are inserted at the cursor of the last focused text, which is split around them.
 * buildEditData() and getVotes() report the blocks in their on-screen order.
 */
public class RichTextEditor extends ScrollView {
    private LinearLayout allLayout;
    private EditText lastFocusEdit;
    private OnRtImageClickListener onRtImageClickListener;
    private final OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                lastFocusEdit = (EditText) v;
            }
        }
    };

    public RichTextEditor(Context context) {
        this(context, null);
    }

    public RichTextEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichTextEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        allLayout = new LinearLayout(context);
        allLayout.setOrientation(LinearLayout.VERTICAL);
        addView(allLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // An empty editor holds one text block to type into.
        EditText first = createEditText("请输入正文");
        allLayout.addView(first);
        lastFocusEdit = first;
    }

    public interface OnRtImageClickListener {
        void onRtImageClick(View view, String imagePath);
    }

    public void setOnRtImageClickListener(OnRtImageClickListener onRtImageClickListener) {
        this.onRtImageClickListener = onRtImageClickListener;
    }

    /**
     * The index after the last block: adding at it appends.
     */
    public int getLastIndex() {
        return allLayout.getChildCount();
    }

    /**
     * The text block that had the focus last (or was added last); null after clearAllLayout until
     * a text block is added.
     */
    public EditText getLastFocusEdit() {
        return lastFocusEdit;
    }

    public void clearAllLayout() {
        allLayout.removeAllViews();
        lastFocusEdit = null;
    }

    public void addEditTextAtIndex(int index, CharSequence editStr) {
        EditText editText = createEditText("");
        editText.setText(editStr);
        allLayout.addView(editText, index);
        lastFocusEdit = editText;
    }

    public void addImageViewAtIndexOne(int index, String imagePath, boolean isCover) {
        allLayout.addView(new ImageBlock(getContext(), imagePath, isCover), index);
    }

    public void addVoteAtIndex(int index, TouPiaoBean touPiaoBean) {
        allLayout.addView(new VoteBlock(getContext(), touPiaoBean), index);
    }

    public void insertImage(String imagePath) {
        insertBlock(new ImageBlock(getContext(), imagePath, false));
    }

    public void insertVote(TouPiaoBean touPiaoBean) {
        insertBlock(new VoteBlock(getContext(), touPiaoBean));
    }

    /**
     * The blocks in on-screen order. A text block gives inputStr, an image gives imagePath and
     * isGallery (marked as a cover), a vote gives an entry with neither text nor image, which
     * marks where the vote sits. Empty text blocks are left out.
     */
    public List<EditData> buildEditData() {
        List<EditData> dataList = new ArrayList<>();
        for (int i = 0; i < allLayout.getChildCount(); i++) {
            View child = allLayout.getChildAt(i);
            EditData data = new EditData();
            if (child instanceof EditText) {
                String text = ((EditText) child).getText().toString();
                if (text.isEmpty()) {
                    continue;
                }
                data.inputStr = text;
            } else if (child instanceof ImageBlock) {
                data.imagePath = ((ImageBlock) child).imagePath;
                data.isGallery = ((ImageBlock) child).isCover;
            } else if (!(child instanceof VoteBlock)) {
                continue;
            }
            dataList.add(data);
        }
        return dataList;
    }

    /**
     * The votes in on-screen order, keyed by their block.
     */
    public Map<View, TouPiaoBean> getVotes() {
        Map<View, TouPiaoBean> votes = new LinkedHashMap<>();
        for (int i = 0; i < allLayout.getChildCount(); i++) {
            View child = allLayout.getChildAt(i);
            if (child instanceof VoteBlock) {
                votes.put(child, ((VoteBlock) child).touPiaoBean);
            }
        }
        return votes;
    }

    /**
     * Puts the block at the cursor: the text before the cursor stays, the text after it moves to
     * a new text block below the inserted one, where typing goes on.
     */
    private void insertBlock(View block) {
        int index = lastFocusEdit == null ? -1 : allLayout.indexOfChild(lastFocusEdit);
        if (index < 0) {
            allLayout.addView(block);
            addEditTextAtIndex(allLayout.getChildCount(), "");
            return;
        }
        Editable text = lastFocusEdit.getText();
        int cursor = lastFocusEdit.getSelectionStart();
        if (cursor < 0) {
            cursor = text.length();
        }
        if (cursor == 0) {
            allLayout.addView(block, index);
            return;
        }
        CharSequence after = text.subSequence(cursor, text.length());
        text.delete(cursor, text.length());
        allLayout.addView(block, index + 1);
        addEditTextAtIndex(index + 2, after);
        lastFocusEdit.requestFocus();
        lastFocusEdit.setSelection(0);
    }

    /**
     * Removes an image or vote; the texts above and below it become one block again.
     */
    private void removeBlock(View block) {
        int index = allLayout.indexOfChild(block);
        allLayout.removeView(block);
        View prev = allLayout.getChildAt(index - 1);
        View next = allLayout.getChildAt(index);
        if (prev instanceof EditText && next instanceof EditText) {
            EditText prevEdit = (EditText) prev;
            int length = prevEdit.getText().length();
            prevEdit.getText().append(((EditText) next).getText());
            allLayout.removeView(next);
            if (lastFocusEdit == next) {
                lastFocusEdit = prevEdit;
                prevEdit.setSelection(length);
            }
        }
        if (allLayout.getChildCount() == 0) {
            addEditTextAtIndex(0, "");
        }
    }

    private EditText createEditText(String hint) {
        EditText editText = new EditText(getContext());
        editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        editText.setBackground(null);
        editText.setGravity(Gravity.TOP | Gravity.START);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        editText.setTextColor(Color.parseColor("#333333"));
        editText.setPadding(dp(12), dp(6), dp(12), dp(6));
        editText.setHint(hint);
        editText.setOnFocusChangeListener(focusListener);
        return editText;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private TextView smallButton(String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        button.setPadding(dp(8), dp(3), dp(8), dp(3));
        button.setBackgroundColor(Color.parseColor("#80000000"));
        return button;
    }

    /**
     * An image block: the picture (tap to view it), a cover switch and a delete button. The
     * picture's parent is a RelativeLayout, as the image loader expects.
     */
    private class ImageBlock extends RelativeLayout {
        final String imagePath;
        boolean isCover;
        private final TextView coverButton;

        ImageBlock(Context context, final String imagePath, boolean isCover) {
            super(context);
            this.imagePath = imagePath;
            setPadding(dp(12), dp(6), dp(12), dp(6));
            final ImageView imageView = new ImageView(context);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRtImageClickListener != null) {
                        onRtImageClickListener.onRtImageClick(imageView, ImageBlock.this.imagePath);
                    }
                }
            });
            XRichText.getInstance().loadImage(imagePath, imageView, 0);

            coverButton = smallButton("");
            addView(coverButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            coverButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCover(!ImageBlock.this.isCover);
                }
            });
            setCover(isCover);

            TextView deleteButton = smallButton("删除");
            LayoutParams deleteParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            deleteParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            addView(deleteButton, deleteParams);
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeBlock(ImageBlock.this);
                }
            });
        }

        private void setCover(boolean cover) {
            isCover = cover;
            coverButton.setText(cover ? "封面" : "设为封面");
            coverButton.setBackgroundColor(Color.parseColor(cover ? "#3BB0FF" : "#80000000"));
        }
    }

    /**
     * A vote block: its title and "N个选项/单选" (or 多选), with a delete button.
     */
    private class VoteBlock extends LinearLayout {
        final TouPiaoBean touPiaoBean;

        VoteBlock(Context context, TouPiaoBean touPiaoBean) {
            super(context);
            this.touPiaoBean = touPiaoBean;
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(dp(12), dp(6), dp(12), dp(6));
            setLayoutParams(params);
            setPadding(dp(12), dp(8), dp(12), dp(8));
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(6));
            background.setStroke(dp(1), Color.parseColor("#3BB0FF"));
            setBackground(background);

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            TextView title = new TextView(context);
            title.setTextColor(Color.parseColor("#333333"));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            title.setText(touPiaoBean.getVote_name());
            texts.addView(title);
            TextView desc = new TextView(context);
            desc.setTextColor(Color.parseColor("#999999"));
            desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            String type = touPiaoBean.getVote_type() == 1 ? "单选" : "多选";
            desc.setText(touPiaoBean.getVote_option().size() + "个选项/" + type);
            texts.addView(desc);

            TextView deleteButton = smallButton("删除");
            addView(deleteButton);
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeBlock(VoteBlock.this);
                }
            });
        }
    }

    /**
     * One block of the body, as PublishActivity and the preview (LookInfoBean) read it.
     */
    public static class EditData {
        public String inputStr = "";
        public String imagePath = "";
        /** The image is one of the post's covers. */
        public boolean isGallery;
    }
}

/*
 * Builds each block of a post body as a child view and inserts it at the given index, so
 * getLastIndex (the child count) is the append position. Texts are plain TextViews. Pictures are
 * ImageViews whose loading goes to the XRichText singleton. Votes are a bordered column of option
 * rows plus a button: taps on options change the check state of the entity's own Option objects,
 * and showOptions restyles every row and the button from that state. The two listener fields are
 * read only when a tap happens, so they may be set before or after blocks are added.
 */
package com.lannotor.waves.widget.xrichtext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannotor.waves.entity.Option;
import com.lannotor.waves.entity.VoteEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a post body: a column of texts, images and votes, in the order they are added. Tapping
 * an image reports it; a vote lets the reader check options and then reports the vote.
 */
public class RichTextView extends LinearLayout {
    /**
     * Null until a setter is called; the image and vote click handlers check for null and then do
     * nothing.
     */
    private OnRtImageClickListener onRtImageClickListener;
    private OnVoteClickListener onVoteClickListener;

    public RichTextView(Context context) {
        this(context, null);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Vertical, so blocks stack top to bottom in child order, and an index counts blocks from
        // the top.
        setOrientation(VERTICAL);
    }

    public interface OnRtImageClickListener {
        void onRtImageClick(View view, String imagePath);
    }

    public interface OnVoteClickListener {
        void vote(VoteEntity entity);
    }

    public void setOnRtImageClickListener(OnRtImageClickListener onRtImageClickListener) {
        this.onRtImageClickListener = onRtImageClickListener;
    }

    public void setOnVoteClickListener(OnVoteClickListener onVoteClickListener) {
        this.onVoteClickListener = onVoteClickListener;
    }

    /**
     * The index after the last block: adding at it appends.
     */
    public int getLastIndex() {
        // Passing this as the index of an add method puts the block after every existing one; a
        // smaller index inserts it before the block now at that index.
        return getChildCount();
    }

    public void clearAllLayout() {
        removeAllViews();
    }

    public void addTextViewAtIndex(int index, CharSequence text) {
        TextView textView = new TextView(getContext());
        // Sizes in sp follow the user's font scale, unlike the dp paddings.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(Color.parseColor("#333333"));
        // Adds dp(4) pixels between lines, and a multiplier of 1 keeps the font's own line height.
        textView.setLineSpacing(dp(4), 1);
        textView.setPadding(0, dp(4), 0, dp(4));
        textView.setText(text);
        addView(textView, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The picture's parent is a RelativeLayout, as the image loader expects.
     */
    public void addImageViewAtIndex(int index, final String imagePath) {
        RelativeLayout container = new RelativeLayout(getContext());
        container.setPadding(0, dp(4), 0, dp(4));
        // Final so the click handler can pass this exact view to the listener along with the path.
        final ImageView imageView = new ImageView(getContext());
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRtImageClickListener != null) {
                    onRtImageClickListener.onRtImageClick(imageView, imagePath);
                }
            }
        });
        // The container is added to this layout before loadImage runs, so the ImageView already
        // sits in its RelativeLayout and in the view tree when the loader works on it.
        addView(container, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 asks the loader to size the picture from its width; with no loader set, the
        // view stays empty.
        XRichText.getInstance().loadImage(imagePath, imageView, 0);
    }

    /**
     * allow_vote 1: options can be checked (one for a single-choice vote, type 1; any number
     * otherwise) and "投票" reports the vote once something is checked. allow_vote 0: the results,
     * each option's votes and the number of voters.
     */
    public void addVoteAtIndex(int index, final VoteEntity entity) {
        LinearLayout voteLayout = new LinearLayout(getContext());
        voteLayout.setOrientation(VERTICAL);
        voteLayout.setPadding(dp(12), dp(8), dp(12), dp(8));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(6));
        background.setStroke(dp(1), Color.parseColor("#E5E5E5"));
        voteLayout.setBackground(background);

        TextView title = new TextView(getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setTextColor(Color.parseColor("#333333"));
        // Any type other than 1 or 2 gets no suffix, but the click handler below treats every type
        // but 1 as multiple choice.
        String type = entity.getType() == 1 ? "(单选)" : entity.getType() == 2 ? "(多选)" : "";
        title.setText(entity.getName() + type);
        voteLayout.addView(title);

        // Only allow_vote 1 makes rows clickable and shows bare names. Every other value shows
        // each name with its vote count; 0 also shows the voter total, and any other value hides
        // the button.
        final boolean canVote = entity.getAllow_vote() == 1;
        // Created before the loop so each option's click handler can capture it, though it is
        // added to the layout after the rows.
        final TextView voteButton = new TextView(getContext());
        // Kept in the same order and size as options, since showOptions pairs them by index.
        final List<TextView> optionViews = new ArrayList<>();
        final List<Option> options = entity.getOption();
        for (int i = 0; i < options.size(); i++) {
            final Option option = options.get(i);
            TextView optionView = new TextView(getContext());
            optionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            optionView.setPadding(dp(10), dp(8), dp(10), dp(8));
            optionView.setText(canVote ? option.getName() : option.getName() + "    " + option.getVote_num() + "票");
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = dp(6);
            voteLayout.addView(optionView, params);
            optionViews.add(optionView);
            if (canVote) {
                optionView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Single choice clears every option and then checks the tapped one, so
                        // tapping a checked option leaves it checked. Otherwise the tap toggles
                        // it, e.g. ischeck 1 becomes 0.
                        if (entity.getType() == 1) {
                            for (Option o : options) {
                                o.setIscheck(0);
                            }
                            option.setIscheck(1);
                        } else {
                            option.setIscheck(option.getIscheck() == 1 ? 0 : 1);
                        }
                        // Restyles all rows, not only the tapped one, because a single-choice tap
                        // can uncheck another row.
                        showOptions(options, optionViews, voteButton);
                    }
                });
            }
        }

        voteButton.setGravity(Gravity.CENTER);
        voteButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        voteButton.setPadding(0, dp(8), 0, dp(8));
        LayoutParams buttonParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = dp(10);
        voteLayout.addView(voteButton, buttonParams);
        if (canVote) {
            voteButton.setText("投票");
            voteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onVoteClickListener != null) {
                        // Passes the same entity whose Option objects the taps changed, so the
                        // listener reads the reader's choices from their ischeck values.
                        onVoteClickListener.vote(entity);
                    }
                }
            });
        } else if (entity.getAllow_vote() == 0) {
            voteButton.setText("共有" + entity.getVote_num() + "人投票");
            voteButton.setTextColor(Color.parseColor("#666666"));
            voteButton.setBackgroundColor(Color.parseColor("#CCCCCC"));
        } else {
            voteButton.setVisibility(GONE);
        }
        // Styles the rows from whatever ischeck values the entity arrived with, so options checked
        // beforehand show blue and can enable the button at once.
        showOptions(options, optionViews, voteButton);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(6);
        params.bottomMargin = dp(6);
        addView(voteLayout, index, params);
    }

    /**
     * Checked options are blue; while voting, the button is live only when one is checked.
     */
    private void showOptions(List<Option> options, List<TextView> optionViews, TextView voteButton) {
        boolean anyChecked = false;
        for (int i = 0; i < options.size(); i++) {
            boolean checked = options.get(i).getIscheck() == 1;
            anyChecked |= checked;
            TextView optionView = optionViews.get(i);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(4));
            background.setStroke(dp(1), Color.parseColor(checked ? "#3BB0FF" : "#E5E5E5"));
            optionView.setBackground(background);
            optionView.setTextColor(Color.parseColor(checked ? "#3BB0FF" : "#333333"));
        }
        // Only the button of a votable block has a click listener, so the grey results button and
        // the hidden button keep the look set in addVoteAtIndex. With nothing checked the button
        // is disabled and grey; one check makes it enabled and blue.
        if (voteButton.hasOnClickListeners()) {
            voteButton.setEnabled(anyChecked);
            voteButton.setTextColor(Color.WHITE);
            voteButton.setBackgroundColor(Color.parseColor(anyChecked ? "#3BB0FF" : "#CCCCCC"));
        }
    }

    private int dp(float value) {
        // Converts dp to pixels and truncates; e.g. 6 dp at density 2.75 gives 16.5, stored as 16.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}

/*
 * Fills the two cells used for each match comment: a header cell with a start, end or time label,
 * and a body cell with an optional icon row and the comment text. Both cells are painted from the
 * current color scheme. For a body cell, bind sets up the icon row first, then the text, then the
 * gap between them. The gap step reads the visibility the first two steps leave, so that order
 * must hold. The icon goes in the left or right slot by comparing the comment's team with the left
 * team id, or in the middle slot when either id is missing.
 */
package com.torberel.news360app.controller.soccer.details.comments;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.headline.HeadlineColorScheme;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.entity.soccer.SoccerPlayer;
import com.torberel.news360app.model.entity.soccer.SoccerTime;
import com.torberel.news360app.model.entity.soccer.comments.SoccerComment;
import com.torberel.news360app.tools.UIUtils;

import java.util.Locale;

public class SoccerCommentCellBinder {

    public void bind(SoccerCommentCellViewHolder holder, SoccerComment comment, String leftTeamId) {
        bindTopInfoView(holder, comment, leftTeamId);
        bindCommentTextView(holder, comment);
        setupAdditionalSpaces(holder);
    }

    /**
     * The icon row is hidden when the comment type has no drawable and the lookup returns 0, as
     * for an End comment.
     */
    private void bindTopInfoView(SoccerCommentCellViewHolder holder, SoccerComment comment, String leftTeamId) {
        int drawable = getCommentImage(comment);
        CharSequence title = getCommentTopTitle(comment, holder.itemView.getContext());

        // Holders are recycled, so all three slots are cleared first. Without this, a cell that
        // last showed a left-team icon would keep it when reused for a right-team or middle
        // comment.
        clearImages(holder);
        setTopInfoVisible(holder, drawable > 0);

        ImageView imageView = getImageView(holder, comment, leftTeamId);
        imageView.setImageResource(drawable);

        setupTitle(holder, imageView, title);
    }

    /**
     * Empty text collapses the view with GONE so it takes no room. length() is called directly, so
     * a null text would throw.
     */
    private void bindCommentTextView(SoccerCommentCellViewHolder holder, SoccerComment comment) {
        if (comment.getText().length() > 0) {
            holder.commentTextView.setVisibility(View.VISIBLE);
            holder.commentTextView.setText(comment.getText());
        } else {
            holder.commentTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Both views must already have their visibility set for this comment. A 6 dp bottom margin on
     * the icon row separates it from the text only when both are shown. Otherwise the margin is
     * reset to 0, so a recycled cell does not keep an old gap.
     */
    private void setupAdditionalSpaces(SoccerCommentCellViewHolder holder) {
        boolean imageVisible = !(holder.topInfoView.getVisibility() == View.GONE);
        boolean textVisible = !(holder.commentTextView.getVisibility() == View.GONE);
        boolean isSpaceBetweenNeeded = imageVisible && textVisible;

        int bottomSpace = isSpaceBetweenNeeded ? (int) UIUtils.convertDipToPixels(6) : 0;

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.topInfoView.getLayoutParams();
        params.bottomMargin = bottomSpace;
        holder.topInfoView.setLayoutParams(params);
    }

    private void clearImages(SoccerCommentCellViewHolder holder) {
        holder.leftImageView.setImageDrawable(null);
        holder.rightImageView.setImageDrawable(null);
        holder.middleImage.setImageDrawable(null);
    }

    /**
     * Example: with leftTeamId "a", a comment of team "a" uses the left slot and one of team "b"
     * the right slot. A comment with no team id uses the middle slot.
     */
    private ImageView getImageView(SoccerCommentCellViewHolder holder, SoccerComment comment, String leftTeamId) {
        ImageView imageView = holder.middleImage;
        if (comment.getTeamId() != null && leftTeamId != null) {
            boolean isLeftTeamComment = comment.getTeamId().equals(leftTeamId);
            imageView = isLeftTeamComment ? holder.leftImageView : holder.rightImageView;
        }
        return imageView;
    }

    private void setupTitle(SoccerCommentCellViewHolder holder, ImageView imageView, CharSequence title) {
        // A middle icon carries no title, so the text is cleared even if the type produced a
        // player name.
        title = imageView == holder.middleImage ? null : title;
        // Both the right and middle cases get right gravity. In the middle case the text is empty,
        // so the gravity has no visible effect.
        int gravity = (imageView == holder.leftImageView) ? Gravity.LEFT : Gravity.RIGHT;

        holder.topTextView.setText(title);
        holder.topTextView.setGravity(gravity | Gravity.CENTER_VERTICAL);
    }

    private void setTopInfoVisible(SoccerCommentCellViewHolder holder, boolean visible) {
        holder.topInfoView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Each returned id is a drawable resource. 0 is the "no icon" value tested in bindTopInfoView
     * and is returned for every type not listed, such as End.
     */
    private int getCommentImage(SoccerComment comment) {
        switch (comment.getType()) {
            case Start:
                return R.drawable.soccer_comment_whistle;
            case Goal:
                return R.drawable.soccer_comment_goal;
            case Substitution:
                return R.drawable.soccer_comment_substitution;
            case Injury:
                return R.drawable.soccer_comment_injury;
            case YellowCard:
                return R.drawable.soccer_comment_yellow_card;
            case SecondYellowCard:
                return R.drawable.soccer_comment_second_yellow_card;
            case RedCard:
                return R.drawable.soccer_comment_red_card;
            default:
                return 0;
        }
    }

    /**
     * Start and every unlisted type get no title. Goal, injury and card comments show the single
     * player's name, which is itself null when the comment has no player.
     */
    private CharSequence getCommentTopTitle(SoccerComment comment, Context context) {
        CharSequence title = null;
        switch (comment.getType()) {
            case Substitution:
                title = createSubstitutionString(comment, context);
                break;
            case Goal:
            case Injury:
            case YellowCard:
            case SecondYellowCard:
            case RedCard:
                title = getPlayerName(comment.getPlayer());
                break;
        }
        return title;
    }

    /**
     * Returns null unless both names exist; otherwise the text is "in > out" with each name in its
     * own color. Example: in "A" and out "BC" give "A > BC", length 6. The first span covers 0 to
     * 1, and the second, measured from the end, covers 6 - 2 = 4 to 6.
     */
    private CharSequence createSubstitutionString(SoccerComment comment, Context context) {
        SpannableStringBuilder builder = null;
        String outPlayerName = getPlayerName(comment.getOutPlayer());
        String inPlayerName = getPlayerName(comment.getInPlayer());

        if (outPlayerName != null && inPlayerName != null) {
            builder = new SpannableStringBuilder();
            int inPlayerColor = context.getResources().getColor(R.color.soccer_comment_in_player);
            int outPlayerColor = context.getResources().getColor(R.color.soccer_comment_out_player);
            String substitutionString = String.format(Locale.US, "%s > %s", inPlayerName, outPlayerName);
            builder.append(substitutionString);
            builder.setSpan(new ForegroundColorSpan(inPlayerColor), 0, inPlayerName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(outPlayerColor), builder.length() - outPlayerName.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    private String getPlayerName(SoccerPlayer player) {
        String playerName = null;
        if (player != null) {
            playerName = player.getName();
        }

        return playerName;
    }


    /**
     * Colors are read from the application-wide scheme on each bind, so a scheme change shows once
     * cells are rebound.
     */
    public void applyColorScheme(SoccerCommentCellViewHolder holder) {
        MainColorScheme mainColorScheme = getMainColorScheme(holder.itemView.getContext());
        int textColor = getHeadlineColorScheme(holder.itemView.getContext()).getTextColor();
        holder.background.setBackgroundColor(mainColorScheme.getSoccerCommentBackgroundColor());
        holder.topTextView.setTextColor(textColor);
        holder.commentTextView.setTextColor(textColor);
    }

    public void bind(SoccerCommentHeaderCellViewHolder holder, SoccerComment comment) {
        String headerString = getHeader(holder.itemView.getContext(), comment);
        holder.textView.setText(headerString);
    }

    private String getHeader(Context context, SoccerComment comment) {
        String header;

        switch (comment.getType()) {
            case Start:
                header = getStartHeader(context);
                break;
            case End:
                header = getEndHeader(context);
                break;
            default:
                header = getDefaultHeader(context, comment);
                break;
        }

        return header;
    }

    private String getStartHeader(Context context) {
        return context.getString(R.string.soccer_comments_start_header);
    }

    private String getEndHeader(Context context) {
        return context.getString(R.string.soccer_comments_end_header);
    }

    /**
     * A negative regular value picks the time-to-match template, and a positive additional value
     * picks the overtime template. Any other case picks the in-progress template. Both values are
     * divided by 60 with integer division, the regular one after taking its absolute value. For
     * example, regular 2700 and additional 120 pass 45 and 2. String.format ignores extra
     * arguments, so a template may use only the first value.
     */
    private String getDefaultHeader(Context context, SoccerComment comment) {
        SoccerTime time = comment.getTime();

        long minutes = time.getRegular();

        boolean timeToMatch = minutes < 0;
        boolean inOverTime = time.getAdditional() > 0;

        String headerFormatString;
        if (timeToMatch) {
            headerFormatString = context.getString(R.string.soccer_comments_time_to_match);
        } else if (inOverTime) {
            headerFormatString = context.getString(R.string.ap_soccer_match_cell_in_progress_with_overtime_template);
        } else {
            headerFormatString = context.getString(R.string.ap_soccer_match_cell_in_progress_template);
        }

        return String.format(Locale.US, headerFormatString, Math.abs(minutes) / 60L, time.getAdditional() / 60L);
    }

    public void applyColorScheme(SoccerCommentHeaderCellViewHolder holder) {
        HeadlineColorScheme colorScheme = getHeadlineColorScheme(holder.itemView.getContext());
        holder.textView.setTextColor(colorScheme.getTextColor());
    }

    /**
     * Returns the instance from ColorSchemeManager.getInstance; both scheme helpers below go
     * through it.
     */
    public ColorSchemeManager getColorSchemeManager(Context context) {
        return ColorSchemeManager.getInstance(context);
    }

    private HeadlineColorScheme getHeadlineColorScheme(Context context) {
        return getColorSchemeManager(context).getApplicationColorScheme().getHeadlineColorScheme();
    }

    private MainColorScheme getMainColorScheme(Context context) {
        return getColorSchemeManager(context).getApplicationColorScheme().getMainColorScheme();
    }
}

/*
 * Feeds a list with a mix of user comments, admin comments and status-change entries, picking one
 * of three row layouts per item and reusing inflated rows through a ViewHolder kept in each row's
 * tag. getView works out the row type, inflates or recycles the row, then fills it; both comment
 * types go through populateComment, which sets the name, avatar, date and an expandable body. When
 * a comment has no local avatar file, loadAvatar starts a download, stores the resulting path on
 * the comment and calls notifyDataSetChanged so the row is bound again with the image. Expanding
 * or collapsing a body flips a flag on the comment and tells the listener.
 */
package com.instabug.featuresrequest.ui.featuredetails;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.instabug.featuresrequest.R;
import com.instabug.featuresrequest.utils.DateFormatter;
import com.instabug.featuresrequest.utils.ExpandableText;
import com.instabug.featuresrequest.utils.StatusStyler;
import com.instabug.featuresrequest.utils.ViewUtils;
import com.instabug.featuresrequest.models.CommentItem;
import com.instabug.featuresrequest.models.ListItem;
import com.instabug.featuresrequest.models.StatusChangeItem;
import com.instabug.library.Instabug;
import com.instabug.library.InstabugColorTheme;
import com.instabug.library.internal.storage.cache.AssetsCacheManager;
import com.instabug.library.model.AssetEntity;
import com.instabug.library.util.InstabugSDKLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Combines comments data with list item
 */
public final class FeatureCommentsAdapter extends BaseAdapter {

    /**
     * Held by reference to the list passed in; every position index in this adapter reads straight
     * from it.
     */
    ArrayList<ListItem> comments;
    /**
     * Told each time a comment body is expanded or collapsed, from the Runnable built in
     * populateComment.
     */
    CommentActions.Listener listener;

    public FeatureCommentsAdapter(ArrayList<ListItem> comments, CommentActions.Listener listener) {
        this.comments = comments;
        this.listener = listener;
    }

    @Override
    public final int getCount() {
        return comments.size();
    }

    @Override
    public final Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if items before it are added or
        // removed.
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        // Type 0 is a user comment, 1 an admin comment, and 2 any other item, which getView treats
        // as a StatusChangeItem. Values must stay within 0 to getViewTypeCount() - 1.
        if (comments.get(position) instanceof CommentItem) {
            if (((CommentItem) comments.get(position)).isAdmin) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 2;
        }
    }

    @Override
    public final int getViewTypeCount() {
        // Matches the three values getItemViewType can return; the list keeps a separate recycle
        // pool for each, so a row is only reused for items of the same type.
        return 3;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder;

        // A recycled row comes from the pool of the same type, so its tag already holds a
        // ViewHolder built for the matching layout.
        if (convertView == null) {
            switch (type) {
                case 1:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ib_fr_item_admin_comment, parent, false);
                    break;
                case 2:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ib_fr_item_status_change, parent, false);
                    break;
                default:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ib_fr_item_comment, parent, false);
                    break;
            }

            // The ViewHolder looks up every id in whatever layout was inflated; ids missing from
            // that layout leave null fields, which is why each use below checks for null.
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        switch (type) {
            case 1:
                final Context adminContext = convertView.getContext();
                final CommentItem adminComment = (CommentItem) getItem(position);

                populateComment(adminContext, holder, adminComment);

                // Set after populateComment, which resets the typeface to NORMAL; the other order
                // would lose the bold.
                if (holder.username != null) {
                    holder.username.setTypeface(null, Typeface.BOLD);
                }
                if (holder.adminCommentLayout != null) {
                    // 13 of 255 is about 5% opacity on the row's background drawable.
                    holder.adminCommentLayout.getBackground().setAlpha(13);
                    if (Instabug.getTheme() == InstabugColorTheme.InstabugColorThemeLight) {
                        // The light theme uses the primary color forced to full opacity (alpha
                        // 255); any other theme uses white.
                        ViewUtils.applyBackgroundColor(holder.adminCommentLayout, androidx.core.graphics.ColorUtils.setAlphaComponent(Instabug.getPrimaryColor(), 255));
                    } else {
                        ViewUtils.applyBackgroundColor(holder.adminCommentLayout, androidx.core.content.ContextCompat.getColor(adminContext, android.R.color.white));
                    }
                }
                break;

            case 2:
                final Context statusContext = convertView.getContext();
                final StatusChangeItem statusChangeItem = (StatusChangeItem) getItem(position);

                // Both views come from the status-change layout; a row missing either is left
                // unfilled.
                if (holder.newStatus != null && holder.newStatusDate != null) {

                    holder.newStatusDate.setText(DateFormatter.format(statusContext, statusChangeItem.getDate()));
                    StatusStyler.applyStatus(statusChangeItem.status, statusChangeItem.color, holder.newStatus, statusContext);
                    // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                    // IllegalArgumentException for a string it can't parse.
                    holder.newStatus.setTextColor(Color.parseColor(statusChangeItem.color));
                    // Prefixes a space to whatever text the view holds after applyStatus.
                    holder.newStatus.setText(" " + holder.newStatus.getText());
                }
                break;

            default:
                final CommentItem comment = (CommentItem) getItem(position);

                populateComment(convertView.getContext(), holder, comment);
                break;
        }

        return convertView;
    }

    private void populateComment(Context context, ViewHolder holder, CommentItem comment) {
        if (holder.username != null) {
            holder.username.setTypeface(null, Typeface.NORMAL);
            // Falls back to the anonymous word when the name is null, the literal "null" in any
            // letter case, or blank after trimming; for example "  " or "NULL" both show as
            // anonymous.
            holder.username.setText(comment.userName == null || comment.userName.equalsIgnoreCase("null") || TextUtils.isEmpty(comment.userName.trim()) ?
                    context.getString(R.string.feature_request_owner_anonymous_word) : comment.userName);
        }

        if (holder.avatar != null) {
            // The placeholder shows until the download finishes; every bind while the path is
            // still null calls loadAvatar again.
            if (comment.avatarLocalPath == null) {
                loadAvatar(context, comment);
                holder.avatar.setImageResource(R.drawable.instabug_ic_avatar);
            } else {
                // try-with-resources closes the stream; the catch covers a missing file as well as
                // read errors. A file that doesn't decode gives a null bitmap, which clears the
                // image.
                try (FileInputStream stream = new FileInputStream(new File(comment.avatarLocalPath))) {
                    holder.avatar.setImageBitmap(BitmapFactory.decodeStream(stream));
                } catch (IOException e) {
                    InstabugSDKLogger.e(this, "Can't set avatar image in feature detail comments", e);
                }
            }
        }

        if (holder.date != null) {
            holder.date.setText(DateFormatter.format(context, comment.getDate()));
        }

        if (holder.description != null) {
            // The expanded state is read from the comment, so a recycled row shows the state of
            // the comment it is now bound to.
            ExpandableText.makeExpandable(
                    holder.description,
                    comment.body,
                    context.getString(R.string.feature_request_str_more),
                    context.getString(R.string.feature_request_str_less),
                    comment.isExpanded,
                    new Runnable() {
                        @Override
                        public void run() {
                            // The flag lives on the model rather than the view so it survives row
                            // recycling; the listener can then refresh the list to redraw with the
                            // new state.
                            comment.isExpanded = !comment.isExpanded;
                            listener.onCommentExpandToggled();
                        }
                    }
            );
        }
    }

    private void loadAvatar(Context context, final CommentItem comment) {
        // Builds an image entity from the comment's avatar URL and hands it to the cache manager,
        // which reports back through one of the two callbacks.
        AssetsCacheManager.getAssetEntity(context, AssetsCacheManager.createEmptyEntity(context, comment.avatarUrl, AssetEntity.AssetType.IMAGE), new AssetsCacheManager.OnDownloadFinished() {
            @Override
            public void onSuccess(AssetEntity assetEntity) {
                InstabugSDKLogger.d(this, "Asset Entity downloaded: " + assetEntity.getFile().getPath());

                // The path is stored even when the file turns out not to exist; the next bind then
                // opens it, gets an IOException and logs it.
                comment.avatarLocalPath = assetEntity.getFile().getAbsolutePath();

                if (!assetEntity.getFile().exists()) {
                    InstabugSDKLogger.e(this, "Asset Entity downloading got FileNotFoundException error");
                }

                // Makes the list bind its rows again, so populateComment sees the new local path
                // and decodes the file.
                notifyDataSetChanged();
            }

            @Override
            public void onFailed(Throwable throwable) {
                InstabugSDKLogger.e(this, "Asset Entity downloading got error", throwable);
            }
        });
    }

    /**
     * Caches the view lookups for one row; a field stays null when the inflated layout lacks that
     * id.
     */
    public static final class ViewHolder {
        public final ImageView avatar;
        public final TextView username;
        public final TextView newStatus;
        public final TextView newStatusDate;
        public final TextView date;
        public final TextView description;
        public final RelativeLayout adminCommentLayout;

        ViewHolder(View convertView) {
            avatar = convertView.findViewById(R.id.instabug_feature_requests_comment_avatar);
            username = convertView.findViewById(R.id.instabug_feature_requests_comment_username);
            date = convertView.findViewById(R.id.instabug_feature_requests_comment_date);
            description = convertView.findViewById(R.id.instabug_feature_feature_details_comment);
            adminCommentLayout = convertView.findViewById(R.id.instabug_feature_request_admin_comment_layout);
            newStatus = convertView.findViewById(R.id.instabug_feature_request_new_status);
            newStatusDate = convertView.findViewById(R.id.instabug_feature_request_new_status_date);
        }
    }
}

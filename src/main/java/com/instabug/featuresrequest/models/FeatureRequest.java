/*
 * Turns the server's JSON into feature requests. parseList walks the "feature_reqs" array and
 * hands each object to parse, which reads the request's fields and builds its timeline. A timeline
 * entry typed "status_change" becomes a StatusChangeItem, and any other entry becomes a
 * CommentItem. The request's optional fields fall back to defaults, while required timeline fields
 * throw JSONException when missing.
 */
package com.instabug.featuresrequest.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A feature users asked for: its votes, its status and, from its timeline, comments and status changes. */
public final class FeatureRequest {
    /**
     * Order matters here: the server's status number indexes this list, so 0 is Open and 4 is
     * MaybeLater.
     */
    public enum Status {
        Open, Planned, InProgress, Completed, MaybeLater
    }

    public long id;
    public String title;
    public String description;
    public Status status;
    public String color;
    public int likesCount;
    public int commentsCount;
    public String creatorName;
    public long date;
    public final ArrayList<ListItem> timeline = new ArrayList<>();

    /** Reads one request; dates are in seconds since the epoch. */
    public static FeatureRequest parse(JSONObject json) throws JSONException {
        FeatureRequest request = new FeatureRequest();
        request.id = json.optLong("id");
        request.title = json.optString("title");
        request.description = json.optString("description");
        // A missing status reads as 0, which is Open. A number outside 0–4 throws
        // ArrayIndexOutOfBoundsException.
        request.status = Status.values()[json.optInt("status")];
        // A missing colour falls back to #000000, so StatusStyler always gets a string to parse.
        request.color = json.optString("color_code", "#000000");
        request.likesCount = json.optInt("likes_count");
        request.commentsCount = json.optInt("comments_count");
        request.creatorName = json.optString("creator_name");
        // Converts seconds to milliseconds, so 60 becomes 60000. A missing date gives 0.
        request.date = json.optLong("date") * 1000;
        JSONArray timeline = json.optJSONArray("timeline");
        for (int i = 0; timeline != null && i < timeline.length(); i++) {
            JSONObject entry = timeline.getJSONObject(i);
            ListItem item;
            // A missing "type" throws. Anything other than "status_change" is treated as a
            // comment.
            if ("status_change".equals(entry.getString("type"))) {
                StatusChangeItem change = new StatusChangeItem();
                change.status = Status.values()[entry.getInt("new_status")];
                change.color = entry.getString("color_code");
                item = change;
            } else {
                CommentItem comment = new CommentItem();
                comment.isAdmin = entry.optBoolean("admin");
                // The null default means a missing name or avatar stays null rather than becoming
                // an empty string.
                comment.userName = entry.optString("user_name", null);
                comment.avatarUrl = entry.optString("avatar", null);
                comment.body = entry.getString("body");
                item = comment;
            }
            // Unlike the request's own date, this field is required. It is converted from seconds
            // to milliseconds in the same way.
            item.date = entry.getLong("date") * 1000;
            request.timeline.add(item);
        }
        return request;
    }

    /** Reads a page of the requests list. */
    public static List<FeatureRequest> parseList(JSONObject json) throws JSONException {
        // A missing "feature_reqs" array throws, and a single malformed request fails the whole
        // page.
        JSONArray array = json.getJSONArray("feature_reqs");
        List<FeatureRequest> requests = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            requests.add(parse(array.getJSONObject(i)));
        }
        return requests;
    }
}

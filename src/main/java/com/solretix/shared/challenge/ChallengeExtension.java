package com.solretix.shared.challenge;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Represents a challenge extension
 */
public final class ChallengeExtension implements Serializable {
    String name;  // Name of the message extension
    String extensionId; // extension id
    boolean criticalityIndicator; // Whether the extension is critical; defaults to true when absent
    String data; // Data of the message extension

    public ChallengeExtension(JSONObject jsonExtension){
        // optString returns "" for a missing key, so an absent name, id or data becomes "", not
        // null.
        this.name = jsonExtension.optString("name");
        this.extensionId = jsonExtension.optString("id");
        // Only an absent key takes the true default; an explicit false is kept.
        this.criticalityIndicator = jsonExtension.optBoolean("criticalityIndicator", true);
        this.data = jsonExtension.optString("data");
    }
}

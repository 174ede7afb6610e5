package com.pelnenix.bearing.client.model;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An attendee of an event (table "attendees"). Keys of its JSON: oid, event_oid, first_name, last_name,
 * suffix, job_title, organization_name, avatar_url, bio, is_public, is_confirmed, messaging_id, contact_id,
 * linkedin_url, facebook_url, twitter_url, email, phone, website and custom_fields
 * ([{"name", "value", "type"}], type "introductory", "bio" or "additional").
 */
public class Attendee extends SyncObject {
    public static final Creator<Attendee> CREATOR = new JSONCreator<Attendee>(Attendee.class);

    public enum AttendeeDisplayOrder {
        fnln
    }

    public Attendee(JSONObject json) {
        super(json);
    }

    @Override
    public String getTableName() {
        return "attendees";
    }

    @Override
    protected void putColumns(ContentValues values) {
        values.put("event_oid", json.optString("event_oid", null));
        values.put("first_name", getFirstName());
        values.put("last_name", getLastName());
    }

    public String getFirstName() {
        return json.optString("first_name");
    }

    public String getLastName() {
        return json.optString("last_name");
    }

    public String getOrderedDisplayName(AttendeeDisplayOrder order) {
        return (getFirstName() + " " + getLastName()).trim();
    }

    public String getSuffix() {
        return json.optString("suffix");
    }

    public String getJobTitle() {
        return json.optString("job_title");
    }

    public String getOrganizationName() {
        return json.optString("organization_name");
    }

    public String getAvatarUrl() {
        return json.optString("avatar_url");
    }

    public String getBio() {
        return json.optString("bio");
    }

    public boolean isPublic() {
        return json.optBoolean("is_public");
    }

    /**
     * Whether the attendee has activated the account.
     */
    public boolean isConfirmed() {
        return json.optBoolean("is_confirmed");
    }

    /**
     * The oid of the user behind this attendee, who receives messages: "messaging_id", else the attendee's oid.
     */
    public String getMessagingId() {
        return json.optString("messaging_id", getOid());
    }

    /**
     * The id that contact shares are recorded under: "contact_id", else the attendee's oid.
     */
    public String getContactId() {
        return json.optString("contact_id", getOid());
    }

    public String getLinkedinUrl() {
        return json.optString("linkedin_url");
    }

    public String getFacebookUrl() {
        return json.optString("facebook_url");
    }

    public String getTwitterUrl() {
        return json.optString("twitter_url");
    }

    public JSONObject toJSON() {
        return getJSON();
    }

    public List<DetailCustomFieldModel> buildCustomFieldsModelList() {
        List<DetailCustomFieldModel> fields = new ArrayList<DetailCustomFieldModel>();
        JSONArray array = json.optJSONArray("custom_fields");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject field = array.optJSONObject(i);
            fields.add(new DetailCustomFieldModel(field.optString("name"), field.optString("value"), field.optString("type")));
        }
        return fields;
    }

    public List<DetailCustomFieldModel> getCustomFieldsModelListByType(List<DetailCustomFieldModel> fields, String type) {
        List<DetailCustomFieldModel> byType = new ArrayList<DetailCustomFieldModel>();
        for (DetailCustomFieldModel field : fields) {
            if (type.equals(field.getType())) {
                byType.add(field);
            }
        }
        return byType;
    }
}

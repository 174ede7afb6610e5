package com.pelnenix.bearing.client.model;

/**
 * Kinds shared by the guide's items: how an item is shared and which table an entity type lives in.
 */
public class CompassItem {

    public enum ShareType {
        ENTITY, PHOTO
    }

    /**
     * An entity type by its singular name (as feed targets name it) and its table (plural) name.
     */
    public enum TableNameProvider {
        ACTIVITY("activity", "activities"),
        ATTENDEE("attendee", "attendees"),
        EVENT("event", "events");

        private final String singular;
        private final String plural;

        TableNameProvider(String singular, String plural) {
            this.singular = singular;
            this.plural = plural;
        }

        /**
         * @return the provider for a singular or plural name, null for an unknown one
         */
        public static TableNameProvider providerFor(String name) {
            for (TableNameProvider provider : values()) {
                if (provider.singular.equals(name) || provider.plural.equals(name)) {
                    return provider;
                }
            }
            return null;
        }

        public String getPluralForm() {
            return plural;
        }
    }

    /**
     * Finds the user's notes (attendee area).
     */
    public static class NoteFactory {

        /**
         * @return the note on the entity, null when there is none
         */
        public static Note findWithEntityTableNameAndEntityOid(String tableName, String oid) {
            java.util.List<Note> notes = SyncObject.find(Note.class, "entity_table_name = ? AND entity_oid = ?", new String[]{tableName, oid}, null);
            return notes.isEmpty() ? null : notes.get(0);
        }
    }
}
